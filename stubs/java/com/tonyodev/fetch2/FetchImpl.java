/* Stand-in for Fetch2 (com.tonyodev.fetch2), which no registry serves: the Fetch that Impl.getInstance gives. Each
   download runs on a pool thread (as many at once as the configuration allows, higher priority first) and writes
   the response body to the request's file; listeners and funcs are called on the main thread. */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class FetchImpl implements Fetch {
    private static final String TAG = "Fetch";
    private static final int TIMEOUT_MS = 20000;
    private static final long PROGRESS_INTERVAL_MS = 2000;

    private final boolean logging;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicLong order = new AtomicLong();
    private volatile boolean closed;

    FetchImpl(FetchConfiguration configuration) {
        logging = configuration.loggingEnabled;
        int limit = configuration.concurrentLimit;
        executor = new ThreadPoolExecutor(limit, limit, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    private interface Report {
        void to(FetchListener listener);
    }

    private void report(Report report) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                report.to(listener);
            }
        });
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    private void checkOpen() {
        if (closed) {
            // Fetch throws its own FetchException for a closed instance; this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("This Fetch instance has been closed");
        }
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        checkOpen();
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        checkOpen();
        Task task = new Task(request);
        if (tasks.putIfAbsent(request.getId(), task) != null) {
            Error error = Error.REQUEST_WITH_ID_ALREADY_EXIST;
            error.setThrowable(new IllegalStateException("Download " + request.getId() + " is already queued"));
            error.setHttpResponse(null);
            log("enqueue refused: " + request.getUrl());
            if (func2 != null) {
                mainHandler.post(() -> func2.call(error));
            }
            return this;
        }
        log("enqueued " + request.getId() + ": " + request.getUrl() + " -> " + request.getFile());
        report(l -> l.onAdded(task.download));
        report(l -> l.onQueued(task.download, false));
        if (func != null) {
            mainHandler.post(() -> func.call(request));
        }
        executor.execute(task);
        return this;
    }

    @Override
    public Fetch cancel(int id) {
        checkOpen();
        stop(id, false);
        return this;
    }

    @Override
    public Fetch remove(int id) {
        checkOpen();
        stop(id, true);
        return this;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        listeners.clear();
        for (Task task : tasks.values()) {
            task.stop(false);
        }
        tasks.clear();
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void stop(int id, boolean removed) {
        Task task = tasks.remove(id);
        if (task == null) {
            return;
        }
        task.stop(removed);
        // A download that has not started yet leaves the queue here; a running one ends on its own thread.
        if (executor.remove(task)) {
            task.reportStopped();
        }
    }

    private final class Task implements Runnable, Comparable<Task>, DownloadBlock {
        final Download download;
        private final long sequence = order.getAndIncrement();
        private final AtomicBoolean ended = new AtomicBoolean();
        private volatile boolean stopped;
        private volatile boolean removed;
        private volatile HttpURLConnection connection;

        Task(Request request) {
            download = new Download(request);
        }

        void stop(boolean removed) {
            this.removed = removed;
            this.stopped = true;
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        void reportStopped() {
            if (!ended.compareAndSet(false, true) || closed) {
                return;
            }
            log((removed ? "removed " : "cancelled ") + download.getId());
            report(removed ? l -> l.onRemoved(download) : l -> l.onCancelled(download));
        }

        private void fail(Error error, Throwable throwable) {
            fail(error, throwable, null);
        }

        private void fail(Error error, Throwable throwable, Downloader.Response httpResponse) {
            tasks.remove(download.getId(), this);
            if (stopped) {
                reportStopped();
                return;
            }
            if (!ended.compareAndSet(false, true)) {
                return;
            }
            error.setThrowable(throwable);
            error.setHttpResponse(httpResponse);
            download.error = error;
            log("failed " + download.getId() + ": " + error + " " + throwable);
            report(l -> l.onError(download, error, throwable));
        }

        @Override
        public void run() {
            if (stopped) {
                reportStopped();
                return;
            }
            // No network check is made before connecting, so without a connection the download
            // ends in onError, where Fetch holds it and calls onWaitingNetwork.
            Request request = download.getRequest();
            report(l -> l.onStarted(download, Collections.singletonList(this), 1));
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection = c;
                if (stopped) {
                    reportStopped();
                    return;
                }
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    c.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = c.getResponseCode();
                if (code < 200 || code > 299) {
                    Downloader.Response response = new Downloader.Response(code, c.getResponseMessage());
                    fail(code == HttpURLConnection.HTTP_NOT_FOUND ? Error.HTTP_NOT_FOUND : Error.UNKNOWN,
                            new IOException(response.toString()), response);
                    return;
                }
                download.total = c.getContentLength();
                write(c.getInputStream(), new File(request.getFile()));
            } catch (UnknownHostException e) {
                fail(Error.UNKNOWN_HOST, e);
            } catch (SocketTimeoutException e) {
                fail(Error.CONNECTION_TIMED_OUT, e);
            } catch (Exception e) {
                fail(Error.UNKNOWN, e);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void write(InputStream in, File file) throws IOException {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                fail(Error.FILE_NOT_CREATED, e);
                return;
            }
            try {
                byte[] buffer = new byte[8192];
                long start = System.nanoTime() / 1000000;
                long lastReport = start;
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    download.downloaded += n;
                    long now = System.nanoTime() / 1000000;
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(now - start);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                reportStopped();
                return;
            }
            if (download.total > 0 && download.downloaded < download.total) {
                fail(Error.UNKNOWN, new IOException("Connection closed after " + download.downloaded + " of "
                        + download.total + " bytes"));
                return;
            }
            tasks.remove(download.getId(), this);
            if (ended.compareAndSet(false, true)) {
                log("completed " + download.getId() + ": " + download.downloaded + " bytes");
                report(l -> l.onCompleted(download));
            }
        }

        private void reportProgress(long elapsedMs) {
            long done = download.downloaded;
            long total = download.total;
            long bytesPerSecond = elapsedMs > 0 ? done * 1000 / elapsedMs : 0;
            long eta = total > 0 && bytesPerSecond > 0 ? (total - done) * 1000 / bytesPerSecond : -1;
            log("progress " + download.getId() + ": " + done + " bytes");
            report(l -> {
                l.onDownloadBlockUpdated(download, this, 1);
                l.onProgress(download, eta, bytesPerSecond);
            });
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.download.getRequest().getPriority().getValue()
                    - download.getRequest().getPriority().getValue();
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }

        @Override
        public int getDownloadId() {
            return download.getId();
        }

        @Override
        public int getBlockPosition() {
            return 0;
        }

        @Override
        public long getStartByte() {
            return 0;
        }

        @Override
        public long getEndByte() {
            return download.total;
        }

        @Override
        public long getDownloadedBytes() {
            return download.downloaded;
        }

        @Override
        public int getProgress() {
            return download.getProgress();
        }
    }
}
