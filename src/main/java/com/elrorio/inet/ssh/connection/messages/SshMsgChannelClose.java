/*
 * Closes a channel, carrying only the type and recipient channel that ChannelMessage writes;
 * readFrom reads the channel number after the type byte.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * The sender closes the channel.
 */
public class SshMsgChannelClose extends ChannelMessage {

	public final static int TYPE = 97;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelClose( i.readInt( ) );
	}

	public SshMsgChannelClose( int recipientChannel )
	{
		super( TYPE, recipientChannel );
	}
}
