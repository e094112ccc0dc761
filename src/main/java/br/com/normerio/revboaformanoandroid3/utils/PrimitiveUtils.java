/*
 * Unboxes wrappers that may be null without throwing: null gives 0, 0f or false, and any other
 * value passes through unchanged.
 */
package br.com.normerio.revboaformanoandroid3.utils;

/**
 * Unboxes descriptor values, where a missing value becomes the primitive's default.
 */
public final class PrimitiveUtils {

    private PrimitiveUtils() {
    }

    public static int safeAssign(Integer value) {
        return value != null ? value : 0;
    }

    public static float safeAssign(Float value) {
        return value != null ? value : 0f;
    }

    public static boolean safeAssign(Boolean value) {
        return value != null && value;
    }
}
