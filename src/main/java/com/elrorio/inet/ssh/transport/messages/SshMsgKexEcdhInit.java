package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/** class
 * The client's ephemeral public key Q_C of an elliptic curve key exchange (RFC 5656, RFC 8731).
 */
public class SshMsgKexEcdhInit extends Message {

	public final static int TYPE = 30;

	private final byte[ ] publicKey;

	public SshMsgKexEcdhInit( byte[ ] publicKey )
	{
		super( TYPE );
		Preconditions.checkNotNull( publicKey );
		this.publicKey = publicKey;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeString( publicKey );
	}
}
