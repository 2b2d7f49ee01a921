package install;

/** An update request the store's update service refused, with the error code it gave. */
public class UpdateException extends Exception {
    public UpdateException(int errorCode) {
        super("Install Error(" + errorCode + ")");
    }
}
