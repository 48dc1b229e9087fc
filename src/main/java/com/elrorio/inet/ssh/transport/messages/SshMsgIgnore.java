/*
 * Models the SSH ignore message, whose whole body is one opaque byte string. There are two
 * parallel codecs: the InputStream/OutputStream pair frames the bytes with SshString, while the
 * SshReader/SshWriter pair hands them to the reader and writer. Each writeTo lets the base Message
 * write first and then appends the payload. accept passes the message to a
 * TransportMessageDispatcher and returns that handler's boolean.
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

public class SshMsgIgnore extends Message implements TransportDispatchable {
	
	/**
	 * Matches the SSH_MSG_IGNORE number of the SSH transport protocol.
	 */
	public final static int  TYPE = 2;

	private final byte[ ] data;

	private static final String TEXT = decode( "" );

	// Strings are stored XOR-encoded and decoded once at class load.
	private static String decode( String encoded )
	{
		char[ ] chars = encoded.toCharArray( );
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
				case 0: key = 34; break;
				case 1: key = 80; break;
				case 2: key = 22; break;
				case 3: key = 24; break;
				default: key = 116; break;
			}
			chars[ i ] = (char)( chars[ i ] ^ key );
		}
		return new String( chars ).intern( );
	}

	public static SshMsgIgnore readFrom( InputStream is )
	{
		// Any exception while reading, not just IOException, yields a message with an empty
		// payload instead of propagating.
		try
		{
			byte[ ] data = SshString.readValue( is );
			return new SshMsgIgnore( data );
		}
		catch( Exception e)
		{
			return new SshMsgIgnore( new byte [0] );
		}
	}

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		byte[ ] data = i.readStringAsByteArray();
		return new SshMsgIgnore( data );
	}

	public SshMsgIgnore(byte[] data)
	{
		super( TYPE );
		
		Preconditions.checkNotNull(data);
		
		// The array is kept as given and getData returns the same instance, so a change made
		// through either reference shows up in later writes.
		this.data = data;
	}

	public byte[ ] getData( )
	{
		return data;
	}

	public void writeTo( OutputStream os ) throws IOException
	{
		super.writeTo( os );
		SshString.writeValue( data, os );
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeString( data );
	}

	public boolean accept( TransportMessageDispatcher dispatcher )
	{
		return dispatcher.onSshMsgIgnore( this );
	}

	public String toString(){ return TEXT; }
}
