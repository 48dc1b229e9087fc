/*
 * Represents one server-side port forward. The constructor sends a global request carrying the
 * host address and port, then checks the reply. Incoming channel opens for the port reach handle,
 * which wakes threads blocked in accept. close marks the port closed, wakes those waiters and
 * sends a cancel request without waiting for a reply.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemotePort
{
  public static final String OPEN_REQUEST;
  public static final String CLOSE_REQUEST;
  public static final String ANY_HOST;
  public static final int ANY_PORT = 0;
  private final InetAddress address;
  /**
   * Not final, because verifyPort may replace 0 with the server's assigned port.
   */
  private int port = 0;
  private final Connection connection;
  private final List channels = Collections.synchronizedList(new ArrayList());
  /**
   * Volatile, so accept's loop and isClosed see a close made on another thread.
   */
  private volatile boolean closed = false;
  private static String[] strings;
  
  static
  {
    String[] arrayOfString = new String[3];
    CLOSE_REQUEST = decode("");
    OPEN_REQUEST = decode("");
    ANY_HOST = decode("");
    arrayOfString[0] = decode("");
    arrayOfString[1] = decode("");
    arrayOfString[2] = decode("");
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
        j = 46;
        break;
      case 1: 
        j = 58;
        break;
      case 2: 
        j = 37;
        break;
      case 3: 
        j = 21;
        break;
      default: 
        j = 60;
      }
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ j));
    }
    return new String(arrayOfChar).intern();
  }
  
  public RemotePort(InetAddress address, int port, Connection connection)
    throws IOException, ConnectionException
  {
    Preconditions.checkNotNull(address);
    Preconditions.checkNotNull(connection);
    this.address = address;
    this.port = port;
    this.connection = connection;
    // want-reply is true, so this blocks for the server's answer, whose data verifyPort then
    // parses.
    verifyPort(this.connection.globalRequest(OPEN_REQUEST, true, encodeAddress()));
  }
  
  private byte[] encodeAddress()
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The address is sent as its textual host address, encoded with the charset named by
    // strings[0], followed by the port as a uint32.
    SshString.writeValue(this.address.getHostAddress().getBytes(strings[0]), out);
    SshUint32.writeIntTo(this.port, out);
    return out.toByteArray();
  }
  
  // Takes the server-assigned port when any port was requested, else checks it matches.
  private void verifyPort(SshMsgRequestSuccess reply)
    throws IOException, ConnectionException
  {
    int assignedPort = SshUint32.readIntFrom(new ByteArrayInputStream(reply.getData()));
    // For example, requesting 0 with a reply of 5000 sets the port to 5000. Requesting 8080 with a
    // reply of 8081 throws.
    if (this.port == ANY_PORT)
    {
      this.port = assignedPort;
      return;
    }
    if (this.port != assignedPort) {
      throw new ConnectionException(new StringBuffer().append(strings[1]).append(this.port).toString());
    }
  }
  
  public InetAddress getAddress()
  {
    return this.address;
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public synchronized Channel accept()
    throws IOException
  {
    // The loop guards against spurious wakeups. Both handle and close call notifyAll on this
    // monitor.
    while ((this.channels.isEmpty()) && (!isClosed())) {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag before turning the interruption into an IOException subtype.
        Thread.currentThread().interrupt();
        throw new InterruptedIOException();
      }
    }
    // A closed port throws here even if channels are still queued.
    if (isClosed()) {
      throw new IOException(strings[2]);
    }
    return (Channel)this.channels.remove(0);
  }
  
  public synchronized Message handle(SshMsgChannelOpen message)
  {
    notifyAll();
    return null;
  }
  
  public void close()
  {
    if (isClosed()) {
      return;
    }
    // Set before notifyAll, so woken accept callers see the port as closed and leave their loop.
    this.closed = true;
    synchronized (this)
    {
      notifyAll();
    }
    try
    {
      // want-reply is false here. Failures sending the cancel request are ignored, so close never
      // throws.
      this.connection.globalRequest(CLOSE_REQUEST, false, encodeAddress());
    }
    catch (Exception e) {}
  }
  
  public boolean isClosed()
  {
    return this.closed;
  }
}
