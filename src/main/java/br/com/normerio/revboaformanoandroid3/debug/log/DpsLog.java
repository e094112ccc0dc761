/*
 * Static logging front: the category becomes the tag, and a pattern plus arguments becomes the
 * message. Formatting never throws, and a bad pattern is logged as written.
 */
package br.com.normerio.revboaformanoandroid3.debug.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logging over android.util.Log. Messages are String.format patterns; the category is the tag.
 */
public final class DpsLog {

    private DpsLog() {
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        // The tag is the enum constant's name, for example CONTENT_DOWNLOAD.
        Log.v(category.name(), format(format, args));
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        Log.d(category.name(), format(format, args));
    }

    public static void i(DpsLogCategory category, String format, Object... args) {
        Log.i(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        Log.w(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.w(category.name(), format(format, args), throwable);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        Log.e(category.name(), format(format, args));
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.e(category.name(), format(format, args), throwable);
    }

    public static void wtf(DpsLogCategory category, String format, Object... args) {
        Log.wtf(category.name(), format(format, args));
    }

    /**
     * A readable name for an object in log lines: its class and its toString.
     */
    public static String getName(Object object) {
        if (object == null) {
            return "null";
        }
        // For example, a File for /a/b gives File[/a/b].
        return object.getClass().getSimpleName() + "[" + object + "]";
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // With no arguments the pattern is returned as is, so a message such as 100% is never
        // parsed and cannot fail.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
