/*
 * Grants a channel request; handle's default case sees this type and lets the waiting sendRequest
 * return.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * A channel request was granted.
 */
public class SshMsgChannelSuccess extends ChannelMessage {

	public final static int TYPE = 99;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelSuccess( i.readInt( ) );
	}

	public SshMsgChannelSuccess( int recipientChannel )
	{
		super( TYPE, recipientChannel );
	}
}
