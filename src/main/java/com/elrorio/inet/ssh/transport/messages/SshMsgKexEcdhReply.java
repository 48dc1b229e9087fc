/*
 * Holds the server's key exchange reply: host key blob, ephemeral public key and signature blob.
 * Each is read as raw string bytes in that order and kept unparsed for TransportClient to check.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * The server's host key K_S, ephemeral public key Q_S and signature of the exchange hash.
 */
public class SshMsgKexEcdhReply extends Message {

	public final static int TYPE = 31;

	private final byte[ ] hostKey;
	private final byte[ ] publicKey;
	private final byte[ ] signature;

	public static Message readFrom( SshReader i ) throws IOException
	{
		Preconditions.checkNotNull( i );
		return new SshMsgKexEcdhReply( i.readStringAsByteArray( ), i.readStringAsByteArray( ), i.readStringAsByteArray( ) );
	}

	/**
	 * There are no null checks; the arrays are stored and returned without copying.
	 */
	public SshMsgKexEcdhReply( byte[ ] hostKey, byte[ ] publicKey, byte[ ] signature )
	{
		super( TYPE );
		this.hostKey = hostKey;
		this.publicKey = publicKey;
		this.signature = signature;
	}

	public byte[ ] getHostKey( )
	{
		return hostKey;
	}

	public byte[ ] getPublicKey( )
	{
		return publicKey;
	}

	public byte[ ] getSignature( )
	{
		return signature;
	}
}
