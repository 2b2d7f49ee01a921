package app.update;

/** Marks the builder as the singleton's own; nothing else makes one. */
final class BuilderAccess {
    private BuilderAccess() {
    }
}
