package com.hp.sdn.app.sentinel.exceptions;

/**
 * Thrown when a request cannot be completed, with the reason why.
 */
public class CompletionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public enum FailureReason {
        INVALID
    }

    private final FailureReason reason;

    public CompletionException(FailureReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public FailureReason reason() {
        return reason;
    }
}
