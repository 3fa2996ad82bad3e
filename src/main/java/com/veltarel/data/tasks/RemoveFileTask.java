/*
 * Removes downloaded videos, chosen either by one row id or by a list of download ids. The chosen
 * rows are first marked as removing and loaded. Then, for each loaded video with a file path, its
 * row is deleted along with the folder holding the file, taken at the level just under the app's
 * external files directory, and all of that folder's contents.
 */
package com.veltarel.data.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.veltarel.api.models.Video;
import com.veltarel.app.App;
import com.veltarel.data.db.dao.DownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoveFileTask extends AsyncTask<Void, Void, Void> {

    /**
     * When not null, this takes precedence and the download ids are ignored.
     */
    private final Integer id;
    private List<Long> downloadIds = new ArrayList<>();

    public RemoveFileTask(int id, Long downloadId) {
        this.id = id;
        downloadIds.add(downloadId);
    }

    public RemoveFileTask(Integer id, Long downloadId) {
        this.id = id;
        downloadIds.add(downloadId);
    }

    /**
     * A null list leaves the ids empty; the single-id constructors add their id even when it is
     * null.
     */
    public RemoveFileTask(Integer id, List<Long> downloadIds) {
        this.id = id;

        if (downloadIds != null) {
            this.downloadIds.addAll(downloadIds);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        DownloadDao downloadDao = App.getInstance().getAppDatabase().downloadDao();
        List<Video> videoList = new ArrayList<>();

        if (id != null) {
            downloadDao.update(id, Video.STATUS_REMOVING);
            videoList.add(downloadDao.get(id));
        } else if (!downloadIds.isEmpty()) {
            for (Long downloadId : downloadIds) {
                downloadDao.updateByDownloadId(downloadId, Video.STATUS_REMOVING);
                videoList.add(downloadDao.getByDownloadId(downloadId));
            }
        }

        // A null video is skipped, and rows without a file path stay marked as removing.
        for (Video video : videoList) {
            if (video != null && !TextUtils.isEmpty(video.getFile())) {
                downloadDao.remove(video.getId());
                File root = App.getInstance().getExternalFilesDir(null);

                if (root != null) {
                    File folder = findRootFolder(new File(video.getFile()), root);
                    if (folder != null) {
                        deleteRecursive(folder);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Walks up from the file until the parent equals root, and returns the entry just below root.
     * For root /ext/files and file /ext/files/a/b/v.mp4 it returns /ext/files/a. A file outside
     * root climbs past the filesystem top and yields null, so nothing is deleted.
     */
    private File findRootFolder(File child, File parent) {
        File folder = child.getParentFile();
        if (folder == null) return null;
        if (folder.equals(parent)) {
            return child;
        }
        return findRootFolder(folder, parent);
    }

    /**
     * Children are deleted before their folder, since a directory can only be deleted once it is
     * empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }
}
