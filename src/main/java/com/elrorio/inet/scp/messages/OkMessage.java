package com.elrorio.inet.scp.messages;

/**
 * The status OK (a zero byte).
 */
public final class OkMessage extends Message {
}
