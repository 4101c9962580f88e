package unnamed;

import android.os.Trace;

/**
 * Marks a section of work in the system trace.
 */
public final class Tracer {
    public void start(String section) {
        Trace.beginSection(section);
    }

    public void stop() {
        Trace.endSection();
    }
}
