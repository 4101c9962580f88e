package unnamed;

/** A resource the settings screen holds open for its life. */
public interface CloseableResource {
    void close();
}
