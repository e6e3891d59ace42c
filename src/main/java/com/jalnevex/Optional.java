package com.jalnevex;

/**
 * An immutable container object which may or may not contain a reference to another object.
 *
 * @param <T> the type of the contained value
 */
public final class Optional<T> {
    /**
     * Null exactly when the optional is empty; read it only after isPresent returns true.
     */
    public final T value;

    /**
     * Constructs an empty optional.
     */
    public Optional() {
        this.value = null;
    }

    /**
     * Construct an optional with the given value.
     *
     * @param value the non-null value to store in this optional.
     * @throws IllegalArgumentException if the value is null.
     */
    public Optional(T value) {
        // Rejecting null keeps isPresent meaningful: only the no-argument constructor can produce
        // an empty optional.
        if (value == null) {
            throw new IllegalArgumentException("Expected a non-null value");
        }
        this.value = value;
    }

    public final boolean isPresent() {
        return value != null;
    }
}
