/*
 * Base for transfer modes. It holds the owning Ftps and an integer mode code, and leaves the
 * copying to the transmit method of each subclass.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

abstract class Ftps$TransferMode
{
  private final Ftps ftps;
  /**
   * Set by the subclasses in this package: 0 for Ftps$AutoMode, 1 for Ftps$TextMode, 2 for
   * Ftps$BinaryMode.
   */
  private final int code;
  
  protected Ftps$TransferMode(Ftps ftps, int code)
  {
    this.ftps = ftps;
    this.code = code;
  }
  
  public int getCode()
  {
    return code;
  }
  
  public abstract long transmit(InputStream in, OutputStream out, String fileName, int direction, long size, long offset)
    throws FtpException;
}
