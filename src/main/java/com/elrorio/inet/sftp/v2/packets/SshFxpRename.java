/*
 * Rename request packet of type 18, carrying a request id and the old and new paths as SSH strings
 * in a given charset. readFrom reads a uint32 id and then the two strings, and builds a packet
 * with that id. writeTo writes what SftpPacket.writeTo emits, then the old path and the new path,
 * in the order readFrom reads them. accept hands the packet to a dispatcher that must be a
 * PacketDispatcher2. readFrom and toString both touch the static branchCounter and
 * Preconditions.branchFlag.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket implements Dispatchable {

  public static final int TYPE = 18;

  private final String oldPath;
  private final String newPath;

  public static int branchCounter;

  /**
   * Three labels that toString appends in the order 2, 0, 1.
   */
  private static String[] labels;

  // decodes the XOR-masked labels
  static {
    String[] encoded = {"", "", ""};
    labels = new String[encoded.length];
    // Each encoded entry is decoded on its own, and the five-mask cycle restarts at index 0 for
    // every entry.
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 5) {
          case 0:
            mask = 11;
            break;
          case 1:
            mask = 36;
            break;
          case 2:
            mask = 118;
            break;
          case 3:
            mask = 69;
            break;
          default:
            mask = 33;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      labels[n] = new String(chars).intern();
    }
  }

  /**
   * Field order must match writeTo: id first, then old path, then new path. The id is read as a
   * long, so values up to 2^32-1 stay non-negative. branchCounter is raised only when branchFlag
   * is set.
   */
  public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
    int counter = branchCounter;
    long requestId = SshUint32.readLongFrom(in);
    String oldName = SshString.readValue(in, charset);
    String newName = SshString.readValue(in, charset);
    SftpPacket packet = new SshFxpRename(oldName, newName);
    packet.setId(requestId);
    if (Preconditions.branchFlag) {
      counter++;
      branchCounter = counter;
    }
    return packet;
  }

  /**
   * Null paths are rejected here, so writeTo, toString and the getters never see null.
   */
  public SshFxpRename(String oldPath, String newPath) {
    super(TYPE);
    Preconditions.checkNotNull(oldPath);
    Preconditions.checkNotNull(newPath);
    this.oldPath = oldPath;
    this.newPath = newPath;
  }

  public String getOldPath() {
    return oldPath;
  }

  public String getNewPath() {
    return newPath;
  }

  public void writeTo(OutputStream out, String charset) throws IOException {
    super.writeTo(out, charset);
    SshString.writeValue(oldPath, charset, out);
    SshString.writeValue(newPath, charset, out);
  }

  /**
   * After the null check, a dispatcher that is not a PacketDispatcher2 fails on the cast with
   * ClassCastException.
   */
  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Preconditions.checkNotNull(dispatcher);
    return ((PacketDispatcher2) dispatcher).onSshFxpRename(this);
  }

  /**
   * Output is label 2, then label 0 with the old path, then label 1 with the new path.
   * Preconditions.branchFlag is toggled when branchCounter was nonzero at entry.
   */
  public String toString() {
    int counter = branchCounter;
    StringBuffer sb = new StringBuffer();
    sb.append(labels[2]);
    sb.append(labels[0]).append(oldPath);
    sb.append(labels[1]).append(newPath);
    String text = sb.toString();
    if (counter != 0) {
      Preconditions.branchFlag = !Preconditions.branchFlag;
    }
    return text;
  }
}
