package unnamed;

import java.util.Objects;

/**
 * Null checks that hand back the checked reference.
 */
public final class Checks {
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T requireNonNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
