/*
 * Confirms an open with the server's own channel number, window and packet size, which Channel
 * stores as remoteChannel, remoteWindow and remotePacketSize.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * The channel is open: the sender's channel number, window and packet size.
 */
public class SshMsgChannelOpenConfirmation extends ChannelMessage {

	public final static int TYPE = 91;

	private final int senderChannel;
	private final long initialWindowSize;
	private final int maximumPacketSize;

	public static Message readFrom( SshReader i ) throws IOException
	{
		// Order after the type byte: recipient channel, sender channel, window as uint32 into a
		// long, packet size.
		return new SshMsgChannelOpenConfirmation( i.readInt( ), i.readInt( ), i.readUint32( ), i.readInt( ) );
	}

	public SshMsgChannelOpenConfirmation( int recipientChannel, int senderChannel, long initialWindowSize, int maximumPacketSize )
	{
		super( TYPE, recipientChannel );
		this.senderChannel = senderChannel;
		this.initialWindowSize = initialWindowSize;
		this.maximumPacketSize = maximumPacketSize;
	}

	public int getSenderChannel( )
	{
		return senderChannel;
	}

	public long getInitialWindowSize( )
	{
		return initialWindowSize;
	}

	public int getMaximumPacketSize( )
	{
		return maximumPacketSize;
	}
}
