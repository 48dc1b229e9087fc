/*
 * Holds a channel's data bytes. readFrom and readExtendedFrom parse the normal and the extended
 * type, and the public constructor builds only the normal type for sending. Channel buffers normal
 * data and only counts extended data against its window.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * Data of a channel; read as extended data (such as stderr) when it comes with that type.
 */
public class SshMsgChannelData extends ChannelMessage {

	public final static int TYPE = 94;

	public final static int EXTENDED_TYPE = 95;

	private final byte[ ] data;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelData( TYPE, i.readInt( ), i.readStringAsByteArray( ) );
	}

	public static Message readExtendedFrom( SshReader i ) throws IOException
	{
		int recipientChannel = i.readInt( );
		// Skips the extended data type code, so stderr and other kinds are not told apart.
		i.readUint32( );
		return new SshMsgChannelData( EXTENDED_TYPE, recipientChannel, i.readStringAsByteArray( ) );
	}

	public SshMsgChannelData( int recipientChannel, byte[ ] data )
	{
		this( TYPE, recipientChannel, data );
	}

	private SshMsgChannelData( int type, int recipientChannel, byte[ ] data )
	{
		super( type, recipientChannel );
		Preconditions.checkNotNull( data );
		this.data = data;
	}

	public byte[ ] getData( )
	{
		return data;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		// The bytes follow the recipient channel as an SSH string.
		o.writeString( data );
	}
}
