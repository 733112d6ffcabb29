package org.solmerio.lib.commons.string;

import java.util.regex.Matcher;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utility class to provide helper methods for strings. */
public final class StringUtils {

    /** Replaces every line break (\r\n, \r or \n) by the given replacement. */
    public static String replaceLineBreaks(String string, String replacement) {
        return string.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(replacement));
    }

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private StringUtils() {
        throw new UtilsInstantiationNotSupportedException();
    }

}
