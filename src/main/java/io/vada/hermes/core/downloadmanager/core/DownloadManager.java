/*
 * Stores download tasks and their chunks through the SQLite helper and runs one Worker thread per
 * started task, kept in the workers map by task id. addTask records the save folder and chunk
 * count that init last set, so init comes first. A worker probes the server with HEAD and creates
 * the chunk rows. It then fetches each chunk into its own file with Range requests, checks the
 * byte total against the size, and joins the files. Stopping is cooperative: callers set the
 * worker's volatile stopped flag and the worker returns at its next check.
 */
package io.vada.hermes.core.downloadmanager.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import io.vada.hermes.core.downloadmanager.Utils.helper.FileUtils;
import io.vada.hermes.core.downloadmanager.database.ChunksDataSource;
import io.vada.hermes.core.downloadmanager.database.DatabaseHelper;
import io.vada.hermes.core.downloadmanager.database.elements.Chunk;
import io.vada.hermes.core.downloadmanager.database.elements.Task;
import io.vada.hermes.core.downloadmanager.report.ReportStructure;
import io.vada.hermes.core.downloadmanager.report.exceptions.WrongDownloadedBlockException;
import io.vada.hermes.core.downloadmanager.report.listener.DownloadManagerListener;
import io.vada.hermes.core.downloadmanager.report.listener.DownloadManagerListenerModerator;
import io.vada.hermes.core.utils.HermesLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads tasks kept in the tasks/chunks tables: each chunk is fetched with a Range request into a
 * file named by the chunk id, so a paused or broken download resumes where its chunk files end; the
 * chunks are then joined into saveAddress/name.extension.
 * Task states: 0 init, 1 ready, 2 downloading, 3 paused, 4 download finished, 5 end (file rebuilt);
 * 6 queries all tasks; 7 and 8 are set by the service (waiting for install, paused by the user).
 * Listener mapping (what DownloadService expects): file rebuilt -> notifyFail, wrong block ->
 * notifyComplete, HTTP 404 -> notifyDelete, connection lost -> notifyRetry.
 */
public class DownloadManager {
    public static final int INIT = 0;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DOWNLOAD_FINISHED = 4;
    public static final int END = 5;
    /**
     * ALL is not a stored state; getTasksByState reads it as no filter at all.
     */
    public static final int ALL = 6;

    /**
     * Connect and read timeout in milliseconds, applied to every HEAD and GET request a worker
     * opens.
     */
    private static final int TIMEOUT = 20000;

    private final DatabaseHelper dbHelper;
    private final ChunksDataSource chunksDataSource;
    private final SQLiteDatabase database;
    /**
     * Running workers by task id; caller threads and worker threads both add and remove entries,
     * so every access is synchronized on this map.
     */
    private final Map<Integer, Worker> workers = new HashMap<>();
    private String saveAddress;
    /**
     * Chunks per resumable task; init clamps it to at least 1.
     */
    private int maxChunks = 1;
    /**
     * Never null: before init it wraps a null listener, and a worker keeps the moderator it was
     * built with even if init later replaces this one.
     */
    private DownloadManagerListenerModerator moderator = new DownloadManagerListenerModerator(null);

    /**
     * The chunk data source and the writable database come from the same helper, which close later
     * closes.
     */
    public DownloadManager(Context context) {
        dbHelper = new DatabaseHelper(context);
        chunksDataSource = new ChunksDataSource();
        chunksDataSource.open(dbHelper);
        database = dbHelper.getWritableDatabase();
    }

    public void init(String folderRelToExternalStorage, int maxChunks, DownloadManagerListener listener) {
        // mkdirs also creates missing parent folders and leaves an existing folder as it is.
        saveAddress = Environment.getExternalStorageDirectory() + "/" + folderRelToExternalStorage;
        new File(saveAddress).mkdirs();
        // For example, a maxChunks of 0 or -3 becomes 1.
        this.maxChunks = Math.max(1, maxChunks);
        moderator = new DownloadManagerListenerModerator(listener);
    }

    /**
     * The task starts in INIT with no size; the worker's prepare fills in the size, extension and
     * chunks later. The result is SQLiteDatabase.insert's row id cast to int, which is -1 when the
     * insert fails.
     */
    public int addTask(String saveName, String title, String url, boolean overwrite, boolean priority) {
        Task task = new Task(0, saveName, title, url, INIT, maxChunks, saveAddress, priority);
        return (int) database.insert(DatabaseHelper.TASKS_TABLE, null, task.toContentValues());
    }

    /**
     * Null for an unknown id; otherwise the task row combined with its chunk rows.
     */
    public ReportStructure getTask(int id) {
        Task task = readTask(id);
        return task == null ? null : new ReportStructure().fromTask(task, chunksDataSource.getChunks(id));
    }

    public List<ReportStructure> getTasksByState(int state) {
        List<ReportStructure> result = new ArrayList<>();
        // ALL selects every row and any other value filters on the state column; both are ordered
        // by id.
        Cursor cursor = state == ALL
                ? database.query(DatabaseHelper.TASKS_TABLE, null, null, null, null, null, "id")
                : database.query(DatabaseHelper.TASKS_TABLE, null, "state=?",
                new String[]{String.valueOf(state)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Task task = new Task();
                task.readFromCursor(cursor);
                result.add(new ReportStructure().fromTask(task, chunksDataSource.getChunks(task.id)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<ReportStructure> getReportsByState(int state) {
        return getTasksByState(state);
    }

    /**
     * Writes the whole row back with the new state and ignores an unknown id; no worker is started
     * or stopped here.
     */
    public void setTaskState(int id, int state) {
        Task task = readTask(id);
        if (task != null) {
            task.state = state;
            updateTask(task);
        }
    }

    /**
     * Stops the worker first so it quits at its next check. Returns false when no task row exists;
     * otherwise it returns true only if the task row was deleted. Chunk files are named by chunk
     * id in the task folder, and the joined file is name.extension.
     */
    public boolean deleteTask(int id, boolean deleteFile) {
        stopWorker(id);
        Task task = readTask(id);
        if (task == null) {
            return false;
        }
        if (deleteFile) {
            for (Chunk chunk : chunksDataSource.getChunks(id)) {
                new File(task.saveAddress, String.valueOf(chunk.id)).delete();
            }
            new File(task.saveAddress, task.name + "." + task.extension).delete();
        }
        database.delete(DatabaseHelper.CHUNKS_TABLE, "task_id=?", new String[]{String.valueOf(id)});
        return database.delete(DatabaseHelper.TASKS_TABLE, "id=?", new String[]{String.valueOf(id)}) != 0;
    }

    /**
     * Starts (or resumes) the task on its own thread; tasks waiting for install (7), paused by the
     * user (8), already running or unknown are left alone.
     */
    public void startTask(int id) throws IOException {
        Task task = readTask(id);
        if (task == null || task.state == 7 || task.state == 8) {
            return;
        }
        // The check and the put share one lock, so two concurrent calls can't both start a worker
        // for the same id.
        synchronized (workers) {
            Worker running = workers.get(id);
            // A live worker that has not been stopped means the task is already running; a dead or
            // stopped one is replaced.
            if (running != null && running.isAlive() && !running.stopped) {
                return;
            }
            // END and DOWNLOAD_FINISHED are kept so the worker can act on them. An END task gets
            // its rebuilt-file check. A DOWNLOAD_FINISHED task still has full chunk files, so
            // download returns at once for each chunk and the run goes straight to the size check
            // and rebuild.
            if (task.state != END && task.state != DOWNLOAD_FINISHED) {
                task.state = DOWNLOADING;
                updateTask(task);
            }
            // The worker holds the Task read above and the moderator current at this moment.
            Worker worker = new Worker(task, moderator);
            workers.put(id, worker);
            worker.start();
        }
    }

    /**
     * The worker is stopped in any case, but only a DOWNLOADING task becomes PAUSED and sends
     * notifyPause; the stopped worker's IOException branch stays silent, so it doesn't overwrite
     * this state.
     */
    public void pauseTask(int id) {
        stopWorker(id);
        Task task = readTask(id);
        if (task != null && task.state == DOWNLOADING) {
            task.state = PAUSED;
            updateTask(task);
            moderator.notifyPause(id);
        }
    }

    /**
     * Flags every worker and forgets them without waiting for the threads to end, then closes the
     * database helper.
     */
    public void release() {
        synchronized (workers) {
            for (Worker worker : workers.values()) {
                worker.stopped = true;
            }
            workers.clear();
        }
        close();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Removing the entry and setting the flag under the lock means a later startTask finds no
     * entry and may start a new worker at once.
     */
    private void stopWorker(int id) {
        synchronized (workers) {
            Worker worker = workers.remove(id);
            if (worker != null) {
                worker.stopped = true;
            }
        }
    }

    /**
     * Reads one row by id into a new Task, or null when none matches; the cursor is closed on
     * every path.
     */
    private Task readTask(int id) {
        Cursor cursor = database.query(DatabaseHelper.TASKS_TABLE, null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Task task = new Task();
            task.readFromCursor(cursor);
            return task;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes every column from toContentValues to the row with the task's id.
     */
    private void updateTask(Task task) {
        database.update(DatabaseHelper.TASKS_TABLE, task.toContentValues(), "id=?",
                new String[]{String.valueOf(task.id)});
    }

    /**
     * "apk" and the like from the url's last path segment, else from the content type.
     */
    static String extensionOf(String url, String contentType) {
        // Query and fragment are removed first, so ".../app.apk?x=1" is read as ".../app.apk".
        String path = url.replaceFirst("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, with at most four characters after it. In
        // "a/b.apk" the length minus the dot index is 7 - 3 = 4, giving "apk". In "a.b/c" the dot
        // comes before the slash, so the content type decides.
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
            return path.substring(dot + 1).toLowerCase();
        }
        if ("application/vnd.android.package-archive".equals(contentType)) {
            return "apk";
        }
        // Neither the url nor the content type matched, so the extension is "bin".
        return "bin";
    }

    /**
     * One download run of one task. It shares the manager's database and workers map, and it
     * changes the held Task in place and writes it back through setState and updateTask.
     */
    private class Worker extends Thread {
        private final Task task;
        private final DownloadManagerListenerModerator listener;
        /**
         * Set from other threads by stopWorker and release; volatile, so the running loop sees the
         * change at its next read.
         */
        volatile boolean stopped;

        Worker(Task task, DownloadManagerListenerModerator listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // An END task whose joined file still exists is reported and left alone. If that
                // file is gone, its chunk rows are deleted and the size is reset to 0, so the task
                // downloads again from the start.
                if (task.state == END) {
                    if (FileUtils.findFile(task.saveAddress + "/" + task.name + "." + task.extension) != null) {
                        listener.notifyFail(task.id);
                        return;
                    }
                    database.delete(DatabaseHelper.CHUNKS_TABLE, "task_id=?", new String[]{String.valueOf(task.id)});
                    task.size = 0;
                }
                listener.notifyStart(task.id);
                List<Chunk> chunks = chunksDataSource.getChunks(task.id);
                // A task with no size or no chunk rows is probed and chunked first; the chunks are
                // then read again so the list matches the rows insertChunks wrote.
                if (task.size <= 0 || chunks.isEmpty()) {
                    if (!prepare()) {
                        return;
                    }
                    chunks = chunksDataSource.getChunks(task.id);
                }
                // done starts at the bytes already on disk across all chunk files, so chunk files
                // of 400 and 0 bytes start progress at 400.
                long done = 0;
                for (Chunk chunk : chunks) {
                    done += FileUtils.getFileSize(task.saveAddress, String.valueOf(chunk.id));
                }
                // Chunks are fetched one at a time in list order; -1 means the worker stopped or
                // the server answered 404, and the run ends with no further notice.
                for (Chunk chunk : chunks) {
                    done = download(chunk, done);
                    if (done < 0) {
                        return;
                    }
                }
                // A stop that arrives after the last chunk finished still skips the rebuild.
                if (stopped) {
                    return;
                }
                // The bytes of all chunks together must equal the size from the HEAD response
                // before the files are joined.
                if (done != task.size) {
                    throw new WrongDownloadedBlockException();
                }
                // DOWNLOAD_FINISHED is stored before joining, so a rebuild cut short restarts from
                // the chunk files, which are deleted only once the join succeeds.
                setState(DOWNLOAD_FINISHED);
                rebuild(chunks);
                setState(END);
                finished();
                listener.notifyFail(task.id);
            } catch (WrongDownloadedBlockException e) {
                // Size mismatches and chunk files of the wrong length end here; no task state is
                // written on this path.
                HermesLog.error("DownloadManager", e.getMessage() + ", task id = " + task.id);
                finished();
                listener.notifyComplete(task.id);
            } catch (IOException e) {
                // When the worker was stopped this branch does nothing. Otherwise the task becomes
                // PAUSED, so a later startTask resumes from the lengths of the chunk files.
                if (!stopped) {
                    HermesLog.error("DownloadManager", "Connection lost: " + e + ", task id = " + task.id);
                    setState(PAUSED);
                    finished();
                    listener.notifyRetry(task.id);
                }
            }
        }

        /**
         * Asks the server for size, resumability and type, then makes the chunks. False when the file is
         * not on the server (404) or the worker was stopped.
         */
        private boolean prepare() throws IOException {
            HttpURLConnection connection = open("HEAD", null);
            try {
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    finished();
                    listener.notifyDelete(task.id);
                    return false;
                }
                // Any other status outside 2xx is handled like a lost connection.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                // getContentLength is -1 when the server sends no length, and the check below
                // turns any size of 0 or less into an IOException.
                task.size = connection.getContentLength();
                // Only a server that answers "Accept-Ranges: bytes" gets more than one chunk.
                task.resumable = "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
                task.extension = extensionOf(task.url, connection.getContentType());
            } finally {
                connection.disconnect();
            }
            if (task.size <= 0) {
                throw new IOException("Unknown file size");
            }
            // With maxChunks 4, a resumable server gets 4 chunks and any other server gets 1.
            task.chunkCount = task.resumable ? Math.max(1, maxChunks) : 1;
            // A stop during the HEAD request returns before any chunk rows are created.
            if (stopped) {
                return false;
            }
            // The size, extension, resumable flag and chunk count are stored with the task before
            // its chunk rows are created.
            task.state = DOWNLOADING;
            updateTask(task);
            chunksDataSource.insertChunks(task);
            return true;
        }

        /**
         * Appends the rest of one chunk to its file; returns the new total of downloaded bytes, or -1
         * when stopped or the file is gone from the server.
         */
        private long download(Chunk chunk, long done) throws IOException {
            // The chunk file's length is the resume point, and begin and end are inclusive. A
            // chunk 0–999 needs 1000 bytes, so with 300 on disk the request asks for
            // "bytes=300-999".
            File file = new File(task.saveAddress, String.valueOf(chunk.id));
            long have = file.length();
            long need = chunk.end - chunk.begin + 1;
            // A file longer than its range doesn't match the chunk, and the run ends in the
            // wrong-block branch.
            if (have > need) {
                throw new WrongDownloadedBlockException();
            }
            if (have == need) {
                return done;
            }
            HttpURLConnection connection = open("GET", "bytes=" + (chunk.begin + have) + "-" + chunk.end);
            try {
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    finished();
                    listener.notifyDelete(task.id);
                    return -1;
                }
                // 206 means the server honoured the range and the bytes are appended; 200 means it
                // sent the content from byte 0.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append && code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                // A full answer can only fill a chunk that starts at 0. The file is rewritten, so
                // its old bytes come out of done: 300 on disk with done 300 gives done 0, and
                // counting starts over.
                if (!append) {
                    if (chunk.begin != 0) {
                        throw new WrongDownloadedBlockException();
                    }
                    done -= have;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The flag is checked once per buffer of up to 8192 bytes, so a stop takes
                        // effect after the current read returns.
                        if (stopped) {
                            return -1;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // A notice goes out only when the whole percent changes, and lastPercent
                        // restarts at -1 for each chunk. With a size of 200,000, done from 1 to
                        // 1,999 is 0% and sends once, and 2,000 is the first 1%.
                        int percent = (int) (done * 100 / task.size);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.notifyProgress(task.id, done * 100.0 / task.size, done);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            if (stopped) {
                return -1;
            }
            // When the stream ends the file must hold exactly the chunk's byte count; a short or
            // long file ends the run in the wrong-block branch.
            if (file.length() != need) {
                throw new WrongDownloadedBlockException();
            }
            return done;
        }

        /**
         * Copies the chunk files in list order into name.extension, replacing any existing file.
         * The chunk files are deleted only after the joined file has been written and closed
         * without an exception.
         */
        private void rebuild(List<Chunk> chunks) throws IOException {
            OutputStream out = new FileOutputStream(new File(task.saveAddress, task.name + "." + task.extension));
            try {
                byte[] buffer = new byte[8192];
                for (Chunk chunk : chunks) {
                    InputStream in = new FileInputStream(new File(task.saveAddress, String.valueOf(chunk.id)));
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
            for (Chunk chunk : chunks) {
                new File(task.saveAddress, String.valueOf(chunk.id)).delete();
            }
        }

        /**
         * Only builds and sets up the connection; the request goes out when the caller first asks
         * for the response code.
         */
        private HttpURLConnection open(String method, String range) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
            return connection;
        }

        /**
         * Writes the whole Task row, so the fields prepare changed are saved along with the state.
         */
        private void setState(int state) {
            task.state = state;
            updateTask(task);
        }

        /**
         * Removes the map entry only while this worker is still the one registered, so a worker
         * replaced by a newer startTask can't remove its successor.
         */
        private void finished() {
            synchronized (workers) {
                if (workers.get(task.id) == this) {
                    workers.remove(task.id);
                }
            }
        }
    }
}
