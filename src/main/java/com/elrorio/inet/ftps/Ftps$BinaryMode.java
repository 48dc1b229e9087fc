/*
 * Copies a transfer stream unchanged, one buffer at a time, with the buffer sized by the Ftps
 * block transfer size. Each block is written, flushed and reported as a progress event before the
 * next read. The loop ends at end of input or when the Ftps reports an interruption. The result
 * counts only the bytes written by this call, and I/O errors are rethrown as FtpException.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$BinaryMode
  extends Ftps$TransferMode
{
  private final Ftps ftps;
  
  public Ftps$BinaryMode(Ftps ftps)
  {
    super(ftps, 2);
    this.ftps = ftps;
  }
  
  public long transmit(InputStream in, OutputStream out, String fileName, int direction, long size, long offset)
    throws FtpException
  {
    // With a nonzero guard the loop exits after the first read without writing anything, so 0 is
    // returned.
    int guard = Ftps.guard;
    byte[] buffer = new byte[Ftps.getBlockTransferSizeOf(ftps)];
    long transferred = 0L;
    try
    {
      int read = in.read(buffer);
      while (read != -1)
      {
        // Interruption is checked after a read, so the block just read is dropped when the
        // transfer stops.
        boolean interrupted = ftps.interrupted();
        if (guard == 0)
        {
          if (interrupted) {
            break;
          }
          out.write(buffer, 0, read);
          out.flush();
          transferred += read;
          // The position reported includes offset: resuming at 1000 after 512 bytes reports 1512
          // of size.
          ftps.fireEvent(new FtpProgressEvent(ftps, fileName, fileName, direction, transferred + offset, size));
          read = in.read(buffer);
        }
        if (guard != 0) {
          break;
        }
      }
      return transferred;
    }
    catch (IOException e)
    {
      if ((e instanceof SSLHandshakeException)) {
        // a failed handshake on the data connection is a failed transfer, not an empty one
        throw new FtpException(e.getMessage(), e);
      }
      throw new FtpException(e.getMessage(), e);
    }
  }
}
