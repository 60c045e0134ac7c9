package com.hp.sdn.app.sentinel.concurrency;

import com.hp.sdn.app.sentinel.data.Func1;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that is completed by whoever holds it.
 *
 * @param <T> the type of the result
 */
public final class Promise<T> implements Future<T> {
    private final CompletableFuture<T> value = new CompletableFuture<>();

    private Promise() {
    }

    public static <T> Promise<T> create() {
        return new Promise<>();
    }

    public void completeWithSuccess(T result) {
        value.complete(result);
    }

    public void completeWithFailure(Exception failure) {
        value.completeExceptionally(failure);
    }

    /**
     * Returns a future with this one's result, or, should this one fail, the function's value for
     * the failure.
     */
    public Future<T> recover(final Func1<Exception, T> recovery) {
        final Promise<T> recovered = create();
        value.whenComplete((result, failure) -> {
            if (failure == null) {
                recovered.completeWithSuccess(result);
            } else {
                recovered.completeWithSuccess(recovery.apply((Exception) failure));
            }
        });
        return recovered;
    }

    @Override
    public T result(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return value.get(timeout, unit);
    }
}
