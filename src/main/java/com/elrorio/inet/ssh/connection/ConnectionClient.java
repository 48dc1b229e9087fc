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
  
  public ConnectionClient(Transport paramTransport, ConnectionConfiguration paramConnectionConfiguration)
  {
    super(paramTransport, paramConnectionConfiguration);
    this.dispatcher = new Connection.Dispatcher(this);
    addChannelHandler(strings[0], this.handler);
    start();
  }
  
  public SessionClient openSession(long paramLong, int paramInt)
    throws IOException, ConnectionException
  {
    return SessionClient.create(paramLong, paramInt, this);
  }
  
  public RemotePort openRemotePort(InetAddress paramInetAddress, int paramInt)
    throws IOException, ConnectionException
  {
    Preconditions.checkNotNull(paramInetAddress);
    Preconditions.checkAtLeast(paramInt, 0L, new StringBuffer().append(strings[1]).append(paramInt).toString());
    return this.handler.getPortFor(paramInetAddress, paramInt, this);
  }
  
  public Channel openRemoteConnection(int paramInt1, int paramInt2, ConnectionParameters paramConnectionParameters1, ConnectionParameters paramConnectionParameters2)
    throws IOException, ConnectionException
  {
    Preconditions.checkNotNull(paramConnectionParameters1);
    return TcpChannel.createDirect(paramInt1, paramInt2, paramConnectionParameters1, paramConnectionParameters2, this);
  }
  
  public Channel openRemoteConnection(int paramInt1, int paramInt2, ConnectionParameters paramConnectionParameters)
    throws IOException, ConnectionException
  {
    String str = InetAddress.getLocalHost().getHostAddress();
    return openRemoteConnection(paramInt1, paramInt2, paramConnectionParameters, new ConnectionParameters(str, 0));
  }
  
  public ProtocolVersion getServerVersion()
  {
    return this.transport.getServerVersion();
  }
}
