/*
 * A named request on a channel with a want-reply flag and request-specific bytes, such as the
 * encoded name SessionClient passes. The data runs to the end of the payload on reading and is
 * written without a length, so it must already be encoded.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * A request on a channel, with the request's own fields as data.
 */
public class SshMsgChannelRequest extends ChannelMessage {

	public final static int TYPE = 98;

	private final String requestType;
	private final boolean wantReply;
	private final byte[ ] data;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgChannelRequest( i.readInt( ), i.readString( ), i.readBoolean( ), i.readAllBytes( ) );
	}

	public SshMsgChannelRequest( int recipientChannel, String requestType, boolean wantReply, byte[ ] data )
	{
		super( TYPE, recipientChannel );
		Preconditions.checkNotNull( requestType );
		Preconditions.checkNotNull( data );
		this.requestType = requestType;
		this.wantReply = wantReply;
		this.data = data;
	}

	public boolean wantReply( )
	{
		return wantReply;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeString( requestType );
		o.writeBoolean( wantReply );
		o.write( data );
	}
}
