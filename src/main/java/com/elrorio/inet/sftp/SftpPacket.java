/*
 * Reads SFTP packets by calling, through reflection, a static factory method on the requested
 * packet class, and writes the header shared by every packet: the type byte, then the request id.
 * Both readFrom overloads look up the same method name and parameter types, which are decoded once
 * in static initialisers. Any failure is rethrown as SftpException, with the thrown class name and
 * message joined by a separator. The static unwrapEnabled flag changes which cause is attached,
 * and SftpRandomAccessFile also reads it. Subclasses fix the type in the constructor and set the
 * id afterwards.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SftpPacket {
  protected final int type;
  protected long id;
  public static boolean unwrapEnabled = false;
  /**
   * These cache fields are filled by the ternaries in parameterTypes only while still null, each
   * class being loaded by name.
   */
  static Class firstParameterClass;
  static Class secondParameterClass;
  private static final String lookupMethodName = unscramble(toScrambledChars(""));
  /**
   * Static initialisers run in textual order, so lookupMethodName is set before this array; both
   * must be ready before any readFrom call.
   */
  private static final Class[] parameterTypes = {
    firstParameterClass == null ? firstParameterClass = loadClass(unscramble(toScrambledChars(""))) : firstParameterClass,
    secondParameterClass == null ? secondParameterClass = loadClass(unscramble(toScrambledChars(""))) : secondParameterClass};
  private static String errorSeparator = unscramble(toScrambledChars(""));

  public static SftpPacket readFrom(InputStream stream, Class packetClass, String charset) throws SftpException {
    try {
      // getMethod finds only public methods, and invoke with a null target succeeds only for a
      // static method; otherwise the resulting exception lands in the generic catch below.
      Method method = packetClass.getMethod(lookupMethodName,
                                            parameterTypes);
      Object arguments[] = {stream, charset};
      return (SftpPacket)method.invoke(null,
                                       arguments);
    }
    catch (InvocationTargetException invocationException) {
      // An exception thrown inside the factory is reported by its own class name and message,
      // while the cause attached is the InvocationTargetException wrapper.
      Throwable target = invocationException.getTargetException();
      throw new SftpException(new StringBuffer().append(target.getClass().getName()).append(errorSeparator).append(target.getMessage()).toString(),
                              invocationException);
    }
    catch (Exception exception) {
      // When unwrapEnabled is false, an SftpException's inner exception becomes the cause instead
      // of the SftpException itself; with the flag set, the caught exception is kept unchanged.
      Exception cause = null;
      if (!unwrapEnabled)
        cause = exception instanceof SftpException ? ( (SftpException) exception).getException() : exception;
      else
        cause = exception;
      throw new SftpException(new StringBuffer().append(exception.getClass().getName()).append(errorSeparator).append(exception.getMessage()).
                              toString(), cause);
    }
  }

  public static SftpPacket readFrom(SshReader reader, Class packetClass) throws SftpException {
    try {
      Method method = packetClass.getMethod(lookupMethodName,
                                            parameterTypes);
      // This overload has no charset argument, so it passes the charset of a freshly built default
      // SftpConfiguration.
      Object arguments[] = {reader, new SftpConfiguration().getCharset()};
      return (SftpPacket)method.invoke(null,
          arguments);
    }
    catch (InvocationTargetException invocationException) {
      Throwable target = invocationException.getTargetException();
      throw new SftpException(new StringBuffer().append(target.getClass().getName()).append(errorSeparator).append(target.getMessage()).toString(),
                              invocationException);
    }
    catch (Exception exception) {
      Exception cause = null;
      if (!unwrapEnabled)
        cause = exception instanceof SftpException ? ( (SftpException) exception).getException() : exception;
      else
        cause = exception;
      throw new SftpException(new StringBuffer().append(exception.getClass().getName()).append(errorSeparator).append(exception.getMessage()).
                              toString(), cause);
    }
  }

  protected SftpPacket(int type) {
    // The id stays 0 until setId is called.
    id = 0L;
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public void writeTo(OutputStream stream, String charset) throws IOException {
    Preconditions.checkNotNull(stream);
    // The type goes out as one byte, then the id through SshUint32; the charset argument is not
    // used at this level.
    SshByte.writeIntTo(type, stream);
    SshUint32.writeLongTo(id, stream);
  }

  public void writeTo(SshWriter writer) throws IOException {
    Preconditions.checkNotNull(writer);
    // Writes the same header as the stream overload, through the SshWriter.
    writer.writeByte(type);
    writer.writeUint32(id);
  }

  /**
   * Converts a missing class into NoClassDefFoundError, which an unchecked throw from a static
   * initialiser allows, unlike the checked ClassNotFoundException.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classNotFound) {
      throw new NoClassDefFoundError(classNotFound.
                                     getMessage());
    }
  }

  private static char[] toScrambledChars(String s) {
    char ac[] = s.toCharArray();
    // A one-character string has its char XORed with 35 before unscramble; longer strings pass
    // through unchanged.
    if (ac.length < 2)
      ac[0] = (char) (ac[0] ^ 35);
    return ac;
  }

  // XORs each character with a repeating five-value key
  private static String unscramble(char ac[]) {
    for (int i = 0; i < ac.length; i++) {
      // The key cycles with the index modulo 5, so indices 0 to 4 use 50, 1, 59, 63 and 35; the
      // array is changed in place.
      ac[i] = (char) (ac[i] ^
                      (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 35 : 63 : 59 : 1 : 50));
    }
    return new String(ac).intern();
  }

}
