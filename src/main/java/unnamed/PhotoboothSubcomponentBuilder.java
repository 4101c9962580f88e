package unnamed;

/**
 * Builds a PhotoboothSubcomponent over the given UI module.
 */
public final class PhotoboothSubcomponentBuilder {
    private PhotoboothUiModule uiModule;

    public PhotoboothSubcomponentBuilder uiModule(PhotoboothUiModule uiModule) {
        this.uiModule = uiModule;
        return this;
    }

    public PhotoboothSubcomponent build() {
        return new PhotoboothSubcomponent(uiModule);
    }
}
