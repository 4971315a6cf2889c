/*
 * Unchecked exception that passes a message, and optionally a cause, to RuntimeException.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(String msg) {
        super(msg);
    }

    public AppRuntimeException(String msg, Throwable t) {
        super(msg, t);
    }
}
