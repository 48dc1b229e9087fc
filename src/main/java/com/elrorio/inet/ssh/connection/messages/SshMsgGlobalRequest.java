/*
 * A named request for the whole connection, with a want-reply flag and request-specific bytes.
 * readFrom takes everything after the flag as data and writeTo writes it back raw, so both keep
 * the same layout.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * A request for the whole connection, with the request's own fields as data.
 */
public class SshMsgGlobalRequest extends Message {

	public final static int TYPE = 80;

	private final String requestName;
	private final boolean wantReply;
	private final byte[ ] data;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgGlobalRequest( i.readString( ), i.readBoolean( ), i.readAllBytes( ) );
	}

	public SshMsgGlobalRequest( String requestName, boolean wantReply, byte[ ] data )
	{
		super( TYPE );
		Preconditions.checkNotNull( requestName );
		Preconditions.checkNotNull( data );
		this.requestName = requestName;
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
		o.writeString( requestName );
		o.writeBoolean( wantReply );
		o.write( data );
	}
}
