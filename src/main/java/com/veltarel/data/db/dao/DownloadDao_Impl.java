/*
 * Stores and reads rows of the downloads table through a Room database, turning VideoEntity
 * objects into rows on insert and rows back into Video objects on read. The updates and the delete
 * run on shared precompiled statements that each method acquires, binds, executes inside its own
 * transaction and then releases. Every query that returns Video objects takes the same two-pass
 * path: one pass over the cursor collects the row ids, the private stream loader fills one list of
 * Stream rows per id from the streams table, and a second pass builds each Video and attaches its
 * list. The observable queries hand this same work to Room's invalidation tracker, which runs it
 * again after the tables it watches change.
 */
package com.veltarel.data.db.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.veltarel.api.models.Stream;
import com.veltarel.api.models.Video;
import com.veltarel.data.db.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  // Database handle shared by every method here; it opens and ends the transactions, runs the
  // cursors, and supplies the invalidation tracker that the LiveData queries depend on.
  private final RoomDatabase __db;

  // Writes a whole VideoEntity as one row; its SQL and its bind order are set up in the
  // constructor below.
  private final EntityInsertionAdapter<VideoEntity> __insertionAdapterOfVideoEntity;

  // Shared statement that sets status on the row with a given id; it is compiled lazily and reused
  // between calls, so callers must release it after use.
  private final SharedSQLiteStatement __updateStatement;

  // Shared statement that sets status_preview_picture on every row whose
  // download_id_preview_picture equals the bound value, which may be zero, one or several rows.
  private final SharedSQLiteStatement __updateStatusPreviewPictureStatement;

  // Shared statement that sets status on every row whose download_id equals the bound value.
  private final SharedSQLiteStatement __updateByDownloadIdStatement;

  // Shared statement that sets status and file together on rows matching a download_id, so that
  // both values change in a single write.
  private final SharedSQLiteStatement __updateByDownloadIdWithFileStatement;

  // Shared statement that deletes rows by id.
  private final SharedSQLiteStatement __removeStatement;

  // Builds the insertion adapter and the five shared statements up front. None of them touches the
  // database until first use, so the constructor does no I/O.
  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoEntity = new EntityInsertionAdapter<VideoEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that breaks a uniqueness constraint is deleted and this
        // one is inserted in its place, so inserting an entity a second time replaces the stored
        // row rather than failing. The 18 placeholders map one to one, in order, onto the columns
        // listed here.
        return "INSERT OR REPLACE INTO `downloads` (`id`,`status`,`image_url`,`description`,`name`,`stream`,`file`,`file_preview_picture`,`status_preview_picture`,`is_favorite`,`length`,`playback_position`,`download_id`,`is_downloadable`,`download_id_preview_picture`,`duration`,`content_type`,`featured_background`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoEntity value) {
        // Bind positions must follow the column order in the INSERT above: position 1 is id,
        // position 18 is featured_background. Moving a column in the SQL without moving its bind
        // call would put values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStatus());
        // String fields that are null are stored as SQL NULL, because bindString would not accept
        // a null value. Primitive fields such as status and length never need this check.
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getStream() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStream());
        }
        if (value.getFile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFile());
        }
        if (value.getFilePreviewPicture() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFilePreviewPicture());
        }
        // The numeric fields, from status_preview_picture through duration, are bound straight
        // from primitives and are never NULL in the row.
        stmt.bindLong(9, value.getStatusPreviewPicture());
        final int _tmp;
        // The boolean is stored as 1 or 0; the readers below turn it back with "!= 0", so any
        // nonzero value stored by other code would also read as true.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getLength());
        stmt.bindLong(12, value.getPlaybackPosition());
        stmt.bindLong(13, value.getDownloadId());
        final int _tmp_1;
        // is_downloadable uses the same 1/0 encoding as is_favorite.
        _tmp_1 = value.isDownloadable() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindLong(15, value.getDownloadIdPreviewPicture());
        stmt.bindLong(16, value.getDuration());
        if (value.getContentType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getContentType());
        }
        if (value.getFeaturedBackground() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getFeaturedBackground());
        }
      }
    };
    this.__updateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // status is bound at position 1 and id at position 2, which is the reverse of the order in
        // which update(id, status) takes its parameters.
        final String _query = "UPDATE downloads SET status = ? WHERE id = ?";
        return _query;
      }
    };
    this.__updateStatusPreviewPictureStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on download_id_preview_picture, not on id, so the value passed in must be that
        // column's value.
        final String _query = "UPDATE downloads SET status_preview_picture = ? WHERE download_id_preview_picture = ?";
        return _query;
      }
    };
    this.__updateByDownloadIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE downloads SET status = ? WHERE download_id = ?";
        return _query;
      }
    };
    this.__updateByDownloadIdWithFileStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Positions are status, then file, then download_id, and the method below binds them in
        // exactly that order.
        final String _query = "UPDATE downloads SET status = ?, file = ? WHERE download_id = ?";
        return _query;
      }
    };
    this.__removeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deleting an id that is not present changes nothing and raises no error.
        final String _query = "DELETE from downloads WHERE id = ?";
        return _query;
      }
    };
  }

  // Wraps the single insert in a transaction so that a failing insert leaves no partial write
  // behind. If setTransactionSuccessful is never reached, endTransaction rolls the work back.
  @Override
  public void insert(final VideoEntity videoEntity) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // must run before beginTransaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoEntity.insert(videoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets the status of the row with this id. executeUpdateDelete returns the number of rows
  // changed, but the count is discarded here, so an unknown id passes silently.
  @Override
  public void update(final int id, final int status) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; it has to be paired with the release in the
    // finally block, or later callers keep getting fresh statements instead of the reused one.
    final SupportSQLiteStatement _stmt = __updateStatement.acquire();
    int _argIndex = 1;
    // The values are bound before the transaction begins. Binding touches only the statement and
    // not the database, so this order is harmless.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Only after this succeeds is the transaction marked successful; an exception skips
      // setTransactionSuccessful, and endTransaction then rolls back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is not handed to another caller while
      // this transaction might still be using it.
      __updateStatement.release(_stmt);
    }
  }

  // Sets status_preview_picture on the rows whose download_id_preview_picture equals id. For
  // example, id 42 and status 2 set the column to 2 on every row holding 42 there, and rows with
  // any other value are left alone.
  @Override
  public void updateStatusPreviewPicture(final long id, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusPreviewPictureStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateStatusPreviewPictureStatement.release(_stmt);
    }
  }

  // Sets status on every row whose download_id equals id, and leaves the file column unchanged.
  @Override
  public void updateByDownloadId(final long id, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateByDownloadIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateByDownloadIdStatement.release(_stmt);
    }
  }

  // Same match as the two-argument overload, but it also writes file in the same statement, so
  // both columns change together or, on failure, neither does.
  @Override
  public void updateByDownloadId(final long id, final int status, final String file) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateByDownloadIdWithFileStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    // A null file is bound as SQL NULL, which clears the stored path instead of keeping the old
    // one.
    if (file == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, file);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateByDownloadIdWithFileStatement.release(_stmt);
    }
  }

  // Deletes by id inside its own transaction and releases the shared statement afterwards,
  // following the same pattern as the update methods.
  @Override
  public void remove(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __removeStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __removeStatement.release(_stmt);
    }
  }

  // Returns the Video for this id with its streams attached, or null when no row matches. The
  // downloads query and the streams query share one transaction, so they read a single consistent
  // state of both tables.
  @Override
  public Video get(final int id) {
    final String _sql = "SELECT * FROM downloads WHERE id = ?";
    // Borrows a pooled query object with room for one argument; the release in the inner finally
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The transaction spans both the main query and the stream lookup, so a write that lands
    // between them cannot leave the Video and its streams out of step.
    __db.beginTransaction();
    try {
      // The cursor is closed in the finally below, on success and on failure alike.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column positions are looked up once by name; getColumnIndexOrThrow fails fast if the
        // table has lost a column the mapping needs.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
        final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
        final int _cursorIndexOfFilePreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "file_preview_picture");
        final int _cursorIndexOfStatusPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "status_preview_picture");
        final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
        final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
        final int _cursorIndexOfPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_position");
        final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
        final int _cursorIndexOfIsDownloadable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloadable");
        final int _cursorIndexOfDownloadIdPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id_preview_picture");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        // Maps each downloads row id to the list that will receive its streams; LongSparseArray
        // avoids boxing the long keys.
        final LongSparseArray<ArrayList<Stream>> _collectionStreams = new LongSparseArray<ArrayList<Stream>>();
        // First pass: one empty list per distinct id, where the null check keeps a repeated id
        // from overwriting its list.
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionStreams.get(_tmpKey) == null) {
            _collectionStreams.put(_tmpKey, new ArrayList<Stream>());
          }
        }
        // Rewinds the cursor to before the first row, so that the second pass starts at row 0
        // after the first pass ran off the end.
        _cursor.moveToPosition(-1);
        // Fills the empty lists in place from the streams table. This must run before the Video is
        // built, because the Video takes its list from the map below.
        __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_collectionStreams);
        final Video _result;
        // Only the first row is turned into a Video; if the query matched no row, moveToFirst
        // returns false and the method returns null.
        if (_cursor.moveToFirst()) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          final String _tmpImage_url;
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpStream;
          _tmpStream = _cursor.getString(_cursorIndexOfStream);
          final String _tmpFile;
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
          final String _tmpFile_preview_picture;
          _tmpFile_preview_picture = _cursor.getString(_cursorIndexOfFilePreviewPicture);
          final int _tmpStatus_preview_picture;
          _tmpStatus_preview_picture = _cursor.getInt(_cursorIndexOfStatusPreviewPicture);
          final boolean _tmpIsFavorite;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
          // Reverses the 1/0 encoding used at insert: for example, a stored 1 gives true and a
          // stored 0 gives false.
          _tmpIsFavorite = _tmp != 0;
          final int _tmpLength;
          _tmpLength = _cursor.getInt(_cursorIndexOfLength);
          final long _tmpPlayback_position;
          _tmpPlayback_position = _cursor.getLong(_cursorIndexOfPlaybackPosition);
          final long _tmpDownload_id;
          _tmpDownload_id = _cursor.getLong(_cursorIndexOfDownloadId);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final String _tmpContentType;
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
          // The list is fetched with the id as a long, the same key type the first pass stored; a
          // missing entry falls back to an empty list, so the Video never carries a null stream
          // list.
          ArrayList<Stream> _tmpStreamsCollection = _collectionStreams.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpStreamsCollection == null) {
            _tmpStreamsCollection = new ArrayList<Stream>();
          }
          // The constructor receives most columns; is_downloadable, download_id_preview_picture
          // and the streams are set through setters right after, and the last constructor argument
          // is passed as null.
          _result = new Video(_tmpId,_tmpStatus,_tmpImage_url,_tmpDescription,_tmpName,_tmpStream,_tmpFile,_tmpFile_preview_picture,_tmpStatus_preview_picture,_tmpIsFavorite,_tmpLength,_tmpPlayback_position,_tmpDownload_id,_tmpDuration,_tmpContentType,null);
          final boolean _tmpIsDownloadable;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloadable);
          _tmpIsDownloadable = _tmp_1 != 0;
          // setDownloadable receives the 1/0 value decoded through the same "!= 0" rule as
          // is_favorite.
          _result.setDownloadable(_tmpIsDownloadable);
          final long _tmpDownload_id_preview_picture;
          _tmpDownload_id_preview_picture = _cursor.getLong(_cursorIndexOfDownloadIdPreviewPicture);
          _result.setDownloadIdPreviewPicture(_tmpDownload_id_preview_picture);
          _result.setStreams(_tmpStreamsCollection);
        } else {
          _result = null;
        }
        // Marking success before returning lets endTransaction commit; it is reached only when the
        // whole mapping has completed without an exception.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Cursor close and statement release sit in the inner finally, so they happen before the
        // outer finally ends the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Like get, but matches on download_id. If several rows share the value, streams are loaded for
  // all of them while only the first row in cursor order is returned.
  @Override
  public Video getByDownloadId(final long downloadId) {
    final String _sql = "SELECT * FROM downloads WHERE download_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
        final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
        final int _cursorIndexOfFilePreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "file_preview_picture");
        final int _cursorIndexOfStatusPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "status_preview_picture");
        final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
        final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
        final int _cursorIndexOfPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_position");
        final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
        final int _cursorIndexOfIsDownloadable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloadable");
        final int _cursorIndexOfDownloadIdPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id_preview_picture");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final LongSparseArray<ArrayList<Stream>> _collectionStreams = new LongSparseArray<ArrayList<Stream>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionStreams.get(_tmpKey) == null) {
            _collectionStreams.put(_tmpKey, new ArrayList<Stream>());
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_collectionStreams);
        final Video _result;
        // No matching row gives null; otherwise the first row is mapped exactly as in get.
        if (_cursor.moveToFirst()) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          final String _tmpImage_url;
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpStream;
          _tmpStream = _cursor.getString(_cursorIndexOfStream);
          final String _tmpFile;
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
          final String _tmpFile_preview_picture;
          _tmpFile_preview_picture = _cursor.getString(_cursorIndexOfFilePreviewPicture);
          final int _tmpStatus_preview_picture;
          _tmpStatus_preview_picture = _cursor.getInt(_cursorIndexOfStatusPreviewPicture);
          final boolean _tmpIsFavorite;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
          _tmpIsFavorite = _tmp != 0;
          final int _tmpLength;
          _tmpLength = _cursor.getInt(_cursorIndexOfLength);
          final long _tmpPlayback_position;
          _tmpPlayback_position = _cursor.getLong(_cursorIndexOfPlaybackPosition);
          final long _tmpDownload_id;
          _tmpDownload_id = _cursor.getLong(_cursorIndexOfDownloadId);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final String _tmpContentType;
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
          ArrayList<Stream> _tmpStreamsCollection = _collectionStreams.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpStreamsCollection == null) {
            _tmpStreamsCollection = new ArrayList<Stream>();
          }
          _result = new Video(_tmpId,_tmpStatus,_tmpImage_url,_tmpDescription,_tmpName,_tmpStream,_tmpFile,_tmpFile_preview_picture,_tmpStatus_preview_picture,_tmpIsFavorite,_tmpLength,_tmpPlayback_position,_tmpDownload_id,_tmpDuration,_tmpContentType,null);
          final boolean _tmpIsDownloadable;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloadable);
          _tmpIsDownloadable = _tmp_1 != 0;
          _result.setDownloadable(_tmpIsDownloadable);
          final long _tmpDownload_id_preview_picture;
          _tmpDownload_id_preview_picture = _cursor.getLong(_cursorIndexOfDownloadIdPreviewPicture);
          _result.setDownloadIdPreviewPicture(_tmpDownload_id_preview_picture);
          _result.setStreams(_tmpStreamsCollection);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Finds a row whose download_id or download_id_preview_picture equals the given value, so a
  // single value can resolve either kind of download to its Video.
  @Override
  public Video getVideoByDownloadId(final long downloadId) {
    // The same value is bound at both placeholders, which is why two arguments are reserved below.
    final String _sql = "SELECT * FROM downloads WHERE download_id = ? OR download_id_preview_picture = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadId);
    _argIndex = 2;
    // Position 2 repeats the value bound at position 1 and must be bound as well, or the second
    // condition would compare against NULL.
    _statement.bindLong(_argIndex, downloadId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
        final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
        final int _cursorIndexOfFilePreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "file_preview_picture");
        final int _cursorIndexOfStatusPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "status_preview_picture");
        final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
        final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
        final int _cursorIndexOfPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_position");
        final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
        final int _cursorIndexOfIsDownloadable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloadable");
        final int _cursorIndexOfDownloadIdPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id_preview_picture");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final LongSparseArray<ArrayList<Stream>> _collectionStreams = new LongSparseArray<ArrayList<Stream>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionStreams.get(_tmpKey) == null) {
            _collectionStreams.put(_tmpKey, new ArrayList<Stream>());
          }
        }
        _cursor.moveToPosition(-1);
        // Loads streams for every matched row, even though only the first row becomes the returned
        // Video.
        __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_collectionStreams);
        final Video _result;
        // When both a download_id match and a download_id_preview_picture match exist, the row
        // returned is whichever the cursor lists first.
        if (_cursor.moveToFirst()) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          final String _tmpImage_url;
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpStream;
          _tmpStream = _cursor.getString(_cursorIndexOfStream);
          final String _tmpFile;
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
          final String _tmpFile_preview_picture;
          _tmpFile_preview_picture = _cursor.getString(_cursorIndexOfFilePreviewPicture);
          final int _tmpStatus_preview_picture;
          _tmpStatus_preview_picture = _cursor.getInt(_cursorIndexOfStatusPreviewPicture);
          final boolean _tmpIsFavorite;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
          _tmpIsFavorite = _tmp != 0;
          final int _tmpLength;
          _tmpLength = _cursor.getInt(_cursorIndexOfLength);
          final long _tmpPlayback_position;
          _tmpPlayback_position = _cursor.getLong(_cursorIndexOfPlaybackPosition);
          final long _tmpDownload_id;
          _tmpDownload_id = _cursor.getLong(_cursorIndexOfDownloadId);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final String _tmpContentType;
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
          ArrayList<Stream> _tmpStreamsCollection = _collectionStreams.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpStreamsCollection == null) {
            _tmpStreamsCollection = new ArrayList<Stream>();
          }
          _result = new Video(_tmpId,_tmpStatus,_tmpImage_url,_tmpDescription,_tmpName,_tmpStream,_tmpFile,_tmpFile_preview_picture,_tmpStatus_preview_picture,_tmpIsFavorite,_tmpLength,_tmpPlayback_position,_tmpDownload_id,_tmpDuration,_tmpContentType,null);
          final boolean _tmpIsDownloadable;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloadable);
          _tmpIsDownloadable = _tmp_1 != 0;
          _result.setDownloadable(_tmpIsDownloadable);
          final long _tmpDownload_id_preview_picture;
          _tmpDownload_id_preview_picture = _cursor.getLong(_cursorIndexOfDownloadIdPreviewPicture);
          _result.setDownloadIdPreviewPicture(_tmpDownload_id_preview_picture);
          _result.setStreams(_tmpStreamsCollection);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns LiveData holding the Video rows whose id is in ids, each with its streams, and
  // refreshed after writes to downloads or streams. The ids are bound now, so changing the list
  // after this call has no effect on the query.
  @Override
  public LiveData<List<Video>> getObserver(final List<Integer> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM downloads WHERE id IN (");
    // One placeholder is written per element: for example, three ids give "SELECT * FROM downloads
    // WHERE id IN (?,?,?)".
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders, or the pooled query would be sized
    // wrong for the bindings below.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding runs in list order from position 1; a duplicate id simply repeats a value inside IN
    // and does not duplicate rows.
    for (Integer _item : ids) {
      // A null element is bound as SQL NULL, and under IN a NULL matches no row, so it contributes
      // nothing to the result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Room reruns the callable whenever streams or downloads is invalidated; both tables are
    // listed because a stream change alters the result just as a downloads change does. The true
    // flag makes Room run the callable in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"streams","downloads"}, true, new Callable<List<Video>>() {
      @Override
      public List<Video> call() throws Exception {
        // Each rerun opens its own transaction, so the downloads rows and their streams are read
        // from the same state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
            final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
            final int _cursorIndexOfFilePreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "file_preview_picture");
            final int _cursorIndexOfStatusPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "status_preview_picture");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final int _cursorIndexOfPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_position");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
            final int _cursorIndexOfIsDownloadable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloadable");
            final int _cursorIndexOfDownloadIdPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id_preview_picture");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final LongSparseArray<ArrayList<Stream>> _collectionStreams = new LongSparseArray<ArrayList<Stream>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (_collectionStreams.get(_tmpKey) == null) {
                _collectionStreams.put(_tmpKey, new ArrayList<Stream>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_collectionStreams);
            // Sized to the row count, since every row becomes exactly one Video.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            // Second pass over the rewound cursor; every row, not just the first, becomes a Video.
            while (_cursor.moveToNext()) {
              final Video _item_1;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final String _tmpImage_url;
              _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpStream;
              _tmpStream = _cursor.getString(_cursorIndexOfStream);
              final String _tmpFile;
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
              final String _tmpFile_preview_picture;
              _tmpFile_preview_picture = _cursor.getString(_cursorIndexOfFilePreviewPicture);
              final int _tmpStatus_preview_picture;
              _tmpStatus_preview_picture = _cursor.getInt(_cursorIndexOfStatusPreviewPicture);
              final boolean _tmpIsFavorite;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
              _tmpIsFavorite = _tmp_1 != 0;
              final int _tmpLength;
              _tmpLength = _cursor.getInt(_cursorIndexOfLength);
              final long _tmpPlayback_position;
              _tmpPlayback_position = _cursor.getLong(_cursorIndexOfPlaybackPosition);
              final long _tmpDownload_id;
              _tmpDownload_id = _cursor.getLong(_cursorIndexOfDownloadId);
              final int _tmpDuration;
              _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
              final String _tmpContentType;
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
              ArrayList<Stream> _tmpStreamsCollection = _collectionStreams.get(_cursor.getLong(_cursorIndexOfId));
              if (_tmpStreamsCollection == null) {
                _tmpStreamsCollection = new ArrayList<Stream>();
              }
              _item_1 = new Video(_tmpId,_tmpStatus,_tmpImage_url,_tmpDescription,_tmpName,_tmpStream,_tmpFile,_tmpFile_preview_picture,_tmpStatus_preview_picture,_tmpIsFavorite,_tmpLength,_tmpPlayback_position,_tmpDownload_id,_tmpDuration,_tmpContentType,null);
              final boolean _tmpIsDownloadable;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloadable);
              _tmpIsDownloadable = _tmp_2 != 0;
              _item_1.setDownloadable(_tmpIsDownloadable);
              final long _tmpDownload_id_preview_picture;
              _tmpDownload_id_preview_picture = _cursor.getLong(_cursorIndexOfDownloadIdPreviewPicture);
              _item_1.setDownloadIdPreviewPicture(_tmpDownload_id_preview_picture);
              _item_1.setStreams(_tmpStreamsCollection);
              // Rows are added in cursor order; the SQL has no ORDER BY, so no particular order is
              // promised.
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The bound query belongs to this callable for the LiveData's whole lifetime, because each
      // rerun needs it; it is returned to the pool only when the callable is finalized, not after
      // each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observes every row of downloads as Video objects with their streams, rerunning after writes to
  // either table.
  @Override
  public LiveData<List<Video>> getObserver() {
    final String _sql = "SELECT * FROM downloads";
    // Takes no arguments, so the pooled query is acquired with size zero and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same tables and transaction flag as the filtered observer, so a write to either table
    // triggers a full reload of all rows.
    return __db.getInvalidationTracker().createLiveData(new String[]{"streams","downloads"}, true, new Callable<List<Video>>() {
      @Override
      public List<Video> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
            final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
            final int _cursorIndexOfFilePreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "file_preview_picture");
            final int _cursorIndexOfStatusPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "status_preview_picture");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final int _cursorIndexOfPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_position");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
            final int _cursorIndexOfIsDownloadable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloadable");
            final int _cursorIndexOfDownloadIdPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id_preview_picture");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final LongSparseArray<ArrayList<Stream>> _collectionStreams = new LongSparseArray<ArrayList<Stream>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (_collectionStreams.get(_tmpKey) == null) {
                _collectionStreams.put(_tmpKey, new ArrayList<Stream>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_collectionStreams);
            // An empty table gives an empty list rather than null.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Video _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final int _tmpStatus;
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
              final String _tmpImage_url;
              _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpStream;
              _tmpStream = _cursor.getString(_cursorIndexOfStream);
              final String _tmpFile;
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
              final String _tmpFile_preview_picture;
              _tmpFile_preview_picture = _cursor.getString(_cursorIndexOfFilePreviewPicture);
              final int _tmpStatus_preview_picture;
              _tmpStatus_preview_picture = _cursor.getInt(_cursorIndexOfStatusPreviewPicture);
              final boolean _tmpIsFavorite;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
              _tmpIsFavorite = _tmp != 0;
              final int _tmpLength;
              _tmpLength = _cursor.getInt(_cursorIndexOfLength);
              final long _tmpPlayback_position;
              _tmpPlayback_position = _cursor.getLong(_cursorIndexOfPlaybackPosition);
              final long _tmpDownload_id;
              _tmpDownload_id = _cursor.getLong(_cursorIndexOfDownloadId);
              final int _tmpDuration;
              _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
              final String _tmpContentType;
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
              ArrayList<Stream> _tmpStreamsCollection = _collectionStreams.get(_cursor.getLong(_cursorIndexOfId));
              if (_tmpStreamsCollection == null) {
                _tmpStreamsCollection = new ArrayList<Stream>();
              }
              _item = new Video(_tmpId,_tmpStatus,_tmpImage_url,_tmpDescription,_tmpName,_tmpStream,_tmpFile,_tmpFile_preview_picture,_tmpStatus_preview_picture,_tmpIsFavorite,_tmpLength,_tmpPlayback_position,_tmpDownload_id,_tmpDuration,_tmpContentType,null);
              final boolean _tmpIsDownloadable;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloadable);
              _tmpIsDownloadable = _tmp_1 != 0;
              _item.setDownloadable(_tmpIsDownloadable);
              final long _tmpDownload_id_preview_picture;
              _tmpDownload_id_preview_picture = _cursor.getLong(_cursorIndexOfDownloadIdPreviewPicture);
              _item.setDownloadIdPreviewPicture(_tmpDownload_id_preview_picture);
              _item.setStreams(_tmpStreamsCollection);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled query when the callable is finalized, for the same reason as in the
      // filtered observer.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads every row with this status together with its streams, in one transaction, and returns an
  // empty list when none match.
  @Override
  public List<Video> getVideosByStatus(final int status) {
    final String _sql = "SELECT * FROM downloads WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    // As in the other blocking queries, the check runs before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stream");
        final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
        final int _cursorIndexOfFilePreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "file_preview_picture");
        final int _cursorIndexOfStatusPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "status_preview_picture");
        final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
        final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
        final int _cursorIndexOfPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playback_position");
        final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
        final int _cursorIndexOfIsDownloadable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_downloadable");
        final int _cursorIndexOfDownloadIdPreviewPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id_preview_picture");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final LongSparseArray<ArrayList<Stream>> _collectionStreams = new LongSparseArray<ArrayList<Stream>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionStreams.get(_tmpKey) == null) {
            _collectionStreams.put(_tmpKey, new ArrayList<Stream>());
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_collectionStreams);
        // The list holds one Video per matching row, built in the second pass below.
        final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final Video _item;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          final String _tmpImage_url;
          _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpStream;
          _tmpStream = _cursor.getString(_cursorIndexOfStream);
          final String _tmpFile;
          _tmpFile = _cursor.getString(_cursorIndexOfFile);
          final String _tmpFile_preview_picture;
          _tmpFile_preview_picture = _cursor.getString(_cursorIndexOfFilePreviewPicture);
          final int _tmpStatus_preview_picture;
          _tmpStatus_preview_picture = _cursor.getInt(_cursorIndexOfStatusPreviewPicture);
          final boolean _tmpIsFavorite;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
          _tmpIsFavorite = _tmp != 0;
          final int _tmpLength;
          _tmpLength = _cursor.getInt(_cursorIndexOfLength);
          final long _tmpPlayback_position;
          _tmpPlayback_position = _cursor.getLong(_cursorIndexOfPlaybackPosition);
          final long _tmpDownload_id;
          _tmpDownload_id = _cursor.getLong(_cursorIndexOfDownloadId);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final String _tmpContentType;
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
          ArrayList<Stream> _tmpStreamsCollection = _collectionStreams.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpStreamsCollection == null) {
            _tmpStreamsCollection = new ArrayList<Stream>();
          }
          _item = new Video(_tmpId,_tmpStatus,_tmpImage_url,_tmpDescription,_tmpName,_tmpStream,_tmpFile,_tmpFile_preview_picture,_tmpStatus_preview_picture,_tmpIsFavorite,_tmpLength,_tmpPlayback_position,_tmpDownload_id,_tmpDuration,_tmpContentType,null);
          final boolean _tmpIsDownloadable;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloadable);
          _tmpIsDownloadable = _tmp_1 != 0;
          _item.setDownloadable(_tmpIsDownloadable);
          final long _tmpDownload_id_preview_picture;
          _tmpDownload_id_preview_picture = _cursor.getLong(_cursorIndexOfDownloadIdPreviewPicture);
          _item.setDownloadIdPreviewPicture(_tmpDownload_id_preview_picture);
          _item.setStreams(_tmpStreamsCollection);
          _result.add(_item);
        }
        // Success is marked only after every row has been mapped; an exception during mapping ends
        // the transaction without it.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Both the cursor and the pooled query are freed here whether or not mapping succeeded.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // LiveData holding the number of rows in downloads, refreshed after each write to that table.
  @Override
  public LiveData<Integer> observeCount() {
    final String _sql = "SELECT COUNT(*) FROM downloads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only downloads is watched, since the count does not depend on streams.
    return __db.getInvalidationTracker().createLiveData(new String[]{"downloads"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // Passes false where the Video queries pass true, as this query reads only one small
          // row.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final Integer _result;
            // A null result is produced only when the cursor has no first row or the value is
            // NULL; either way the LiveData then holds null rather than 0.
            if (_cursor.moveToFirst()) {
              final Integer _tmp;
              // Column 0 is the only column of the COUNT(*) result.
              if (_cursor.isNull(0)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(0);
              }
              _result = _tmp;
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled query when the callable is finalized, following the same lifetime rule
      // as the other observers.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills the given lists in place: for each key, the matching rows of streams, matched on
  // video_id, are appended to that key's list. Nothing is returned; callers read the results from
  // the same map.
  private void __fetchRelationshipStreamsAscomVeltarelApiModelsStream(final LongSparseArray<ArrayList<Stream>> _map) {
    // No ids means no query at all; the chunking below also relies on this early exit when it
    // passes on an empty leftover map.
    if (_map.isEmpty()) {
      return;
    }
    // split large key sets into chunks that stay within SQLite's bind parameter limit
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // The batch map holds the same list objects as the outer map, so streams added while a batch
      // is loaded land in the caller's lists.
      LongSparseArray<ArrayList<Stream>> _tmpInnerMap = new LongSparseArray<ArrayList<Stream>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      // _tmpIndex walks the outer map by position, and _limit counts the slots left in the current
      // batch.
      int _tmpIndex = 0;
      final int _mapIndexMax = _map.size();
      int _limit = RoomDatabase.MAX_BIND_PARAMETER_CNT;
      while (_tmpIndex < _mapIndexMax) {
        // keyAt and valueAt read entries by position, so each key is copied into exactly one
        // batch.
        _tmpInnerMap.put(_map.keyAt(_tmpIndex), _map.valueAt(_tmpIndex));
        _tmpIndex++;
        _limit--;
        // A full batch is loaded at once and a fresh empty batch is started. For example, with
        // 2,500 keys and a limit of 999, the batches hold 999, 999 and then 502 keys.
        if (_limit == 0) {
          // The recursive call receives a map no larger than the limit, so it skips this branch
          // and runs the query directly.
          __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_tmpInnerMap);
          // A new map is created rather than the old one cleared; the batch just loaded has
          // already finished, so either would work, but this keeps each batch separate.
          _tmpInnerMap = new LongSparseArray<ArrayList<Stream>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _limit = RoomDatabase.MAX_BIND_PARAMETER_CNT;
        }
      }
      // _limit is always positive at this point, so the leftover batch is always passed on. When
      // the key count is an exact multiple of the limit, the batch is empty and the early return
      // at the top ends the call.
      if(_limit > 0) {
        __fetchRelationshipStreamsAscomVeltarelApiModelsStream(_tmpInnerMap);
      }
      // Every key has been sent in some batch, so the single-query path below must not run for the
      // full map.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are named explicitly, so the mapping below does not depend on the column order of
    // the streams table.
    _stringBuilder.append("SELECT `id`,`video_id`,`quality`,`link`,`width`,`height` FROM `streams` WHERE `video_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // One argument per key; the pooled query is sized to the map, which by this point never
    // exceeds the bind limit.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys come out of LongSparseArray in ascending order, so the placeholders are bound in that
    // order.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Runs inside whatever transaction the caller opened; this method opens none of its own.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Looks up the key column by name and returns -1 instead of throwing when it is missing.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "video_id");
      // Without video_id no row can be matched to a list, so the lists are left empty; the finally
      // still closes the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each of these may be -1; the mapping below then falls back to null for strings and 0 for
      // numbers instead of failing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndex(_cursor, "video_id");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndex(_cursor, "quality");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndex(_cursor, "link");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndex(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndex(_cursor, "height");
      // Rows arrive in no promised order; each is routed to its list by key, so the order inside a
      // list follows the cursor.
      while(_cursor.moveToNext()) {
        // The key is read as a long so that it matches the long keys of the map.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Looks up the list that belongs to this row's video_id.
        ArrayList<Stream> _tmpRelation = _map.get(_tmpKey);
        // A row whose video_id is not in the map is skipped; with the IN filter above this is not
        // expected, but the check keeps a stray row from causing a null dereference.
        if (_tmpRelation != null) {
          final Stream _item_1;
          final String _tmpId;
          // A missing id column yields a null id, not an exception.
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final int _tmpVideo_id;
          if (_cursorIndexOfVideoId == -1) {
            _tmpVideo_id = 0;
          } else {
            _tmpVideo_id = _cursor.getInt(_cursorIndexOfVideoId);
          }
          final String _tmpQuality;
          if (_cursorIndexOfQuality == -1) {
            _tmpQuality = null;
          } else {
            _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
          }
          final String _tmpLink;
          if (_cursorIndexOfLink == -1) {
            _tmpLink = null;
          } else {
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
          }
          final int _tmpWidth;
          if (_cursorIndexOfWidth == -1) {
            _tmpWidth = 0;
          } else {
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          }
          final int _tmpHeight;
          if (_cursorIndexOfHeight == -1) {
            _tmpHeight = 0;
          } else {
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          }
          // The constructor arguments follow the column order of the SELECT: id, video_id,
          // quality, link, width, height.
          _item_1 = new Stream(_tmpId,_tmpVideo_id,_tmpQuality,_tmpLink,_tmpWidth,_tmpHeight);
          // Adding to the shared list is what delivers the result to the caller's map, including
          // from within a recursive batch call.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed on every path, including the early return when video_id is missing.
      _cursor.close();
    }
  }
}
