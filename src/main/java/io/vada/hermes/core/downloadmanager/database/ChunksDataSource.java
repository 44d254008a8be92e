/*
 * Splits a download task's byte range into rows of the chunks table, reads a task's chunks back
 * and deletes single chunks by id. open must be called with a DatabaseHelper before any other
 * method, because every method uses the writable database it stores. Chunk rows link to their task
 * only through the task_id column.
 */
package io.vada.hermes.core.downloadmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.vada.hermes.core.downloadmanager.Utils.helper.SqlString;
import io.vada.hermes.core.downloadmanager.database.elements.Chunk;
import io.vada.hermes.core.downloadmanager.database.elements.Task;

import java.util.ArrayList;
import java.util.List;

public class ChunksDataSource {
    private SQLiteDatabase database;

    public void open(DatabaseHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Ranges are inclusive. With size 100 and 3 chunks, minSize is 33 and the chunks are 0–33,
     * 34–66 and 67–99, with the last one taking any remainder. With size 1 and 3 chunks, minSize
     * is 0, so chunks two and three begin at 1 and both become 0 to -1.
     */
    public int insertChunks(Task task) {
        long lastInsertid = 0;
        if (task.size != 0) {
            long minSize = task.size / task.chunkCount;
            for (int i = 0; i < task.chunkCount; i++) {
                Chunk chunk = new Chunk(task.id);
                chunk.begin = (i == 0) ? 0 : (i * minSize + 1);
                chunk.end = (i == task.chunkCount - 1) ? (task.size - 1) : ((i + 1) * minSize);

                // A chunk starting past the end of the file becomes an empty range
                if (chunk.begin >= task.size) {
                    Log.w("-------", "Chunk eddited by rowan");
                    chunk.begin = 0;
                    chunk.end = -1;
                }
                ContentValues values = chunk.toContentValues();

                lastInsertid = database.insert(DatabaseHelper.CHUNKS_TABLE, null, values);
            }
        }

        // Relies on the rows getting consecutive ids, so a last id of 12 with 3 chunks gives 10,
        // the first chunk's id. When size is 0 nothing is inserted and this yields 1 minus
        // chunkCount.
        return (int) lastInsertid - task.chunkCount + 1;
    }

    /**
     * Rows come back in whatever order SQLite returns, since the query has no ORDER BY. On any
     * exception the cursor is closed, the trace is printed and the chunks read so far are
     * returned.
     */
    public List<Chunk> getChunks(int taskId) {
        List<Chunk> result = new ArrayList<>();
        String query = "SELECT * FROM " + DatabaseHelper.CHUNKS_TABLE + " WHERE task_id == " + taskId;
        Cursor chunkCursor = null;
        try {
            chunkCursor = database.rawQuery(query, null);
            if (chunkCursor.moveToFirst()) {
                do {
                    Chunk chunk = new Chunk(taskId);
                    chunk.readFromCursor(chunkCursor);
                    result.add(chunk);
                } while (chunkCursor.moveToNext());
            }
            chunkCursor.close();
        } catch (Exception e) {
            if (chunkCursor != null)
                chunkCursor.close();
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteChunk(int chunkId) {
        // True when at least one row was removed, false when no chunk had that id.
        int deletedRows = database.delete(DatabaseHelper.CHUNKS_TABLE, "id=" + SqlString.escape(chunkId), null);
        return deletedRows != 0;
    }
}
