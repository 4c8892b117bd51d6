/* Stand-in for Fetch2's Download (com.tonyodev.fetch2), which no registry serves: the state of one enqueued Request
   as Fetch reports it to its listeners. */
package com.tonyodev.fetch2;

public class Download {
    private final Request request;
    volatile long downloaded;
    volatile long total = -1;
    volatile Error error = Error.NONE;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    /** Bytes written to the file so far. */
    public long getDownloaded() {
        return downloaded;
    }

    /** Length the server announced, or -1 when it gave none (a live stream). */
    public long getTotal() {
        return total;
    }

    /** Percent done, or -1 while the total is unknown. */
    public int getProgress() {
        long total = this.total;
        // Fetch caps this at 100; here more bytes than announced give more, e.g. 150 of 100 gives
        // 150.
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    public Error getError() {
        return error;
    }

    public Request getRequest() {
        return request;
    }
}
