package org.solmerio.engine.abap.jco;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.lib.commons.system.SystemUtils;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/**
 * Utility class to provide helper methods that require reflection access to
 * JCo.
 */
public final class JcoReflectionUtils {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Is the JCo library (JAR and native layer) available? */
    private static Boolean isJcoLibraryLoadedCache = null;

    /**
     * Checks if the JCo library is available (with native layer).
     *
     * <p>
     * Via reflection in case the JCo library is not available on the class path
     * at runtime.
     */
    public static boolean isJCoLibraryLoaded() {
        // The result, including false, is computed once and reused for the lifetime of this class,
        // so later changes to the class path or native libraries are not picked up.
        if (isJcoLibraryLoadedCache != null) {
            return isJcoLibraryLoadedCache;
        }

        try {
            // Again via reflection in case the JCo library is not available on
            // the class path at runtime
            Class<?> aboutClass = Class.forName("com.sap.conn.jco.rt.About");

            Method isNativeLayerAvailableMethod = aboutClass
                    .getMethod("isNativeLayerAvailable");

            // Both About methods are static, so they are invoked without a target instance.
            isJcoLibraryLoadedCache = (Boolean) isNativeLayerAvailableMethod
                    .invoke(null);

            if (!isJcoLibraryLoadedCache) {
                // Log the details, which can be helpful to identify the issue
                Method getAboutOutputAsStringMethod = aboutClass
                        .getMethod("getAboutOutputAsString");

                String aboutOutput = (String) getAboutOutputAsStringMethod
                        .invoke(null);

                if (SystemUtils.isWindows()) {
                    aboutOutput = "Please make sure the Microsoft Visual Studio C/C++ runtime library is installed.\n"
                            + aboutOutput;
                }
                LOGGER.error("JCo JAR loaded, but native layer is missing.\n"
                        + aboutOutput);
            }
        } catch (InvocationTargetException | NoSuchMethodException
                | IllegalAccessException ex) {
            isJcoLibraryLoadedCache = false;
            LOGGER.error("JCo loading failed.", ex);
        } catch (ClassNotFoundException e) {
            isJcoLibraryLoadedCache = false;
            // No need to log an error or exception, as this may happen on
            // purpose by not using a JCo destination.
        }
        return isJcoLibraryLoadedCache;
    }

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private JcoReflectionUtils() {
        throw new UtilsInstantiationNotSupportedException();
    }

}
