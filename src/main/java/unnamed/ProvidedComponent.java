package unnamed;

/**
 * A component that a ComponentProvider hands out.
 */
public interface ProvidedComponent {
}
