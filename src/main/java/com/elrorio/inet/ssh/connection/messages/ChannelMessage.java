package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/** class
 * A message to an open channel: its type, then the recipient channel, then what the subclass writes.
 */
public abstract class ChannelMessage extends Message {

	protected final int recipientChannel;

	protected ChannelMessage( int type, int recipientChannel )
	{
		super( type );
		this.recipientChannel = recipientChannel;
	}

	public int getRecipientChannel( )
	{
		return recipientChannel;
	}

	public void writeTo( SshWriter o ) throws IOException
	{
		super.writeTo( o );
		o.writeInt( recipientChannel );
	}
}
