package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * The sender sends no more data to the channel.
 */
public class SshMsgChannelEof extends ChannelMessage {

	public final static int TYPE = 96;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelEof( i.readInt( ) );
	}

	public SshMsgChannelEof( int recipientChannel )
	{
		super( TYPE, recipientChannel );
	}
}
