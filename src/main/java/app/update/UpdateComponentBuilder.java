/*
 * Builds an AppUpdateComponent from a ContextModule. setModule must come before build, which
 * checks the module through Checks.checkBuilderRequirement.
 */
package app.update;

import internal.Checks;

/** Builder for {@link AppUpdateComponent}. */
public final class UpdateComponentBuilder {
    private ContextModule module;

    UpdateComponentBuilder(BuilderAccess access) {
    }

    public final UpdateComponentBuilder setModule(ContextModule module) {
        this.module = module;
        return this;
    }

    public final AppUpdateComponent build() {
        Checks.checkBuilderRequirement(module, ContextModule.class);
        return new AppUpdateComponent(module, null);
    }
}
