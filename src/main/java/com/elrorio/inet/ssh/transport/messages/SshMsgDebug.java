/*
 * Holds the text of a peer's debug message, which the transport logs and consumes through
 * onSshMsgDebug.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SshMsgDebug extends Message implements TransportDispatchable {

	public final static int TYPE = 4;

	private final String message;

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		// The display flag is read and discarded; only the message string is kept.
		i.readBoolean( );
		return new SshMsgDebug( i.readString( ) );
	}

	public SshMsgDebug( String message )
	{
		super( TYPE );
		Preconditions.checkNotNull( message );
		this.message = message;
	}

	public String getMessage( )
	{
		return message;
	}

	public boolean accept( TransportMessageDispatcher dispatcher )
	{
		return dispatcher.onSshMsgDebug( this );
	}
}
