/*
 * Immutable holder for two values, built through the static of factory.
 */
package com.elvovia.oemad;

final class Pair<T1, T2> {
    final T1 first;
    final T2 second;

    private Pair(final T1 first, final T2 second) {
        this.first = first;
        this.second = second;
    }

    static <T1, T2> Pair<T1, T2> of(final T1 first, final T2 second) {
        return new Pair<T1, T2>(first, second);
    }
}
