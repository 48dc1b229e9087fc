/*
 * Models the SSH unimplemented reply, whose body is the sequence number of the packet being
 * rejected, carried as one uint32. The readers take that value from an InputStream through
 * SshUint32 or from an SshReader. The writers put it back after the base Message output, through
 * the matching SshUint32 or SshWriter call.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {
	
	/**
	 * Matches SSH_MSG_UNIMPLEMENTED in the SSH transport protocol.
	 */
	public final static int TYPE = 3;

	/**
	 * Kept in a long because an unsigned 32-bit value can exceed the int range: 4294967295 fits
	 * here but would read as -1 in an int.
	 */
	private final long messageNo;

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
				case 0: key = 125; break;
				case 1: key = 72; break;
				case 2: key = 81; break;
				case 3: key = 95; break;
				default: key = 39; break;
			}
			chars[ i ] = (char)( chars[ i ] ^ key );
		}
		return new String( chars ).intern( );
	}

	public static SshMsgUnimplemented readFrom( InputStream is ) throws IOException
	{
		Preconditions.checkNotNull( is );
		long messageNo = SshUint32.readLongFrom( is );
		return new SshMsgUnimplemented( messageNo );
	}

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		long messageNo = i.readUint32( );
		return new SshMsgUnimplemented( messageNo );
	}

	/**
	 * No range check is made, so a value outside 0 to 4294967295 is stored as given, and what
	 * happens to it on output rests with writeLongTo or writeUint32.
	 */
	public SshMsgUnimplemented( long messageNo )
	{
		super( TYPE );
		this.messageNo = messageNo;
	}

	public long getMessageNo( )
	{
		return messageNo;
	}

	public void writeTo( OutputStream os ) throws IOException
	{
		super.writeTo( os );
		SshUint32.writeLongTo( messageNo, os );
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeUint32( messageNo );
	}

	public String toString()
	{
		return TEXT_PREFIX + messageNo;
	}
}
