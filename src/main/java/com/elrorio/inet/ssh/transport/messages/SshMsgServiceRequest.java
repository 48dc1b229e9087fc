/*
 * Models the SSH service-request message, which carries one service name. It has the same shape as
 * the accept message, but failures propagate: both readFrom overloads declare IOException and let
 * read or decode errors reach the caller. The stream path converts between bytes and String with
 * CHARSET, while the SshReader/SshWriter path leaves string encoding to those classes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgServiceRequest extends Message {

	/**
	 * Matches SSH_MSG_SERVICE_REQUEST in the SSH transport protocol.
	 */
	public final static int TYPE = 5;

	private final String serviceName;

	private static final String TEXT_PREFIX = decode( "" );

	private static final String CHARSET = decode( "" );

	// Strings are stored XOR-encoded and decoded once at class load.
	private static String decode( String encoded )
	{
		char[ ] chars = encoded.toCharArray( );
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
				case 0: key = 59; break;
				case 1: key = 27; break;
				case 2: key = 85; break;
				case 3: key = 72; break;
				default: key = 30; break;
			}
			chars[ i ] = (char)( chars[ i ] ^ key );
		}
		return new String( chars ).intern( );
	}

	public static SshMsgServiceRequest readFrom( InputStream is ) throws IOException
	{
		Preconditions.checkNotNull( is );
		// An unsupported CHARSET surfaces here as UnsupportedEncodingException, which reaches the
		// caller as the declared IOException.
		String name = new String( SshString.readValue( is ), CHARSET );
		return new SshMsgServiceRequest( name );

	}

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		String name = i.readString( );
		return new SshMsgServiceRequest( name );
	}

	public SshMsgServiceRequest( String serviceName )
	{
		super( TYPE );
		// Null is rejected at construction, so getServiceName, writeTo and toString can use the
		// name without checks.
		Preconditions.checkNotNull( serviceName );
		this.serviceName = serviceName;
	}

	public String getServiceName( )
	{
		return serviceName;
	}

	public void writeTo( OutputStream os ) throws IOException
	{
		super.writeTo( os );
		SshString.writeValue( serviceName.getBytes( CHARSET), os );
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeString( serviceName );
	}

	public String toString(){ return TEXT_PREFIX + serviceName; }
}
