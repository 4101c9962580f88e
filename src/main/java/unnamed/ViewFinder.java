package unnamed;

import android.view.View;

/**
 * Finds views in the content of a ContentHost.
 */
public final class ViewFinder {
    private final ContentHost host;

    private ViewFinder(ContentHost host) {
        this.host = host;
    }

    public static ViewFinder of(ContentHost host) {
        return new ViewFinder(host);
    }

    public View find(int id) {
        return host.findViewById(id);
    }
}
