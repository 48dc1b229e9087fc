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
  
  public Message handle(SshMsgChannelOpen paramSshMsgChannelOpen, Connection paramConnection)
  {
    try
    {
      return findPort(parsePort(paramSshMsgChannelOpen)).handle(paramSshMsgChannelOpen);
    }
    catch (Exception localException)
    {
      paramConnection.logger.logException(localException);
    }
    return new SshMsgChannelOpenFailure(paramSshMsgChannelOpen.getSenderChannel(), 1L, "", "");
  }
  
  private int parsePort(SshMsgChannelOpen paramSshMsgChannelOpen)
    throws IOException
  {
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramSshMsgChannelOpen.getData());
    SshString.readValue(localByteArrayInputStream);
    return SshUint32.readIntFrom(localByteArrayInputStream);
  }
  
  private RemotePort findPort(int paramInt)
    throws ConnectionException
  {
    synchronized (this.ports)
    {
      Iterator localIterator = this.ports.iterator();
      while (localIterator.hasNext())
      {
        RemotePort localRemotePort = (RemotePort)localIterator.next();
        if (paramInt == localRemotePort.getPort()) {
          return localRemotePort;
        }
      }
    }
    throw new ConnectionException(new StringBuffer().append(missingPortMessage).append(paramInt).toString());
  }
  
  public synchronized RemotePort getPortFor(InetAddress paramInetAddress, int paramInt, Connection paramConnection)
    throws IOException, ConnectionException
  {
    RemotePort localRemotePort;
    try
    {
      localRemotePort = findPort(paramInt);
    }
    catch (ConnectionException localConnectionException)
    {
      localRemotePort = null;
    }
    if (localRemotePort != null && localRemotePort.isClosed())
    {
      // a closed port is opened anew
      removePort(localRemotePort);
      localRemotePort = null;
    }
    if (localRemotePort == null)
    {
      localRemotePort = new RemotePort(paramInetAddress, paramInt, paramConnection);
      addPort(localRemotePort);
    }
    return localRemotePort;
  }
  
  private void addPort(RemotePort paramRemotePort)
  {
    Preconditions.checkNotNull(paramRemotePort);
    this.ports.add(paramRemotePort);
  }
  
  public void removePort(RemotePort paramRemotePort)
  {
    Preconditions.checkNotNull(paramRemotePort);
    this.ports.remove(paramRemotePort);
  }
}
