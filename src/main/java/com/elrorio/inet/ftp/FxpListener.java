package com.elrorio.inet.ftp;

/**
 * Receives the events of FXP transfers.
 */
public interface FxpListener {

    void fxpStart(FxpStartEvent event);

    void fxpEnd(FxpEndEvent event);

    void fxpFailed(FxpFailedEvent event);
}
