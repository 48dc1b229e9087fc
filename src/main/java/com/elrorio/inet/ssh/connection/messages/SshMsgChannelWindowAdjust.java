/*
 * Lets the recipient send more bytes: Channel adds bytesToAdd to remoteWindow on receipt, and
 * consume builds one to give back our window.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * The sender may be sent so many more bytes.
 */
public class SshMsgChannelWindowAdjust extends ChannelMessage {

	public final static int TYPE = 93;

	private final long bytesToAdd;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelWindowAdjust( i.readInt( ), i.readUint32( ) );
	}

	public SshMsgChannelWindowAdjust( int recipientChannel, long bytesToAdd )
	{
		super( TYPE, recipientChannel );
		this.bytesToAdd = bytesToAdd;
	}

	public long getBytesToAdd( )
	{
		return bytesToAdd;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		// Written as uint32, so bytesToAdd must stay within 0 to 2^32 - 1.
		o.writeUint32( bytesToAdd );
	}
}
