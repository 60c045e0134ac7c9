/*
 * Builds futures that are already finished by creating a Promise and completing it at once. Their
 * result returns immediately, and for failure() it throws ExecutionException wrapping the given
 * exception.
 */
package com.hp.sdn.app.sentinel.concurrency;

/**
 * Futures that are complete from the start.
 */
public final class Futures {

    private Futures() {
    }

    public static <T> Future<T> success(T result) {
        Promise<T> promise = Promise.create();
        promise.completeWithSuccess(result);
        return promise;
    }

    public static <T> Future<T> failure(Exception failure) {
        Promise<T> promise = Promise.create();
        promise.completeWithFailure(failure);
        return promise;
    }
}
