/*
 * Refuses an open with a reason code, description and language tag. Channel joins code and
 * description into the text of the ConnectionException that open throws.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * A channel open was refused, with a reason code and description.
 */
public class SshMsgChannelOpenFailure extends ChannelMessage {

	public final static int TYPE = 92;

	private final long reasonCode;
	private final String description;
	private final String languageTag;

	public static Message readFrom( SshReader i ) throws IOException
	{
		// Order after the type byte: recipient channel, reason code as uint32, description,
		// language tag; the tag is only used again by writeTo.
		return new SshMsgChannelOpenFailure( i.readInt( ), i.readUint32( ), i.readString( ), i.readString( ) );
	}

	public SshMsgChannelOpenFailure( int recipientChannel, long reasonCode, String description, String languageTag )
	{
		super( TYPE, recipientChannel );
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
		super.writeTo( o );
		o.writeUint32( reasonCode );
		o.writeString( description );
		o.writeString( languageTag );
	}
}
