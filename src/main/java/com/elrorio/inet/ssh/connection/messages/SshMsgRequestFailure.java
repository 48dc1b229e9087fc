/*
 * Refuses a global request; it has no fields, so readFrom reads nothing beyond the type.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

/** class
 * A global request was refused.
 */
public class SshMsgRequestFailure extends Message {

	public final static int TYPE = 82;

	public static Message readFrom( SshReader i )
	{
		return new SshMsgRequestFailure( );
	}

	public SshMsgRequestFailure( )
	{
		super( TYPE );
	}
}
