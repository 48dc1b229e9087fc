/*
 * File handle for protocol version 2 whose one added operation is renameTo. renameTo delegates the
 * rename to the owning SftpClient2 and then updates the inherited path field. The constructors
 * only forward to SftpFile; the attribute-taking one is protected and is reached through
 * SftpClient2.getFile.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Preconditions;

public class SftpFile2 extends SftpFile {

  /**
   * Message for the checkArgument in renameTo; it is set once by the static block below.
   */
  private static String fileTypeMessage;

  // decodes the XOR-masked message
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 72;
          break;
        case 1:
          mask = 48;
          break;
        case 2:
          mask = 57;
          break;
        case 3:
          mask = 104;
          break;
        default:
          mask = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    fileTypeMessage = new String(chars).intern();
  }

  public SftpFile2(String path, SftpClient2 client) {
    super(path, client);
  }

  public SftpFile2(SftpFile2 path, String fileName, SftpClient2 client) {
    super(path, fileName, client);
  }

  protected SftpFile2(SftpFile2 path, String fileName, SftpFileAttributes attrs, SftpClient2 client) {
    super(path, fileName, attrs, client);
  }

  /**
   * The target must be an SftpFile, and its getPath string becomes the new remote path. this.path
   * changes only after rename returns, so an SftpException leaves the handle on the old path. When
   * SftpClient2.branchCounter was nonzero at entry, Preconditions.branchFlag is toggled on the way
   * out.
   */
  public void renameTo(JFile newPathName) throws SftpException {
    int counter = SftpClient2.branchCounter;
    Preconditions.checkNotNull(newPathName);
    Preconditions.checkArgument(newPathName instanceof SftpFile, fileTypeMessage);
    String newPath = newPathName.getPath();
    ((SftpClient2) client).rename(this.path, newPath);
    this.path = newPath;
    if (counter != 0) {
      Preconditions.branchFlag = !Preconditions.branchFlag;
    }
  }
}
