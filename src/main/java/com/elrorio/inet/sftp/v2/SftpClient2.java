/*
 * Protocol-version-2 SFTP client that hands out SftpFile2 handles and sends rename requests. The
 * public constructor passes VERSION up, then runs setupReader and initProtocol in that order. The
 * protected constructor skips both so a subclass can pass its own version and run them itself. The
 * getFile overloads check their arguments and wrap the path in an SftpFile2 tied to this client.
 * rename builds an SshFxpRename packet and sends it through the inherited sendStatusRequest.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpClient2 extends SftpClient {

  public static final int VERSION = 2;

  /**
   * Static counter raised by the attribute-taking getFile whenever Preconditions.branchFlag is
   * set; SftpFile2.renameTo reads it to decide whether to flip that flag.
   */
  public static int branchCounter;

  /**
   * Message passed to checkArgument when a parent path is not an SftpFile2; it is set once by the
   * static block below.
   */
  private static String fileTypeMessage;

  // decodes the XOR-masked message
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 46;
          break;
        case 1:
          mask = 13;
          break;
        case 2:
          mask = 79;
          break;
        case 3:
          mask = 82;
          break;
        default:
          mask = 75;
          break;
      }
      // Each char is XORed with a mask picked by its index modulo 5, so index 7 falls in case 2
      // and uses 79.
      chars[i] = (char) (chars[i] ^ mask);
    }
    fileTypeMessage = new String(chars).intern();
  }

  public SftpClient2(Connection connection, SftpConfiguration configuration) throws IOException {
    super(VERSION, connection, configuration);
    setupReader();
    initProtocol();
  }

  /**
   * Leaves setupReader and initProtocol to the subclass constructor, as SftpClient3 does, so each
   * runs once with the subclass overrides in place.
   */
  protected SftpClient2(int version, Connection connection, SftpConfiguration configuration) throws IOException {
    super(version, connection, configuration);
  }

  public JFile getFile(String fileName) {
    Preconditions.checkNotNull(fileName);
    return new SftpFile2(fileName, this);
  }

  public JFile getFile(JFile path, String fileName) {
    Preconditions.checkNotNull(path);
    Preconditions.checkNotNull(fileName);
    // A parent from another JFile implementation is rejected here, because the SftpFile2
    // constructor needs an SftpFile2 parent.
    Preconditions.checkArgument(path instanceof SftpFile2, fileTypeMessage);
    return new SftpFile2((SftpFile2) path, fileName, this);
  }

  /**
   * Same checks as the two-argument overload, but attrs goes to the protected SftpFile2
   * constructor. The counter is read before the checks and stored back only when branchFlag is
   * true, so a failed check leaves branchCounter unchanged.
   */
  public JFile getFile(final JFile path, final String fileName, final SftpFileAttributes attrs) {
    int counter = branchCounter;
    Preconditions.checkNotNull(path);
    Preconditions.checkNotNull(fileName);
    Preconditions.checkArgument(path instanceof SftpFile2, fileTypeMessage);
    SftpFile2 file = new SftpFile2((SftpFile2) path, fileName, attrs, this);
    if (Preconditions.branchFlag) {
      counter++;
      branchCounter = counter;
    }
    return file;
  }

  /**
   * The outcome comes back through sendStatusRequest, and any failure reaches the caller as
   * SftpException.
   */
  public void rename(String oldPath, String newPath) throws SftpException {
    sendStatusRequest(new SshFxpRename(oldPath, newPath));
  }
}
