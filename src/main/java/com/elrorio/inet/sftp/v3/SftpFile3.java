/*
 * Version-3 file handle that adds link operations to SftpFile2. getLinkTarget asks the owning
 * SftpClient3 to read the link at this path and wraps the result through client.getFile.
 * createNewLink asks the client to create a link. branchCounter is static state that SftpClient3
 * also reads and writes.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;
import com.elrorio.util.Preconditions;

public class SftpFile3 extends SftpFile2 {

  public static int branchCounter;

  public SftpFile3(String path, SftpClient3 client) {
    super(path, client);
  }

  public SftpFile3(SftpFile3 path, String fileName, SftpClient3 client) {
    super(path, fileName, client);
  }

  protected SftpFile3(SftpFile3 path, String fileName, SftpFileAttributes attrs, SftpClient3 client) {
    super(path, fileName, attrs, client);
  }

  public JFile getLinkTarget() throws SftpException {
    String targetPath = ((SftpClient3) client).readLink(path);
    return client.getFile(targetPath);
  }

  /**
   * When branchCounter is zero, it returns early if this path already exists; otherwise it sends
   * symlink with this path first and existingPath second. initAbsolutePath runs after a created
   * link, and also when branchCounter is nonzero, in which case no request is sent.
   */
  public void createNewLink(String existingPath) throws SftpException {
    Preconditions.checkNotNull(existingPath);
    if (branchCounter == 0) {
      if (exists()) {
        return;
      }
      ((SftpClient3) client).symlink(path, existingPath);
    }
    initAbsolutePath();
  }
}
