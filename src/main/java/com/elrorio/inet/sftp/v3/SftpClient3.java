/*
 * Protocol-version-3 client that adds readLink and symlink and its own reply checks on top of
 * SftpClient2. The public constructor passes VERSION, then runs setupReader and initProtocol.
 * setupReader adds to the parent's registrations by mapping SshFxpStatus.TYPE to a class loaded by
 * name and cached in packetClass. assertNoError and assertStatusOK treat SshFxpStatus2 as the
 * status reply type. Several branches read SftpFile3.branchCounter, and a nonzero value skips the
 * instanceof checks there.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpClient3 extends SftpClient2 {

  public static final int VERSION = 3;

  /**
   * Four decoded strings. Entries 0 and 1 are RequestException messages, entry 2 is the
   * checkArgument message for parents that are not SftpFile3, and entry 3 is the class name that
   * setupReader loads.
   */
  private static String[] messages;

  // decodes the XOR-masked messages
  static {
    String[] encoded = {"", "", "", ""};
    messages = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 5) {
          case 0:
            mask = 9;
            break;
          case 1:
            mask = 36;
            break;
          case 2:
            mask = 44;
            break;
          case 3:
            mask = 74;
            break;
          default:
            mask = 30;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      messages[n] = new String(chars).intern();
    }
  }

  public SftpClient3(Connection connection, SftpConfiguration configuration) throws IOException {
    super(VERSION, connection, configuration);
    setupReader();
    initProtocol();
  }

  protected SftpClient3(int version, Connection connection, SftpConfiguration configuration) throws IOException {
    super(version, connection, configuration);
  }

  /**
   * Cache for the class registered for status replies. It is filled on the first setupReader call
   * that loads it and reused by later calls.
   */
  static Class packetClass;

  /**
   * The parent's registrations run first, then this one for SshFxpStatus.TYPE. When
   * SftpFile3.branchCounter is zero, the class is loaded once through classForName and kept in
   * packetClass. When it is nonzero, whatever packetClass already holds is registered.
   */
  protected void setupReader() {
    super.setupReader();
    Class clazz = packetClass;
    if (SftpFile3.branchCounter == 0) {
      if (clazz == null) {
        packetClass = clazz = classForName(messages[3]);
      } else {
        clazz = packetClass;
      }
    }
    registerPacket(SshFxpStatus.TYPE, clazz);
  }

  public JFile getFile(String fileName) {
    Preconditions.checkNotNull(fileName);
    return new SftpFile3(fileName, this);
  }

  public JFile getFile(JFile path, String fileName) {
    Preconditions.checkNotNull(path);
    Preconditions.checkNotNull(fileName);
    Preconditions.checkArgument(path instanceof SftpFile3, messages[2]);
    return new SftpFile3((SftpFile3) path, fileName, this);
  }

  /**
   * Same checks as SftpClient2's version, but it builds an SftpFile3 and raises
   * SftpFile3.branchCounter when branchFlag is set.
   */
  public JFile getFile(JFile path, String fileName, SftpFileAttributes attrs) {
    int counter = SftpFile3.branchCounter;
    Preconditions.checkNotNull(path);
    Preconditions.checkNotNull(fileName);
    Preconditions.checkArgument(path instanceof SftpFile3, messages[2]);
    SftpFile3 file = new SftpFile3((SftpFile3) path, fileName, attrs, this);
    if (Preconditions.branchFlag) {
      counter++;
      SftpFile3.branchCounter = counter;
    }
    return file;
  }

  /**
   * Sends SshFxpReadlink, and assertNoError first turns an SshFxpStatus2 reply into an exception.
   * For an SshFxpName reply, it returns the first name decoded with getCharset. A reply of another
   * type throws with messages[1], and an empty name list throws with messages[0]. When
   * SftpFile3.branchCounter is nonzero, both checks are skipped and branchFlag is toggled before
   * returning.
   */
  public String readLink(String path) throws SftpException {
    int counter = SftpFile3.branchCounter;
    SshFxpReadlink readlink = new SshFxpReadlink(path);
    SftpPacket reply = sendRequest(readlink);
    assertNoError(readlink, reply);
    if (counter != 0 || reply instanceof SshFxpName) {
      SshFxpName nameList = (SshFxpName) reply;
      SftpName[] names = nameList.getNames();
      if (counter != 0 || names.length != 0) {
        String fileName = names[0].getFileName(getCharset());
        if (counter != 0) {
          Preconditions.branchFlag = !Preconditions.branchFlag;
        }
        return fileName;
      } else {
        throw new RequestException(messages[0], readlink, reply);
      }
    } else {
      throw new RequestException(messages[1], readlink, reply);
    }
  }

  public void symlink(String orgPath, String newPath) throws SftpException {
    sendStatusRequest(new SshFxpSymlink(orgPath, newPath));
  }

  /**
   * Any SshFxpStatus2 reply, whatever its code, is thrown as a RequestException with the status's
   * message. Other replies pass, which suits requests like readlink that expect data rather than a
   * status.
   */
  protected void assertNoError(SftpPacket request, SftpPacket reply) throws RequestException {
    if (SftpFile3.branchCounter != 0 || reply instanceof SshFxpStatus2) {
      SshFxpStatus2 status = (SshFxpStatus2) reply;
      throw new RequestException(status.getMessage(), request, reply);
    }
  }

  /**
   * Requires a status reply with code SSH_FX_OK. A status with another code throws with its own
   * message, and a reply of any other type throws with messages[1].
   */
  protected void assertStatusOK(SftpPacket request, SftpPacket reply) throws RequestException {
    if (SftpFile3.branchCounter != 0 || reply instanceof SshFxpStatus2) {
      SshFxpStatus2 status = (SshFxpStatus2) reply;
      if (status.getCode() != SSH_FX_OK)
        throw new RequestException(status.getMessage(), request, reply);
    } else {
      throw new RequestException(messages[1], request, reply);
    }
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError so callers such as setupReader need no
   * checked handling. Only the message of the original exception is kept.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfex) {
      throw new NoClassDefFoundError(cnfex.getMessage());
    }
  }
}
