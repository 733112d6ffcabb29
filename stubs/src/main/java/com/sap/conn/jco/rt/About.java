package com.sap.conn.jco.rt;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sap.conn.jco.JCo;

/**
 * Stand-in for SAP JCo: tells whether JCo's native library lies in a folder of
 * {@code java.library.path}; it loads nothing.
 */
public final class About {
    private static final String NATIVE_LIBRARY = System.mapLibraryName("sapjco3");

    /** Is a file named like JCo's native library in a folder of java.library.path? */
    public static boolean isNativeLayerAvailable() {
        return Arrays.stream(libraryFolders())
                .anyMatch(folder -> Files.isRegularFile(Path.of(folder, NATIVE_LIBRARY)));
    }

    /** Returns the stand-in's version and the folders searched for the native library. */
    public static String getAboutOutputAsString() {
        return "JCo stand-in " + JCo.getVersion() + "\nNative library "
                + NATIVE_LIBRARY + " searched in: "
                + String.join(File.pathSeparator, libraryFolders());
    }

    private static String[] libraryFolders() {
        return System.getProperty("java.library.path", "").split(File.pathSeparator);
    }

    private About() {
    }
}
