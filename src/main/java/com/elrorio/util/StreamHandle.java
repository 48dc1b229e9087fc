/*
 * Shares one reference-counted handle per PrintStream through a static map: open returns the
 * existing handle with its count raised, close lowers it and closes the stream at zero. System.out
 * gets a single fixed handle that is never counted or closed.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class StreamHandle {

    private static final Map handles = new HashMap();
    private static final StreamHandle stdoutHandle = new StreamHandle(System.out);

    private final PrintStream stream;

    private int refCount;

    public static synchronized StreamHandle open(PrintStream stream) {
        Preconditions.checkNotNull(stream);

        if (stream == System.out) {
            return stdoutHandle;
        }
        if (!handles.containsKey(stream)) {
            StreamHandle handle = new StreamHandle(stream);
            handles.put(stream, handle);
            return handle;
        } else {
            StreamHandle handle = (StreamHandle) handles.get(stream);
            handle.acquire();
            return handle;
        }
    }

    private StreamHandle(PrintStream stream) {
        this.stream = stream;
        // The creating caller holds the first reference, so a handle opened once closes its stream
        // on the first close.
        refCount = 1;
    }

    private synchronized void acquire() {
        refCount++;
    }

    private synchronized void release() {
        refCount--;
    }

    public synchronized void println(String message) {
        if (isClosed()) {
            return;
        }

        stream.println(message);
    }

    public synchronized void close() {
        if (this == stdoutHandle || isClosed()) {
            return;
        }

        release();

        // Other holders remain, so the stream stays open.
        if (refCount != 0) {
            return;
        }

        stream.close();
    }

    public synchronized boolean isClosed() {
        return refCount == 0;
    }

    public PrintStream getStream() {
        return stream;
    }
}
