/* Stand-in for Fetch2's Error (com.tonyodev.fetch2), which no registry serves: why a download or an enqueue failed,
   with the throwable that told of it and, when the server refused, its HTTP answer. */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

public enum Error {
    UNKNOWN(-1),
    NONE(0),
    FILE_NOT_CREATED(1),
    CONNECTION_TIMED_OUT(2),
    UNKNOWN_HOST(3),
    HTTP_NOT_FOUND(4),
    EMPTY_RESPONSE_FROM_SERVER(5),
    REQUEST_WITH_ID_ALREADY_EXIST(6);

    private final int value;
    private Throwable throwable;
    private Downloader.Response httpResponse;

    Error(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public Downloader.Response getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(Downloader.Response httpResponse) {
        this.httpResponse = httpResponse;
    }
}
