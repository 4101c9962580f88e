package unnamed;

/**
 * The photobooth activity's component.
 */
public final class PhotoboothComponent implements ProvidedComponent {
}
