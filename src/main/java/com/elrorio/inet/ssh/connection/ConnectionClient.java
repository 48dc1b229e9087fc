/*
 * Client side of an SSH connection layer. The constructor wires up a dispatcher and a PortHandler
 * for incoming channel opens, then starts the connection. The public methods open sessions, remote
 * port forwards and direct TCP channels over that connection. Remote port requests go through the
 * shared handler, so repeated requests for one port reuse a RemotePort while it stays open.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient
  extends Connection
{
  /**
   * One handler per client. It holds the forwarded ports that incoming channel opens are matched
   * against.
   */
  protected final PortHandler handler = new PortHandler();
  private static String[] strings;
  
  static
  {
    String[] arrayOfString = new String[2];
    arrayOfString[0] = decode("");
    arrayOfString[1] = decode("");
    strings = arrayOfString;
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
        j = 81;
        break;
      case 1: 
        j = 30;
        break;
      case 2: 
        j = 67;
        break;
      case 3: 
        j = 10;
        break;
      default: 
        j = 88;
      }
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ j));
    }
    return new String(arrayOfChar).intern();
  }
  
  public ConnectionClient(Transport transport, ConnectionConfiguration configuration)
  {
    super(transport, configuration);
    // The dispatcher is assigned and the handler registered before start() runs, so both exist
    // when the connection begins working.
    this.dispatcher = new Connection.Dispatcher(this);
    addChannelHandler(strings[0], this.handler);
    start();
  }
  
  public SessionClient openSession(long windowSize, int packetSize)
    throws IOException, ConnectionException
  {
    return SessionClient.create(windowSize, packetSize, this);
  }
  
  public RemotePort openRemotePort(InetAddress address, int port)
    throws IOException, ConnectionException
  {
    Preconditions.checkNotNull(address);
    // Port 0 passes this check and asks the server to choose a port. A negative port fails with a
    // message built from strings[1] and the port.
    Preconditions.checkAtLeast(port, 0L, new StringBuffer().append(strings[1]).append(port).toString());
    return this.handler.getPortFor(address, port, this);
  }
  
  public Channel openRemoteConnection(int windowSize, int packetSize, ConnectionParameters remote, ConnectionParameters originator)
    throws IOException, ConnectionException
  {
    Preconditions.checkNotNull(remote);
    return TcpChannel.createDirect(windowSize, packetSize, remote, originator, this);
  }
  
  public Channel openRemoteConnection(int windowSize, int packetSize, ConnectionParameters remote)
    throws IOException, ConnectionException
  {
    // The originator defaults to this host's address with port 0. getLocalHost may throw
    // UnknownHostException, which is an IOException.
    return openRemoteConnection(windowSize, packetSize, remote, new ConnectionParameters(InetAddress.getLocalHost().getHostAddress(), 0));
  }
  
  public ProtocolVersion getServerVersion()
  {
    return this.transport.getServerVersion();
  }
}
