// Stand-in for the host: com.cobblemon.mod.common.api.reactive.SimpleObservable
package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** A list of subscribers; emit hands each value to every subscriber in subscription order. */
public class SimpleObservable<T> {
    private final List<Consumer<? super T>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<? super T> handler) {
        subscribers.add(handler);
    }

    public void emit(T value) {
        for (Consumer<? super T> s : subscribers) {
            s.accept(value);
        }
    }
}
