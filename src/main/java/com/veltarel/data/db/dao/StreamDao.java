/*
 * Room DAO that stores a Stream, replacing any stored row with the same primary key.
 */
package com.veltarel.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.veltarel.api.models.Stream;

@Dao
public interface StreamDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Stream stream);
}
