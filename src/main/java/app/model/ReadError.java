package app.model;

/** Why a sensor read failed. */
public abstract class ReadError extends Exception {
    public ReadError(String message, Throwable cause) {
        super(message, cause);
    }
}
