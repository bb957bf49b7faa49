package com.tapsdk.tapad.internal.network.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type token: an anonymous subclass such as {@code new ParseType<ApiResponse<X>>() {}} keeps its
 * full generic type.
 */
public abstract class ParseType<T> {
    private final Type type;

    protected ParseType() {
        // Works only in a direct subclass with a concrete type argument. A raw subclass fails the
        // cast here.
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
