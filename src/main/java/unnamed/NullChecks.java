package unnamed;

public final class NullChecks {
    /** Returns the value, or throws a NullPointerException with the message when it is null. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
