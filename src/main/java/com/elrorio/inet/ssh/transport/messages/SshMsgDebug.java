package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SshMsgDebug extends Message implements TransportDispatchable {

	public final static int TYPE = 4;

	private final boolean alwaysDisplay;
	private final String message;

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		boolean alwaysDisplay = i.readBoolean( );
		String message = i.readString( );
		i.readString( );
		return new SshMsgDebug( alwaysDisplay, message );
	}

	public SshMsgDebug( boolean alwaysDisplay, String message )
	{
		super( TYPE );
		Preconditions.checkNotNull( message );
		this.alwaysDisplay = alwaysDisplay;
		this.message = message;
	}

	public boolean isAlwaysDisplay( )
	{
		return alwaysDisplay;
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
