package org.solmerio.engine.core.core;

/** Checked exception for failures that the engine reports to its caller. */
public class SolmeRioException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Creates the exception with the given message. */
    public SolmeRioException(String message) {
        super(message);
    }

    /** Creates the exception with the given message and cause. */
    public SolmeRioException(String message, Throwable cause) {
        super(message, cause);
    }
}
