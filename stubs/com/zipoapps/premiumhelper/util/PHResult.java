// Stand-in for the premium-helper SDK's result type: a value or the error that stopped it.
package com.zipoapps.premiumhelper.util;

public abstract class PHResult<T> {
    public static final class Success<T> extends PHResult<T> {
        public final T value;

        public Success(T value) {
            this.value = value;
        }
    }

    public static final class Failure<T> extends PHResult<T> {
        public final Exception error;

        public Failure(Exception error) {
            this.error = error;
        }
    }
}
