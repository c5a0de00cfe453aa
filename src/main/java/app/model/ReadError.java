/*
 * Why a sensor read failed.
 */
package app.model;

public abstract class ReadError extends Exception {
    public ReadError(String message, Throwable cause) {
        super(message, cause);
    }
}
