package org.solmerio.lib.commons.system;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utility class to provide helper methods about the operating system. */
public final class SystemUtils {

    /** Is the operating system Windows? */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private SystemUtils() {
        throw new UtilsInstantiationNotSupportedException();
    }

}
