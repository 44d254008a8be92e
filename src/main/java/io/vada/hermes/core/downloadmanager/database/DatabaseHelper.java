/*
 * Creates and versions the SQLite database that holds the tasks and chunks tables, which Task,
 * Chunk and ChunksDataSource read and write. Boolean columns are stored as integers, which is why
 * the readers treat any value above zero as true.
 */
package io.vada.hermes.core.downloadmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TASKS_TABLE = "tasks";
    public static final String CHUNKS_TABLE = "chunks";

    private final String tasksTableSql = "CREATE TABLE IF NOT EXISTS " + TASKS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR( 128 ) NOT NULL, title VARCHAR( 128 ) NOT NULL, size INTEGER, state INT( 3 ), url VARCHAR( 256 ), percent INT( 3 ), chunks INT( 2 ), notify BOOLEAN, resumable BOOLEAN, priority BOOLEAN, locked BOOLEAN, save_address VARCHAR( 256 ),extension VARCHAR( 32 ) ); ";

    private final String chunksTableSql = "CREATE TABLE IF NOT EXISTS " + CHUNKS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, begin INTEGER, end INTEGER, completed BOOLEAN  ); ";


    public DatabaseHelper(Context context) {

        // Version 1; raising this number makes the framework call onUpgrade on existing installs.
        super(context, "io.vada.vadasdk.downloadManager", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TASKS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CHUNKS_TABLE);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(tasksTableSql);
        db.execSQL(chunksTableSql);
    }
}
