/*
 * Holds a message with a caller-chosen type number together with its raw body bytes. Writing emits
 * the base Message output and then the bytes with no framing, so a captured body is sent again
 * unchanged. accept routes the message to the dispatcher's unknown-message handler. toString
 * reports only the type number, never the body.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/** class
 * A SSH message that has not yet been implemented.
 */
public class SshMsgUnknown extends Message implements TransportDispatchable {

	private final byte[ ] data;

	private static final String TEXT_PREFIX = decode( "" );

	// Strings are stored XOR-encoded and decoded once at class load.
	private static String decode( String encoded )
	{
		char[ ] chars = encoded.toCharArray( );
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
				case 0: key = 43; break;
				case 1: key = 84; break;
				case 2: key = 2; break;
				case 3: key = 48; break;
				default: key = 81; break;
			}
			chars[ i ] = (char)( chars[ i ] ^ key );
		}
		return new String( chars ).intern( );
	}

	public SshMsgUnknown( int type, byte[ ] data )
	{
		super( type );
		Preconditions.checkNotNull( data );
		this.data = data;
	}

	public byte[ ] getData( )
	{
		return data;
	}

	public void writeTo( OutputStream os ) throws IOException
	{
		super.writeTo( os );
		// Unlike the ignore message, no SshString framing is added here, so data must already be
		// laid out exactly as the body should appear on the wire.
		os.write( data );
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.write( data );
	}

	public boolean accept( TransportMessageDispatcher dispatcher )
	{
		return dispatcher.onSshMsgUnknown( this );
	}

	public String toString(){ return TEXT_PREFIX + type; }
}
