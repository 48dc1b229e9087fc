/*
 * Holds a KEXINIT payload: a 16-byte cookie, ten name-lists indexed by the constants below, a
 * first-packet-follows flag and a reserved uint32. readFrom and writeTo use the same order, and
 * writeTo always writes the reserved word as 0.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * Starts a key exchange with the algorithms a side supports: ten name-lists, indexed by the constants here.
 */
public class SshMsgKexInit extends Message {

	public final static int TYPE = 20;

	/**
	 * Indexes into the list array; TransportClient checks lists 0 through 7 against the server's.
	 */
	public final static int KEX_ALGORITHMS = 0;
	public final static int SERVER_HOST_KEY_ALGORITHMS = 1;
	public final static int ENCRYPTION_CLIENT_TO_SERVER = 2;
	public final static int ENCRYPTION_SERVER_TO_CLIENT = 3;
	public final static int MAC_CLIENT_TO_SERVER = 4;
	public final static int MAC_SERVER_TO_CLIENT = 5;
	public final static int COMPRESSION_CLIENT_TO_SERVER = 6;
	public final static int COMPRESSION_SERVER_TO_CLIENT = 7;
	public final static int LANGUAGES_CLIENT_TO_SERVER = 8;
	public final static int LANGUAGES_SERVER_TO_CLIENT = 9;

	private final byte[ ] cookie;
	private final String[ ][ ] nameLists;
	private final boolean firstKexPacketFollows;

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		byte[ ] cookie = new byte[ 16 ];
		i.readFully( cookie );
		String[ ][ ] nameLists = new String[ 10 ][ ];
		for( int n = 0; n < nameLists.length; n++ )
		{
			nameLists[ n ] = i.readNameList( );
		}
		boolean follows = i.readBoolean( );
		// The reserved uint32 is read and dropped.
		i.readUint32( );
		return new SshMsgKexInit( cookie, nameLists, follows );
	}

	public SshMsgKexInit( byte[ ] cookie, String[ ][ ] nameLists, boolean firstKexPacketFollows )
	{
		super( TYPE );
		Preconditions.checkNotNull( cookie );
		// Exactly ten lists are required; a null array throws NullPointerException when its length
		// is read.
		Preconditions.checkArgument( nameLists.length == 10, null );
		this.cookie = cookie;
		this.nameLists = nameLists;
		this.firstKexPacketFollows = firstKexPacketFollows;
	}

	public String[ ] getNameList( int index )
	{
		// Returns the stored array itself; an index outside 0 to 9 throws.
		return nameLists[ index ];
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.write( cookie );
		for( int n = 0; n < nameLists.length; n++ )
		{
			o.writeNameList( nameLists[ n ] );
		}
		o.writeBoolean( firstKexPacketFollows );
		o.writeUint32( 0 );
	}
}
