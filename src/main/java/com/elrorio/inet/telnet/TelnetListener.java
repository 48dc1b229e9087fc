package com.elrorio.inet.telnet;

import java.util.EventListener;

/**
 * Receives what a {@link Telnet} connection reads from the host.
 */
public interface TelnetListener extends EventListener {

    void connected(TelnetConnectedEvent evt);

    void disconnected(TelnetDisconnectedEvent evt);

    /** The host asks this side to enable an option. */
    void doOption(DoOptionEvent evt);

    /** The host asks this side to disable an option. */
    void dontOption(DontOptionEvent evt);

    /** The host offers to enable an option on its side. */
    void willOption(WillOptionEvent evt);

    /** The host refuses or disables an option on its side. */
    void wontOption(WontOptionEvent evt);

    /** The host sent a subnegotiation (IAC SB option ... IAC SE). */
    void doSubOption(DoSubOptionEvent evt);

    void dataReceived(TelnetDataReceivedEvent evt);
}
