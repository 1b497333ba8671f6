package app.util;

import java.io.Serializable;

/**
 * An immutable pair of two strings, compared by value.
 */
public final class Pair implements Serializable {
    /**
     * The first value of this pair.
     */
    public final String key;

    /**
     * The second value of this pair.
     */
    public final String value;

    public Pair(String first, String second) {
        this.key = first;
        this.value = second;
    }

    @Override
    public final String toString() {
        return "(" + key + ", " + value + ")";
    }

    @Override
    public final int hashCode() {
        // Example: ("a", "b") hashes to 97 * 31 + 98 = 3105. A null key or value makes hashCode
        // and equals throw, though the constructor accepts it.
        int keyHash = this.key.hashCode();
        return keyHash * 31 + this.value.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Pair)) {
            return false;
        } else {
            Pair otherPair = (Pair) other;
            // Consistent with hashCode: an equal key and value give equal hashes.
            if (!key.equals(otherPair.key)) {
                return false;
            } else {
                return value.equals(otherPair.value);
            }
        }
    }
}
