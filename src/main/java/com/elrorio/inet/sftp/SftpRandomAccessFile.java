/*
 * Gives random-access reads and writes over a remote file through a handle from SftpClient.open.
 * Each read or write sends filePointer to the client as the offset and then advances it by the
 * bytes moved, so all position state lives in that one field. The methods that touch the handle or
 * pointer are synchronized on the instance. close clears the handle, after which reads and writes
 * fail with IOException. The static SftpPacket.unwrapEnabled flag changes how close and read
 * behave.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpRandomAccessFile implements JRandomAccessFile {

  protected final SftpClient client;
  protected byte[] handle;
  protected long filePointer;
  protected JFile file;
  private static String[] lookupStrings = {unscramble(""), unscramble("")};

  /**
   * Opens the path on the file's own file system, which must be an SftpClient or the cast fails,
   * with default attributes.
   */
  private static byte[] openHandle(SftpFile file, JFileOpenFlags flags, JAcl$Mask mask) throws SftpException {
    Preconditions.checkNotNull(file);
    Preconditions.checkNotNull(flags);
    Preconditions.checkNotNull(mask);
    SftpClient fileSystem = (SftpClient) file.getFileSystem();
    return fileSystem.open(file.getPath(), flags, mask,
                           new SftpFileAttributes());
  }

  public SftpRandomAccessFile(SftpFile file, JFileOpenFlags flags, JAcl$Mask mask) throws SftpException {
    // openHandle runs inside the this() argument list, so a failed open throws before any field is
    // set.
    this(openHandle(file, flags, mask), (SftpClient) file.getFileSystem());
    this.file = file;
  }

  protected SftpRandomAccessFile(byte handle[], SftpClient client) {
    // These defaults are overwritten below after the null checks; a null handle or client throws
    // first.
    this.handle = null;
    filePointer = 0L;
    file = null;
    Preconditions.checkNotNull(handle);
    Preconditions.checkNotNull(client);
    this.handle = handle;
    this.client = client;
  }

  public synchronized void close() throws IOException {
    try {
      // With unwrapEnabled false, a second close returns early; with the flag set, the handle is
      // cleared without calling client.close.
      if (!SftpPacket.unwrapEnabled) {
        if (handle == null)
          return;
        client.close(handle);
      }
      handle = null;
    }
    catch (SftpException sftpException) {
      // Only the message of the SftpException is carried into the IOException, so its cause is not
      // kept.
      throw new IOException(sftpException.getMessage());
    }
  }

  public synchronized long getFilePointer() {
    return filePointer;
  }

  public synchronized void setFilePointer(long filePointer) {
    // Rejects negative positions; no upper bound is checked.
    Preconditions.checkNotLess(filePointer, 0L, new StringBuffer().append(lookupStrings[1]).append(filePointer).toString());
    this.filePointer = filePointer;
  }

  public synchronized int read() throws IOException {
    byte buffer[] = new byte[1];
    int count = read(buffer);
    // Masking returns the byte as 0 to 255, so a byte of 0xFF gives 255 rather than -1, which
    // keeps -1 for end of data.
    if (!SftpPacket.unwrapEnabled) {
      if (count <= -1)
        return count;
      else
        return buffer[0] & 255;
    }
    return count;
  }

  public synchronized int read(byte buffer[]) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  public synchronized int read(byte buffer[], int offset, int length) throws IOException {
    ensureNotClosed();
    try {
      // Asks for length bytes at filePointer; a null result means end of file and returns -1
      // without moving the pointer.
      byte data[] = client.read(handle, filePointer, length);
      if (data == null)
        return -1;
      int count = length;
      // The server may send fewer bytes than asked: length 100 with 40 returned copies 40 and
      // advances the pointer by 40. With unwrapEnabled set, count stays at length.
      if (!SftpPacket.unwrapEnabled)
        count = count > data.length ? data.length : length;
      System.arraycopy(data, 0, buffer, offset, count);
      filePointer += count;
      return count;
    }
    catch (SftpException sftpException) {
      throw new IOException(sftpException.getMessage());
    }
  }

  public synchronized void write(int value) throws IOException {
    byte buffer[] = new byte[1];
    // Keeps only the low 8 bits, so 0x1FF writes 0xFF.
    buffer[0] = (byte) (value & 255);
    write(buffer);
  }

  public synchronized void write(byte buffer[]) throws IOException {
    write(buffer, 0, buffer.length);
  }

  public synchronized void write(byte buffer[], int offset, int length) throws IOException {
    ensureNotClosed();
    // Copies the slice into a new array so the client receives exactly length bytes, starting at
    // offset.
    byte data[] = new byte[length];
    System.arraycopy(buffer, offset, data, 0, data.length);
    try {
      client.write(handle, filePointer, data);
      // The pointer moves only after the client write returns without an exception.
      filePointer += length;
    }
    catch (SftpException sftpException) {
      throw new IOException(sftpException.getMessage());
    }
  }

  public JFile getFile() {
    return file;
  }

  protected void ensureNotClosed() throws IOException {
    // A null handle marks the file as closed.
    if (handle == null)
      throw new IOException(lookupStrings[0]);
    else
      return;
  }

  // XORs each character with a repeating five-value key
  private static String unscramble(String s) {
    char ac[] = s.toCharArray();
    for (int i = 0; i < ac.length; i++) {
      ac[i] = (char) (ac[i] ^
                      (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 82 : 40 : 80 : 63 : 14));
    }
    return new String(ac).intern();
  }

}
