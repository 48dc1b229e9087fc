package com.elrorio.inet.scp.messages;

/**
 * A message of the SCP protocol; a MessageAssembler writes and reads it by its code.
 */
public abstract class Message {
}
