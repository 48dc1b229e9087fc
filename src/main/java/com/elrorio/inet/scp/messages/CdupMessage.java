package com.elrorio.inet.scp.messages;

/**
 * The end of a directory: the transfer goes back to its parent (E).
 */
public final class CdupMessage extends Message {
}
