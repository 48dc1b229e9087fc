/*
 * Carries one exception to listeners, with accept routing the event to onExceptionEvent.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * Sending to the host failed.
 */
public class ExceptionEvent extends TerminalEvent {

    private final Exception exception;

    /**
     * Stored as given, so a null is passed on to listeners.
     */
    public ExceptionEvent(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public void accept(TerminalListener listener) {
        listener.onExceptionEvent(this);
    }
}
