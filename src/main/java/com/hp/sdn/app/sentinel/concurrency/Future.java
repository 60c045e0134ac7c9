package com.hp.sdn.app.sentinel.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The result of work that completes later.
 *
 * @param <T> the type of the result
 */
public interface Future<T> {

    /**
     * Waits at most the given time for the result.
     *
     * @throws ExecutionException when the work failed
     * @throws TimeoutException when the time passed first
     */
    T result(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException;
}
