/*
 * Tracks the ports a client has asked the server to forward and routes incoming channel-open
 * messages to the matching RemotePort. handle reads a port number from the message data, looks it
 * up in the shared list and passes the message to that port. getPortFor reuses an open entry for a
 * port, or creates and registers a new one.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PortHandler
  implements ChannelRequestHandler
{
  public static final String CHANNEL_TYPE;
  /**
   * A synchronized list of RemotePort. Iterating it must hold its lock, as findPort does.
   */
  private final List ports = Collections.synchronizedList(new ArrayList());
  private static String missingPortMessage;
  
  static
  {
    missingPortMessage = decode("");
    CHANNEL_TYPE = decode("");
  }
  
  // Decodes an XOR-masked string constant.
  private static String decode(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    for (int i = 0; i < arrayOfChar.length; i++)
    {
      int j;
      switch (i % 5)
      {
      case 0: 
        j = 17;
        break;
      case 1: 
        j = 2;
        break;
      case 2: 
        j = 41;
        break;
      case 3: 
        j = 126;
        break;
      default: 
        j = 46;
      }
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ j));
    }
    return new String(arrayOfChar).intern();
  }
  
  public Message handle(SshMsgChannelOpen message, Connection connection)
  {
    try
    {
      // Any failure here falls through to the failure reply below, including an unregistered port
      // or a read error. If the port's handle returns null, this method returns null too.
      return findPort(parsePort(message)).handle(message);
    }
    catch (Exception e)
    {
      connection.logger.logException(e);
    }
    return new SshMsgChannelOpenFailure(message.getSenderChannel(), 1L, "", "");
  }
  
  private int parsePort(SshMsgChannelOpen message)
    throws IOException
  {
    ByteArrayInputStream data = new ByteArrayInputStream(message.getData());
    // Skips one string field, so the next uint32 in the data is the port.
    SshString.readValue(data);
    return SshUint32.readIntFrom(data);
  }
  
  private RemotePort findPort(int port)
    throws ConnectionException
  {
    synchronized (this.ports)
    {
      Iterator iterator = this.ports.iterator();
      while (iterator.hasNext())
      {
        RemotePort remotePort = (RemotePort)iterator.next();
        if (port == remotePort.getPort()) {
          return remotePort;
        }
      }
    }
    // Throws rather than returning null. getPortFor relies on this exception to mean the port is
    // not registered.
    throw new ConnectionException(new StringBuffer().append(missingPortMessage).append(port).toString());
  }
  
  /**
   * Synchronized on the handler so two callers cannot both miss the lookup and create two entries
   * for one port. A port requested as 0 gets the server's assigned number in the RemotePort
   * constructor. A later request for 0 then finds no match and opens another forward.
   */
  public synchronized RemotePort getPortFor(InetAddress address, int port, Connection connection)
    throws IOException, ConnectionException
  {
    RemotePort remotePort;
    try
    {
      remotePort = findPort(port);
    }
    catch (ConnectionException e)
    {
      remotePort = null;
    }
    // Closed ports stay in the list until this point, because RemotePort.close does not remove
    // itself.
    if (remotePort != null && remotePort.isClosed())
    {
      // a closed port is opened anew
      removePort(remotePort);
      remotePort = null;
    }
    if (remotePort == null)
    {
      remotePort = new RemotePort(address, port, connection);
      addPort(remotePort);
    }
    return remotePort;
  }
  
  private void addPort(RemotePort remotePort)
  {
    Preconditions.checkNotNull(remotePort);
    this.ports.add(remotePort);
  }
  
  public void removePort(RemotePort remotePort)
  {
    Preconditions.checkNotNull(remotePort);
    this.ports.remove(remotePort);
  }
}
