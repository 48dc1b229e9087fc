/*
 * Represents the SSH new-keys message, which carries no payload. Both readFrom overloads consume
 * nothing from their source; they only reject a null argument and then build a fresh instance.
 * Serialization is inherited from Message, since this class overrides no writeTo.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {

	/**
	 * Matches SSH_MSG_NEWKEYS in the SSH transport protocol.
	 */
	public final static int TYPE = 21;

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
				case 0: key = 42; break;
				case 1: key = 30; break;
				case 2: key = 82; break;
				case 3: key = 77; break;
				default: key = 40; break;
			}
			chars[ i ] = (char)( chars[ i ] ^ key );
		}
		return new String( chars ).intern( );
	}

	public static SshMsgNewKeys readFrom( InputStream is )
	{
		Preconditions.checkNotNull( is );
		return new SshMsgNewKeys();
	}

	public static Message readFrom( SshReader i )
	{
		Preconditions.checkNotNull( i );
		return new SshMsgNewKeys();
	}

	public SshMsgNewKeys()
	{
		super( TYPE );
	}

	public String toString(){ return TEXT; }
}
