package unnamed;

/**
 * A camera's three best video qualities, best first, as indexes into the quality names array. A
 * camera with fewer qualities repeats its last one.
 */
public final class VideoQualities {
    public final int first;
    public final int second;
    public final int third;

    VideoQualities(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
