/*
 * Handles sessions whose connection is protected from the start. createClient asks for an already
 * protected client and copies only the shutdown setting, not the verifier. authenticate checks the
 * certificate verifier, runs the inherited login, then sends buffer-size and private-protection
 * commands. Unlike the explicit variants, it sends no authorize request.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

class Ftps$ImplicitSslStrategy
  extends Ftps$DefaultStrategy
{
  /**
   * Message of every FtpException this class creates itself.
   */
  private static String message;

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
        key = 11;
        break;
      case 1:
        key = 52;
        break;
      case 2:
        key = 107;
        break;
      case 3:
        key = 47;
        break;
      default:
        key = 89;
        break;
      }
      chars[pos] = (char)(chars[pos] ^ key);
    }
    message = new String(chars).intern();
  }
  
  public void authenticate(FtpsClient client, String user, String password, String account)
    throws FtpException
  {
    int guard = Ftps.guard;
    boolean verified;
    if (guard == 0) {
      // A null verifier passes only when guard is zero; otherwise one must be present.
      verified = (client.getFtpsCertificateVerifier() == null) || (client.getFtpsCertificateVerifier().authorized());
    } else {
      verified = client.getFtpsCertificateVerifier().authorized();
    }
    if (!verified) {
      throw new FtpException(message);
    }
    super.authenticate(client, user, password, account);
    try
    {
      // Both commands share one handler, so a failure in either ends the login.
      client.bufferSize();
      client.protectionLevel('P');
    }
    catch (FtpException e)
    {
      // Failures while setting up data channel protection end the login
      if (guard != 0) {
        // With a nonzero guard, the command's own exception is replaced by one carrying the
        // decoded message.
        throw new FtpException(message);
      }
      throw e;
    }
  }
  
  public FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] sslOptions, Logger2 logger)
    throws FtpException
  {
    // The client is returned already protected, which is why authenticate sends no authorize
    // request.
    FtpsClient client = FtpsClient.createProtected(ftps, parameters, context, sslOptions, logger);
    client.setShutdownCCC(ftps.getShutdownCCC());
    return client;
  }
}
