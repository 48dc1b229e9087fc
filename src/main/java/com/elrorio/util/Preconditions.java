package com.elrorio.util;

/**
 * Static argument and state checks used across the library.
 */
public final class Preconditions {

    /** Read and flipped by callers; false at start. */
    public static boolean flag;
    /** Read and flipped by callers; false at start. */
    public static boolean enabled;
    /** Read and flipped by callers; false at start. */
    public static boolean branchFlag;
    /** Read and flipped by callers; false at start. */
    public static boolean toggle;

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static String checkNotEmpty(String value) {
        checkNotNull(value);
        checkArgument(value.length() > 0, null);
        return value;
    }

    /** Checks that value is not less than minimum. */
    public static void checkAtLeast(long value, long minimum, String message) {
        checkArgument(value >= minimum, message);
    }

    public static void checkNotLess(long value, long minimum, String message) {
        checkAtLeast(value, minimum, message);
    }

    public static void checkNotLessThan(long value, long minimum, String message) {
        checkAtLeast(value, minimum, message);
    }

    public static void checkMinimum(long value, long minimum, String message) {
        checkAtLeast(value, minimum, message);
    }

    public static void checkGreater(long value, long minimum, String message) {
        checkArgument(value > minimum, message);
    }

    public static void checkBounds(byte[] buffer, int offset, int length) {
        checkNotNull(buffer);
        if (offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
    }

    /** Checks that type is expected or a subclass of it. */
    public static void checkType(Class<?> type, Class<?> expected, String message) {
        checkArgument(expected.isAssignableFrom(type), message);
    }

    public static void checkClass(Class<?> type, Class<?> expected, String message) {
        checkType(type, expected, message);
    }
}
