package internal;

/** Supplies one instance of a dependency of the update component. */
public interface InstanceProvider {
    Object get();
}
