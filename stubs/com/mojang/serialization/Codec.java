// Stand-in for DataFixerUpper's Codec: turns a value into the plain form a saved view stores, and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Double> DOUBLE = of(value -> value, stored -> ((Number) stored).doubleValue());

    Object write(A value);

    A read(Object stored);

    static <A> Codec<A> of(Function<A, Object> writer, Function<Object, A> reader) {
        return new Codec<>() {
            @Override public Object write(A value) { return writer.apply(value); }
            @Override public A read(Object stored) { return reader.apply(stored); }
        };
    }
}
