package app.update;

/** Marks the options constructor as the builder's own; nothing else makes one. */
final class OptionsAccess {
    private OptionsAccess() {
    }
}
