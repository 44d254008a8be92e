/*
 * Row model for the chunks table. toContentValues and readFromCursor map the fields to and from
 * the column names that DatabaseHelper creates, so renaming a column means changing both places.
 */
package io.vada.hermes.core.downloadmanager.database.elements;

import android.content.ContentValues;
import android.database.Cursor;

public class Chunk {
    /**
     * Zero means the chunk is not stored yet; toContentValues then leaves id out so AUTOINCREMENT
     * assigns one.
     */
    public int id = 0;
    public int taskId;
    /**
     * begin and end are inclusive byte offsets as set by ChunksDataSource.insertChunks; 0 to -1
     * marks an empty chunk.
     */
    public long begin;
    public long end;
    public boolean completed;

    public Chunk(int taskId)
    {
        this.taskId = taskId;
    }

    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        if(id != 0)
            values.put("id", id);
        values.put("task_id", taskId);
        values.put("begin", begin);
        values.put("end", end);
        values.put("completed", completed);
        return values;
    }

    public void readFromCursor(Cursor cursor)
    {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
        begin = cursor.getLong(cursor.getColumnIndex("begin"));
        end = cursor.getLong(cursor.getColumnIndex("end"));
        completed = cursor.getInt(cursor.getColumnIndex("completed")) > 0;
    }
}
