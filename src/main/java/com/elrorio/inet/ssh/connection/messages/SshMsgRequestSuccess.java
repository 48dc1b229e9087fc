/*
 * Grants a global request; data is the rest of the payload, read and written raw, with a layout
 * set by the request.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * A global request was granted, with the request's own response data.
 */
public class SshMsgRequestSuccess extends Message {

	public final static int TYPE = 81;

	private final byte[ ] data;

	public static Message readFrom( SshReader i ) throws IOException
	{
		return new SshMsgRequestSuccess( i.readAllBytes( ) );
	}

	public SshMsgRequestSuccess( byte[ ] data )
	{
		super( TYPE );
		this.data = data;
	}

	public byte[ ] getData( )
	{
		return data;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.write( data );
	}
}
