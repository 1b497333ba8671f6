package app.util;

import java.io.Serializable;

/**
 * The failed outcome of a computation, holding the exception it threw.
 * Equality and hash code follow the exception.
 */
public final class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final String toString() {
        return "Failure(" + cause + ")";
    }

    @Override
    public final boolean equals(Object other) {
        // Throwable compares by identity unless overridden, so two Failures are usually equal only
        // when they wrap the same exception. A null cause throws here.
        return other instanceof Failure &&
                this.cause.equals(((Failure) other).cause);
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }
}
