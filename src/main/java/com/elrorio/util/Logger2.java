/*
 * Writes one line per accepted message to a stream shared through a reference-counted
 * StreamHandle, skipping messages below the configured level. Each line is an optional timestamp,
 * an optional level label and the text. Closing gives back this logger's share; the stream itself
 * closes when the last holder does.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {

    private final StreamHandle handle;
    private LogLevel level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;
    private boolean closed;

    public Logger2(PrintStream stream) {
        // With OFF as threshold every other level compares lower, so nothing is written until
        // setLevel is called.
        this(LogLevel.OFF, stream);
    }

    public Logger2(LogLevel level, PrintStream stream) {
        Preconditions.checkNotNull(level);
        Preconditions.checkNotNull(stream);
        this.level = level;
        handle = StreamHandle.open(stream);
    }

    public synchronized void close() {
        // a logger gives up its share of the handle once
        if (closed) {
            return;
        }
        closed = true;
        handle.close();
    }

    /**
     * Reports the shared handle, so it turns true only once every holder of that stream has
     * closed, and never for System.out.
     */
    public synchronized boolean isClosed() {
        return handle.isClosed();
    }

    public synchronized LogLevel getLevel() {
        return level;
    }

    public synchronized void setLevel(LogLevel level) {
        Preconditions.checkNotNull(level);
        this.level = level;
    }

    public synchronized void log(LogLevel level, String message) {
        Preconditions.checkNotNull(level);

        if (isClosed() || level.equals(LogLevel.OFF)) {
            return;
        }
        // Drops messages below the threshold: with level WARNING, INFO compares 2 with 1 and is
        // skipped, while ERROR compares 2 with 3 and is written.
        if (this.level.compareTo(level) > 0) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        if (showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe.
            DateFormat formatter = new SimpleDateFormat(strings[2]);
            buffer.append(formatter.format(date)).append(" ");
        }
        if (showLevel) {
            buffer.append(level).append(" ");
        }
        buffer.append(message);

        handle.println(buffer.toString());
    }

    public synchronized void info(String message) {
        log(LogLevel.INFO, message);
    }

    public synchronized void warning(String message) {
        log(LogLevel.WARNING, message);
    }

    public synchronized void error(String message) {
        log(LogLevel.ERROR, message);
    }

    public synchronized void logException(Exception ex) {
        if (ex != null) {
            // A null exception message is appended as the text null by string concatenation.
            error(strings[1] + ex.getClass().getName() + strings[0] + ex.getMessage());
        }
    }

    public PrintStream getStream() {
        return handle.getStream();
    }

    public synchronized String toString() {
        return strings[3] + level + strings[4];
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    /**
     * Filled during class initialization, before any instance exists, so declaring it after the
     * methods that read it is harmless.
     */
    private static String[] strings = new String[5];

    static {
        strings[4] = "".intern();
        strings[0] = "".intern();
        strings[2] = "".intern();
        strings[3] = "".intern();
        strings[1] = "".intern();
    }
}
