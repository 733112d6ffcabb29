package org.solmerio.lib.commons.utils;

/** Thrown by the private constructor of a utility class, which is never instantiated. */
public class UtilsInstantiationNotSupportedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** Creates the exception. */
    public UtilsInstantiationNotSupportedException() {
        super("Utility classes must not be instantiated.");
    }
}
