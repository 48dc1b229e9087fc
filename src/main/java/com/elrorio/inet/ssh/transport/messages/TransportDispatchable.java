package com.elrorio.inet.ssh.transport.messages;

/**
 * A message the transport layer handles itself.
 */
public interface TransportDispatchable {

    /** Hands this message to its method of the dispatcher; true when it is done with. */
    boolean accept(TransportMessageDispatcher dispatcher);
}
