package unnamed;

/**
 * Hands out the component of the given class.
 */
public interface ComponentProvider {
    ProvidedComponent getComponent(Class<?> cls);
}
