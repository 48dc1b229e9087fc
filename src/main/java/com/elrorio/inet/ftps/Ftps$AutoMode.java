/*
 * Chooses a transfer mode for each file. It resolves the file name to a MIME content type and
 * compares the primary type with a decoded type string. A match delegates the transfer to a new
 * text mode and anything else to a new binary mode. The byte count returned is the delegate's.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

class Ftps$AutoMode
  extends Ftps$TransferMode
{
  /**
   * Decoded at class load and compared with the resolved primary type in isTextType.
   */
  private static String textModePrimaryType;
  private final Ftps ftps;

  // String is stored XOR-encoded and decoded once on class load
  static
  {
    char[] chars = "".toCharArray();
    for (int pos = 0; pos < chars.length; pos++)
    {
      int key;
      switch (pos % 5)
      {
      case 0:
        key = 18;
        break;
      case 1:
        key = 1;
        break;
      case 2:
        key = 19;
        break;
      case 3:
        key = 40;
        break;
      default:
        key = 5;
        break;
      }
      chars[pos] = (char)(chars[pos] ^ key);
    }
    textModePrimaryType = new String(chars).intern();
  }
  
  public Ftps$AutoMode(Ftps ftps)
  {
    // Mode code 0; the delegates it creates carry 1 (text) and 2 (binary).
    super(ftps, 0);
    this.ftps = ftps;
  }
  
  public long transmit(InputStream in, OutputStream out, String fileName, int direction, long size, long offset)
    throws FtpException
  {
    // A new delegate is built on every call, so each file name gets its own decision.
    Ftps$TransferMode mode = chooseMode(fileName);
    return mode.transmit(in, out, fileName, direction, size, offset);
  }
  
  private Ftps$TransferMode chooseMode(String fileName)
  {
    return isTextType(fileName) ? new Ftps$TextMode(ftps) : new Ftps$BinaryMode(ftps);
  }
  
  private boolean isTextType(String fileName)
  {
    // A new map is built on each call; names it does not recognise get the map's default content
    // type.
    MimetypesFileTypeMap resolver = new MimetypesFileTypeMap();
    String contentType = resolver.getContentType(fileName);
    try
    {
      MimeType type = new MimeType(contentType);
      return type.getPrimaryType().equals(textModePrimaryType);
    }
    catch (MimeTypeParseException e) {}
    // Reached when the content type cannot be parsed, which selects binary mode.
    return false;
  }
}
