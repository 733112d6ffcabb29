/*
 * Checks isJCoLibraryLoaded with JCo's jar and its native library file, with the jar alone, and
 * with no jar. Each run loads the class under test in a new class loader, so its cached result
 * starts empty. It also adds the native library file between two calls, so an unchanged second
 * answer shows the cache.
 */
package org.solmerio.engine.abap.jco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import com.sap.conn.jco.rt.About;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests {@link JcoReflectionUtils}, loaded afresh for each test, as its result is cached per class. */
class JcoReflectionUtilsTest {
    /**
     * A copy taken once when the class loads; restore sets a fresh clone of it, so later
     * System.setProperty calls never alter this copy.
     */
    private static final Properties PROPERTIES = (Properties) System.getProperties().clone();
    private static final PrintStream ERR = System.err;

    @TempDir
    Path folder;

    /**
     * Receives what is written to System.err during isJCoLibraryLoadedTwice.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @AfterEach
    void restore() {
        System.setProperties((Properties) PROPERTIES.clone());
        System.setErr(ERR);
    }

    @Test
    void trueWithNativeLayer() throws Exception {
        // The file exists before the first call, so both calls see the native layer.
        Files.createFile(folder.resolve(System.mapLibraryName("sapjco3")));
        assertEquals(List.of(true, true), isJCoLibraryLoadedTwice(location(About.class)));
        assertFalse(log.toString().contains("JCo"), log.toString());
    }

    @Test
    void falseAndLoggedWithoutNativeLayerThenCached() throws Exception {
        // With os.name starting with Windows, SystemUtils.isWindows returns true; the expected log
        // includes the C/C++ runtime hint.
        System.setProperty("os.name", "Windows 11");
        assertEquals(List.of(false, false), isJCoLibraryLoadedTwice(location(About.class)));
        assertTrue(log.toString().contains("JCo JAR loaded, but native layer is missing.\n"
                + "Please make sure the Microsoft Visual Studio C/C++ runtime library is installed.\n"
                + "JCo stand-in " + System.getProperty("jco.standin.version")), log.toString());
    }

    @Test
    void falseAndSilentWithoutJco() throws Exception {
        assertEquals(List.of(false, false), isJCoLibraryLoadedTwice());
        assertFalse(log.toString().contains("JCo"), log.toString());
    }

    /**
     * Calls isJCoLibraryLoaded twice in a class loader of its own, the native library
     * appearing in the searched folder between the calls; logs go to {@link #log}.
     */
    private List<Boolean> isJCoLibraryLoadedTwice(URL... jco) throws Exception {
        System.setProperty("java.library.path", folder.toString());
        System.setErr(new PrintStream(log, true));
        URL[] urls = Stream.concat(Stream.of(jco),
                Stream.of(location(JcoReflectionUtils.class), location(LogManager.class))).toArray(URL[]::new);
        // The platform class loader as parent keeps classes of the application class path out, so
        // JcoReflectionUtils and its static cache are loaded anew.
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            var isLoaded = loader.loadClass(JcoReflectionUtils.class.getName()).getMethod("isJCoLibraryLoaded");
            boolean first = (Boolean) isLoaded.invoke(null);
            // Creates the native library file, or empties it if the test made it already.
            Files.write(folder.resolve(System.mapLibraryName("sapjco3")), new byte[0]);
            return List.of(first, (Boolean) isLoaded.invoke(null));
        }
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
