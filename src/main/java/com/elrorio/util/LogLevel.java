/*
 * Defines four fixed severity levels ordered by their numeric value, with OFF highest at 4;
 * compareTo and hashCode use only that value.
 */
package com.elrorio.util;

public final class LogLevel implements Comparable {

    private static String[] strings = new String[4];

    static {
        strings[0] = "".intern();
        strings[1] = "".intern();
        strings[2] = "".intern();
        strings[3] = "".intern();
    }

    public final static LogLevel INFO = new LogLevel(LogLevel.strings[0], 1);
    public final static LogLevel WARNING = new LogLevel(LogLevel.strings[2], 2);
    public final static LogLevel ERROR = new LogLevel(LogLevel.strings[3], 3);
    public final static LogLevel OFF = new LogLevel(LogLevel.strings[1], 4);

    private String label;
    private int value;

    protected LogLevel(String label, int value) {
        Preconditions.checkNotNull(label);
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return label;
    }

    /**
     * Casts the argument, so a non-LogLevel throws ClassCastException; WARNING against INFO
     * compares 2 with 1 and returns 1.
     */
    public int compareTo(Object other) {
        LogLevel otherLevel = (LogLevel) other;
        if (value > otherLevel.value) {
            return 1;
        }
        if (value < otherLevel.value) {
            return -1;
        }
        return 0;
    }
}
