/* Stand-in for Fetch2 (com.tonyodev.fetch2), which no registry serves: downloads URLs to files in the background
   over HttpURLConnection and reports added, queued, started, progress, completed, cancelled, removed and errors to
   its listeners on the main thread. Impl.getInstance gives a new instance for each configuration. */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

public interface Fetch {
    Fetch addListener(FetchListener listener);

    /** Queues the request; func gets it back once queued, func2 gets the error when it cannot be. */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Stops the download, keeps what it wrote, and reports onCancelled. */
    Fetch cancel(int id);

    /** Stops the download, keeps what it wrote, and reports onRemoved. */
    Fetch remove(int id);

    boolean isClosed();

    /** Stops every download and reports nothing more; any later call throws IllegalStateException. */
    void close();

    final class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration fetchConfiguration) {
            return new FetchImpl(fetchConfiguration);
        }
    }
}
