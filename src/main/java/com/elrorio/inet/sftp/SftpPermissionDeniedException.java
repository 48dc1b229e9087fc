/*
 * Builds a permission-denied error whose message is a stored prefix followed by the resource name,
 * and keeps the resource for callers; the prefix is decoded once at class load.
 */
package com.elrorio.inet.sftp;

public class SftpPermissionDeniedException extends SftpException {
  private String resource;
  private static String messagePrefix = unscramble("");

  public SftpPermissionDeniedException(String resource) {
    super(new StringBuffer().append(messagePrefix).append(resource).toString());
    this.resource = resource;
  }

  public String getResource() {
    return resource;
  }

  // XORs each character with a repeating five-value key
  private static String unscramble(String s) {
    char ac[] = s.toCharArray();
    for (int i = 0; i < ac.length; i++) {
      // The key cycles with the index modulo 5, so index 6 uses 6 % 5 = 1, giving key 2; the
      // result is interned.
      ac[i] = (char) (ac[i] ^
                      (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 118 : 43 : 7 : 2 : 34));
    }
    return new String(ac).intern();
  }

}
