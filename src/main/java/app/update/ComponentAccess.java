package app.update;

/** Marks the component's constructor as the builder's own; nothing else makes one. */
final class ComponentAccess {
    private ComponentAccess() {
    }
}
