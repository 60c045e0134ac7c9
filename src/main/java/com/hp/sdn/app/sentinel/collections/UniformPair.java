/*
 * Holds two values of possibly different types in final fields, with equality and hash code taken
 * from both values, so pairs can serve as map keys.
 */
package com.hp.sdn.app.sentinel.collections;

import java.util.Objects;

/**
 * An immutable pair of values, equal to another pair holding equal values.
 */
public final class UniformPair<A, B> {
    private final A first;
    private final B second;

    private UniformPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> UniformPair<A, B> newInstance(A first, B second) {
        return new UniformPair<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also rejects null. Type arguments are erased, so only the held
        // values decide equality.
        if (!(obj instanceof UniformPair)) {
            return false;
        }
        UniformPair<?, ?> other = (UniformPair<?, ?>) obj;
        // Objects.equals allows null members, so two pairs (null, "a") are equal.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
