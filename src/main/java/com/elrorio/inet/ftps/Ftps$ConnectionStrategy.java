/*
 * Contract for the connection variants: createClient builds an FtpsClient from the Ftps settings
 * and authenticate runs the login on a client.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

public abstract interface Ftps$ConnectionStrategy
{
  public abstract FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] sslOptions, Logger2 logger)
    throws FtpException;
  
  /**
   * The implementations in this package report rejected certificates and failed commands as
   * FtpException.
   */
  public abstract void authenticate(FtpsClient client, String user, String password, String account)
    throws FtpException;
}
