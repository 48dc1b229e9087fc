/*
 * Copies a transfer stream byte by byte while replacing one byte sequence with another and
 * re-encoding the other bytes. One sequence comes from a system property named by a decoded key
 * and the other from a decoded constant; the direction decides which is searched for. Bytes
 * outside a match are converted between the disk and wire encodings. Output is buffered and, each
 * time the count reaches a block-size threshold, written, flushed and reported. A final write,
 * flush and event follow the loop.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$TextMode
  extends Ftps$TransferMode
{
  private final Ftps ftps;
  private static String[] strings;

  // Strings are stored XOR-encoded and decoded once on class load
  static
  {
    String[] encoded = { "", "" };
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++)
      {
        int key;
        switch (pos % 5)
        {
        case 0:
          key = 8;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 20;
          break;
        }
        chars[pos] = (char)(chars[pos] ^ key);
      }
      strings[index] = new String(chars).intern();
    }
  }
  
  public Ftps$TextMode(Ftps ftps)
  {
    super(ftps, 1);
    this.ftps = ftps;
  }
  
  public long transmit(InputStream in, OutputStream out, String fileName, int direction, long size, long offset)
    throws FtpException
  {
    int guard = Ftps.guard;
    try
    {
      // Looked up on every call, so a change to the property affects the next transfer.
      String propertyValue = System.getProperties().getProperty(strings[1]);
      long transferred = 0L;
      byte[] search;
      byte[] replacement;
      // The direction decides which sequence is searched for and which replaces it
      if (direction == 0)
      {
        // For direction 0 the property's bytes are searched for and the decoded constant replaces
        // them; any other direction swaps the roles.
        search = propertyValue.getBytes();
        replacement = strings[0].getBytes();
      }
      else
      {
        search = strings[0].getBytes();
        replacement = propertyValue.getBytes();
      }
      // Bytes of search matched so far; a full match resets it to 0, so it stays below
      // search.length.
      int matched = 0;
      // With a block size of 4096 and a start of 0, the buffer is first written once the count
      // reaches 4096.
      long nextReport = transferred + Ftps.getBlockTransferSizeOf(ftps);
      ByteArrayOutputStream pending = new ByteArrayOutputStream();
      int read;
      while ((read = in.read()) != -1)
      {
        // An interruption ends the loop, but the bytes still pending are written by the final step
        // after it.
        boolean interrupted = Ftps.getInterruptedOf(ftps);
        // With a nonzero guard there is no conversion: one byte is buffered per input byte until
        // the threshold, then the buffer is written and the loop ends without the final step.
        if (guard != 0)
        {
          pending.write(interrupted ? 1 : 0);
          transferred += 1L;
          if (transferred < nextReport) {
            continue;
          }
          out.write(pending.toByteArray());
          out.flush();
          break;
        }
        if (interrupted) {
          break;
        }
        // A matching byte only advances the match; nothing is written until the sequence completes
        // or breaks.
        if (read == search[matched])
        {
          matched++;
          if (matched == search.length)
          {
            pending.write(replacement);
            // The count tracks bytes written, so with a 2-byte search and a 1-byte replacement
            // each match adds 1.
            transferred += replacement.length;
            matched = 0;
          }
        }
        else if (matched > 0)
        {
          // A broken partial match is written back as read, followed by the current byte unconverted
          pending.write(search, 0, matched);
          transferred += matched;
          matched = 0;
          pending.write(read);
          transferred += 1L;
        }
        else
        {
          if (direction == 0) {
            // Only bytes outside any match are re-encoded: disk to wire for direction 0, wire to
            // disk otherwise.
            read = Ftps.convertByteEncodingOf(read, ftps.getDiskEncoding(), ftps.getWireEncoding());
          } else {
            read = Ftps.convertByteEncodingOf(read, ftps.getWireEncoding(), ftps.getDiskEncoding());
          }
          pending.write(read);
          transferred += 1L;
        }
        // Below the threshold the byte stays buffered; at or past it the buffer is written,
        // flushed and cleared.
        if (transferred < nextReport) {
          continue;
        }
        out.write(pending.toByteArray());
        out.flush();
        pending.reset();
        // This periodic event is skipped when nothing listens; the final event after the loop is
        // fired either way.
        if (ftps.hasListeners()) {
          ftps.fireEvent(new FtpProgressEvent(this, fileName, fileName, direction, transferred + offset, size));
        }
        // The next threshold is measured from the current count, so any overshoot from a
        // replacement does not shorten the following block.
        nextReport = transferred + Ftps.getBlockTransferSizeOf(ftps);
      }
      if (guard == 0)
      {
        // a partial match left at the end of the data is written as read
        pending.write(search, 0, matched);
        transferred += matched;
        byte[] remaining = pending.toByteArray();
        // Only leftover bytes that are not empty are written, but the stream is flushed in either
        // case.
        if ((remaining != null) && (remaining.length > 0))
        {
          out.write(remaining);
          pending.reset();
        }
        out.flush();
        // The final event reports the last position including offset, so listeners see the end of
        // the transfer.
        ftps.fireEvent(new FtpProgressEvent(this, fileName, fileName, direction, transferred + offset, size));
      }
      // Bytes written or buffered by this call; offset is added only in the progress events.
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
