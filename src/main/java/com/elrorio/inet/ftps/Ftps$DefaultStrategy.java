/*
 * Plain login and client setup. The secured strategies extend it and call its authenticate after
 * their own certificate check.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

class Ftps$DefaultStrategy
  implements Ftps$ConnectionStrategy
{
  public void authenticate(FtpsClient client, String user, String password, String account)
    throws FtpException
  {
    // A reply code above 300, such as 331, means a password is still needed; a code of 300 or
    // below, such as 230, skips it.
    if (client.userName(user).getCode() > 300) {
      client.password(password);
    }
    if (account != null) {
      client.account(account);
    }
  }
  
  public FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] sslOptions, Logger2 logger)
    throws FtpException
  {
    // The client starts unprotected, and the explicit strategies secure it later through
    // authorize; the verifier is copied from Ftps so that their check can read it.
    FtpsClient client = FtpsClient.createUnprotected(ftps, parameters, context, sslOptions, logger);
    client.setShutdownCCC(ftps.getShutdownCCC());
    client.setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
    return client;
  }
}
