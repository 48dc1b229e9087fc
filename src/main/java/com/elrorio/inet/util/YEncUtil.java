package com.elrorio.inet.util;

/** The yEnc format's control lines, byte mapping and escaping. */
public class YEncUtil {

    public static boolean isHeader(char[] line) {
        return new String(line).startsWith("=ybegin ");
    }

    public static boolean isPart(char[] line) {
        return new String(line).startsWith("=ypart ");
    }

    public static boolean isTrailer(char[] line) {
        return new String(line).startsWith("=yend");
    }

    /** @return the byte an encoded character stands for: (c - 42) mod 256. */
    public static int YDecode(char c) {
        return (c - 42) & 0xFF;
    }

    /** @return the character for a byte: (b + 42) mod 256. */
    public static char YEncode(char b) {
        return (char) ((b + 42) & 0xFF);
    }

    /** NUL, LF, CR and '=' are always escaped; TAB and space at a line's start or end, and '.' at its start. */
    public static boolean YShouldEscape(char c, int column, int maxLineLength) {
        switch (c) {
            case 0:
            case '\n':
            case '\r':
            case '=':
                return true;
            case '\t':
            case ' ':
                return column == 0 || column >= maxLineLength - 1;
            case '.':
                return column == 0;
            default:
                return false;
        }
    }

    /** @return the character written after the escape character: (c + 64) mod 256. */
    public static char YEscape(char c) {
        return (char) ((c + 64) & 0xFF);
    }

    /** @return the value of key=value in a control line, the rest of the line if toLineEnd, or null if absent. */
    static String getValue(char[] line, String key, boolean toLineEnd) {
        String text = new String(line);
        int start = text.indexOf(' ' + key + '=');
        if (start == -1) {
            return null;
        }
        start += key.length() + 2;
        int end = toLineEnd ? -1 : text.indexOf(' ', start);
        return (end == -1 ? text.substring(start) : text.substring(start, end)).trim();
    }

    /** @return the number under key in a control line, or -1 if absent. */
    static long getLong(char[] line, String key, int radix) {
        String value = getValue(line, key, false);
        return value == null ? -1L : Long.parseLong(value, radix);
    }
}
