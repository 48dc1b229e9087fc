/*
 * Holds a disconnect message: reason code, description and language tag, read and written in that
 * order.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SshMsgDisconnect extends Message {

	public final static int TYPE = 1;

	/**
	 * The reason code Transport.disconnect sends.
	 */
	public final static int BY_APPLICATION = 11;

	/**
	 * Sent as a uint32 and kept in a long, so values past 2^31 stay positive.
	 */
	private final long reasonCode;
	private final String description;
	private final String languageTag;

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		return new SshMsgDisconnect( i.readUint32( ), i.readString( ), i.readString( ) );
	}

	public SshMsgDisconnect( long reasonCode, String description, String languageTag )
	{
		super( TYPE );
		Preconditions.checkNotNull( description );
		Preconditions.checkNotNull( languageTag );
		this.reasonCode = reasonCode;
		this.description = description;
		this.languageTag = languageTag;
	}

	public long getReasonCode( )
	{
		return reasonCode;
	}

	public String getDescription( )
	{
		return description;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		// The fields follow what the superclass writes, in the same order readFrom reads them.
		super.writeTo( o );
		o.writeUint32( reasonCode );
		o.writeString( description );
		o.writeString( languageTag );
	}
}
