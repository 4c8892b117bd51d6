/*
 * Contract for a task that reports its start, each result value, and then either completion or an
 * error.
 */
package com.cylenex.iptv.callbacks;

public interface ResultCallback {
    void onNext(Object args);

    void onComplete();

    void onError(Throwable e);

    void onStart();
}
