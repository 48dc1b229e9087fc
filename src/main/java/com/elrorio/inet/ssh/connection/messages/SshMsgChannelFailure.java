/*
 * Refuses a channel request, holding just the recipient channel; Channel sends one for each
 * incoming request wanting a reply.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * A channel request was refused.
 */
public class SshMsgChannelFailure extends ChannelMessage {

	public final static int TYPE = 100;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelFailure( i.readInt( ) );
	}

	public SshMsgChannelFailure( int recipientChannel )
	{
		super( TYPE, recipientChannel );
	}
}
