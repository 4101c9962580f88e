package unnamed;

/**
 * Null checks of injection, with a formatted message.
 */
public final class InjectionChecks {
    public static void checkNotNull(Object reference, String format, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(format, args));
        }
    }
}
