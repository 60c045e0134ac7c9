package com.hp.sdn.app.sentinel.data;

/**
 * A function of one argument.
 */
public interface Func1<A, R> {

    R apply(A arg);
}
