/*
 * Row model for the tasks table, mapping each field to its column in toContentValues and back in
 * readFromCursor. Some column names differ from the field names: chunkCount is stored as chunks
 * and saveAddress as save_address. An id of 0 marks a task not yet inserted, and toContentValues
 * then leaves id out so the database assigns it.
 */
package io.vada.hermes.core.downloadmanager.database.elements;

import android.content.ContentValues;
import android.database.Cursor;

public class Task {
    public int id = 0;
    public String name = null;
    public String title = null;
    public long size = 0;
    public int state = 0;
    public String url = null;
    public int percent = 0;
    /**
     * Number of ranges that ChunksDataSource.insertChunks splits size into; it is also the divisor
     * there.
     */
    public int chunkCount = 0;
    public boolean notify = true;
    public boolean resumable = true;
    public String saveAddress = null;
    public String extension = null;
    public boolean priority = false;
    public boolean locked = false;


    /**
     * Sets only the given fields plus an empty extension; id stays 0, percent 0, notify and
     * resumable true and locked false.
     */
    public Task(long size, String name, String title, String url, int state, int chunks, String address, boolean priority)
    {
        this.name = name;
        this.title = title;
        this.size = size;
        this.state = state;
        this.url = url;
        this.chunkCount = chunks;
        this.saveAddress = address;
        this.extension = "";
        this.priority = priority;
    }
    /**
     * Leaves every field at its default so that readFromCursor can fill it from a row.
     */
    public Task() {


    }

    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        if(id != 0)
            values.put("id", id);
        values.put("name", name);
        values.put("title", title);
        values.put("size", size);
        values.put("state", state);
        values.put("url", url);
        values.put("percent", percent);
        values.put("chunks", chunkCount);
        values.put("notify", notify);
        values.put("resumable", resumable);
        values.put("save_address", saveAddress);
        values.put("extension", extension);
        values.put("priority", priority);
        values.put("locked", locked);
        return values;
    }

    public void readFromCursor(Cursor cursor)
    {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        size = cursor.getLong(cursor.getColumnIndex("size"));
        state = cursor.getInt(cursor.getColumnIndex("state"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        percent = cursor.getInt(cursor.getColumnIndex("percent"));
        chunkCount = cursor.getInt(cursor.getColumnIndex("chunks"));
        // Boolean columns come back as integers, so any positive value counts as true.
        notify = cursor.getInt(cursor.getColumnIndex("notify")) > 0;
        resumable = cursor.getInt(cursor.getColumnIndex("resumable")) > 0;
        saveAddress = cursor.getString(cursor.getColumnIndex("save_address"));
        extension = cursor.getString(cursor.getColumnIndex("extension"));
        priority = cursor.getInt(cursor.getColumnIndex("priority")) > 0;
        locked = cursor.getInt(cursor.getColumnIndex("locked")) > 0;
    }
}
