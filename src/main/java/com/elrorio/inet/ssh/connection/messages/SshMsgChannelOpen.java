/*
 * Opens a channel: the type name, our channel number, initial window and maximum packet size, then
 * type-specific bytes. readFrom and writeTo keep the same field order. The data is written raw,
 * without a length, so callers pass fields already encoded, as TcpChannel does with host and port
 * strings and ints.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * Opens a channel of a type, with the type's own fields as data.
 */
public class SshMsgChannelOpen extends Message {

	public final static int TYPE = 90;

	private final String channelType;
	private final int senderChannel;
	private final long initialWindowSize;
	private final int maximumPacketSize;
	private final byte[ ] data;

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		// Everything after the packet size becomes data.
		return new SshMsgChannelOpen( i.readString( ), i.readInt( ), i.readUint32( ), i.readInt( ), i.readAllBytes( ) );
	}

	public SshMsgChannelOpen( String channelType, int senderChannel, long initialWindowSize, int maximumPacketSize, byte[ ] data )
	{
		super( TYPE );
		Preconditions.checkNotNull( channelType );
		Preconditions.checkNotNull( data );
		this.channelType = channelType;
		this.senderChannel = senderChannel;
		this.initialWindowSize = initialWindowSize;
		this.maximumPacketSize = maximumPacketSize;
		this.data = data;
	}

	public String getChannelType( )
	{
		return channelType;
	}

	public int getSenderChannel( )
	{
		return senderChannel;
	}

	public byte[ ] getData( )
	{
		return data;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeString( channelType );
		o.writeInt( senderChannel );
		// The window goes out as uint32, so values from 0 to 2^32 - 1 fit in the long.
		o.writeUint32( initialWindowSize );
		o.writeInt( maximumPacketSize );
		o.write( data );
	}
}
