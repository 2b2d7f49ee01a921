/*
 * Callbacks that report an operation's completion, cancellation, a titled message, or error text.
 */
package app.ui2;

public interface ResultCallback {

    public void onComplete();

    public void onCancel();

    public void onMessage(String title, String message);

    public void onError(String Message);


}
