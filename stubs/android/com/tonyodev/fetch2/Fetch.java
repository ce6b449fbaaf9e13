/*
 * Stand-in for Fetch2's Fetch: downloads over HTTP one at a time on a background thread, kept in
 * memory for the life of the instance and grouped by group id. A download's id is stable for its
 * (url, file). Data goes to "<file>.part" and is renamed to the file only when complete. Funcs and
 * listeners are called on the main looper. When the Java system property supervisor.server is
 * set, requests go to that server, keeping path and query.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Fetch {

    private static final String TAG = "Fetch";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<Integer, Item> downloads = new LinkedHashMap<>();
    // only touched on the main thread
    private final Set<FetchListener> listeners = new LinkedHashSet<>();

    public void enqueue(Request request, final Func<Download> func, final Func<Error> func2) {
        final int id = Objects.hash(request.url, request.file);
        final Item item;
        synchronized (this) {
            Item existing = downloads.get(id);
            if (existing != null && (existing.status == Status.QUEUED || existing.status == Status.DOWNLOADING)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        func2.call(Error.REQUEST_ALREADY_EXIST);
                    }
                });
                return;
            }
            item = new Item(id, request.url, request.file, request.groupId);
            downloads.put(id, item);
        }
        final Download queued = item.snapshot();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                func.call(queued);
            }
        });
        start(item);
    }

    public void getDownloadsInGroup(int groupId, final Func<List<? extends Download>> func) {
        final List<Download> group = new ArrayList<>();
        synchronized (this) {
            for (Item item : downloads.values()) {
                if (item.groupId == groupId) {
                    group.add(item.snapshot());
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                func.call(group);
            }
        });
    }

    public void cancel(int id) {
        Download cancelled = null;
        synchronized (this) {
            Item item = downloads.get(id);
            if (item != null && (item.status == Status.QUEUED || item.status == Status.DOWNLOADING)) {
                item.status = Status.CANCELLED;
                cancelled = item.snapshot();
            }
        }
        if (cancelled != null) {
            dispatch(Status.CANCELLED, cancelled, -1);
        }
    }

    public void retry(int id) {
        Item retried = null;
        synchronized (this) {
            Item item = downloads.get(id);
            if (item != null && (item.status == Status.FAILED || item.status == Status.CANCELLED)) {
                item.status = Status.QUEUED;
                item.progress = -1;
                retried = item;
            }
        }
        if (retried != null) {
            start(retried);
        }
    }

    /** Drops the download and deletes its file. */
    public void delete(int id) {
        Item item;
        synchronized (this) {
            item = downloads.remove(id);
            if (item == null) {
                return;
            }
            item.status = Status.DELETED;
        }
        new File(item.file).delete();
        new File(item.file + ".part").delete();
        dispatch(Status.DELETED, item.snapshot(), -1);
    }

    public void addListener(final FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    private void start(final Item item) {
        dispatch(Status.QUEUED, item.snapshot(), -1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(item);
            }
        });
    }

    private void download(Item item) {
        synchronized (this) {
            if (item.status != Status.QUEUED) {
                return;
            }
            item.status = Status.DOWNLOADING;
        }
        dispatch(Status.DOWNLOADING, item.snapshot(), -1);
        File target = new File(item.file);
        File part = new File(item.file + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl(item.url)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + item.url);
            }
            long total = connection.getContentLengthLong();
            part.getAbsoluteFile().getParentFile().mkdirs();
            long started = System.currentTimeMillis();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    Download progress = null;
                    synchronized (this) {
                        if (item.status != Status.DOWNLOADING) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != item.progress) {
                            item.progress = percent;
                            progress = item.snapshot();
                        }
                    }
                    if (progress != null) {
                        long elapsed = System.currentTimeMillis() - started;
                        dispatch(Status.DOWNLOADING, progress, total > 0 ? elapsed * (total - done) / done : -1);
                    }
                }
            }
            Download completed = null;
            synchronized (this) {
                if (item.status == Status.DOWNLOADING) {
                    if (target.exists() && !target.delete() || !part.renameTo(target)) {
                        throw new IOException("Could not move " + part + " to " + target);
                    }
                    item.status = Status.COMPLETED;
                    item.progress = 100;
                    completed = item.snapshot();
                }
            }
            if (completed != null) {
                dispatch(Status.COMPLETED, completed, 0);
            } else {
                part.delete();
            }
        } catch (IOException e) {
            Log.w(TAG, "Download " + item.id + " failed", e);
            part.delete();
            Download failed = null;
            synchronized (this) {
                if (item.status == Status.DOWNLOADING) {
                    item.status = Status.FAILED;
                    failed = item.snapshot();
                }
            }
            if (failed != null) {
                dispatch(Status.FAILED, failed, -1);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Tells the listeners on the main thread; DOWNLOADING is reported as progress. */
    private void dispatch(final Status event, final Download download, final long etaInMilliSeconds) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : new ArrayList<>(listeners)) {
                    // The switch never reaches onPaused, onResumed or onRemoved, because this stub
                    // has no pause, resume or remove calls that would send those events; Fetch2
                    // has all three calls and tells its listeners through these methods.
                    switch (event) {
                        case QUEUED:
                            listener.onQueued(download);
                            break;
                        case DOWNLOADING:
                            listener.onProgress(download, etaInMilliSeconds);
                            break;
                        case COMPLETED:
                            listener.onCompleted(download);
                            break;
                        case FAILED:
                            listener.onError(download);
                            break;
                        case CANCELLED:
                            listener.onCancelled(download);
                            break;
                        case DELETED:
                            listener.onDeleted(download);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private static String serverUrl(String url) throws IOException {
        String server = System.getProperty("supervisor.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + new URL(url).getFile();
    }

    private static class Item {
        final int id;
        final String url;
        final String file;
        final int groupId;
        Status status = Status.QUEUED;
        int progress = -1;

        Item(int id, String url, String file, int groupId) {
            this.id = id;
            this.url = url;
            this.file = file;
            this.groupId = groupId;
        }

        Download snapshot() {
            return new Snapshot(id, file, status, progress);
        }
    }

    private static class Snapshot implements Download {
        private final int id;
        private final String file;
        private final Status status;
        private final int progress;

        Snapshot(int id, String file, Status status, int progress) {
            this.id = id;
            this.file = file;
            this.status = status;
            this.progress = progress;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getFile() {
            return file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public int getProgress() {
            return progress;
        }
    }
}
