/*
 * Builds a not-found error whose message is the filename placed between two stored text parts, and
 * keeps the filename for callers; both parts are decoded once at class load by the XOR routine
 * below.
 */
package com.elrorio.inet.sftp;

public class SftpFileNotFoundException extends SftpException {
  private String filename;
  private static String[] messageParts = {unscramble(""), unscramble("")};

  public SftpFileNotFoundException(String filename) {
    // The second array entry goes before the filename and the first after it, so array order is
    // the reverse of message order.
    super(new StringBuffer().append(messageParts[1]).append(filename).append(messageParts[0]).toString());
    this.filename = filename;
  }

  public String getFilename() {
    return filename;
  }

  // XORs each character with a repeating five-value key
  private static String unscramble(String s) {
    char ac[] = s.toCharArray();
    for (int i = 0; i < ac.length; i++) {
      // The key cycles with the index modulo 5, so index 7 uses 7 % 5 = 2, giving key 58; the
      // result is interned.
      ac[i] = (char) (ac[i] ^
                      (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 70 : 71 : 58 : 28 : 33));
    }
    return new String(ac).intern();
  }
}
