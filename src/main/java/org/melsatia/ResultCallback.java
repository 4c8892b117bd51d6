/*
 * Callback contract for typed items, a raw Retrofit response, errors and completion.
 */
package org.melsatia;

import retrofit2.Response;

/**
 * 回调结果的接口
 *
 * @param <T> 泛型参数
 */
public interface ResultCallback<T> {

    void onError(Throwable throwable);

    /**
     * Response is raw, not tied to T.
     */
    void onSuccess(Response response);

    void onNext(T emitter);

    void onComplete();

}
