/*
 * Authenticates a session that is secured after connecting. It sends an authorize request to the
 * client, checks the certificate verifier, runs the inherited user/password/account login, sends a
 * buffer-size command and then requests the private protection level. A rejected certificate or
 * any failed command ends the call with an FtpException. When Ftps.guard is nonzero, a verifier
 * must be set and the method throws after the login instead of requesting protection.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

class Ftps$AuthSslStrategy
  extends Ftps$DefaultStrategy
{
  /**
   * Decoded once by the static block: index 1 is the argument to authorize and index 0 is the
   * failure message.
   */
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
        // Position pos uses the key for pos % 5, so position 7 uses the case-2 key.
        switch (pos % 5)
        {
        case 0:
          key = 68;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 54;
          break;
        case 3:
          key = 83;
          break;
        default:
          key = 12;
          break;
        }
        chars[pos] = (char)(chars[pos] ^ key);
      }
      // Interning makes each decoded string the canonical pooled instance.
      strings[index] = new String(chars).intern();
    }
  }

  public void authenticate(FtpsClient client, String user, String password, String account)
    throws FtpException
  {
    // Read once so that every check below sees the same value.
    int guard = Ftps.guard;
    client.authorize(strings[1]);
    boolean verified;
    if (guard == 0) {
      // With guard zero, a missing verifier counts as accepted; otherwise the verifier is
      // dereferenced directly and must be present.
      verified = (client.getFtpsCertificateVerifier() == null) || (client.getFtpsCertificateVerifier().authorized());
    } else {
      verified = client.getFtpsCertificateVerifier().authorized();
    }
    if (!verified) {
      throw new FtpException(strings[0]);
    }
    // Credentials are sent only after the verification check above has passed.
    super.authenticate(client, user, password, account);
    client.bufferSize();
    if (guard != 0) {
      throw new FtpException(strings[0]);
    }
    try
    {
      // 'P' asks for a private protection level on data connections.
      client.protectionLevel('P');
      return;
    }
    catch (FtpException e)
    {
      // A refused private data channel ends the login: data is not sent in the clear
      throw e;
    }
  }
}
