/*
 * Closes each resource in list order, then empties the list, so a second close does nothing.
 */
package unnamed;

import java.util.ArrayList;

/** Resources closed together. */
public final class CloseableList extends ArrayList<CloseableResource> {
    public void close() {
        for (CloseableResource resource : this) resource.close();
        clear();
    }
}
