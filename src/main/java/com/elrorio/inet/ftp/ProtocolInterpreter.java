package com.elrorio.inet.ftp;

/**
 * Sends the commands of a request over a control connection, plain FTP or FTPS.
 */
public interface ProtocolInterpreter {

    /**
     * Sends the command and returns the server's whole reply, all its lines.
     *
     * @throws FtpException if the server replies with an error
     */
    String execute(String command) throws FtpException;
}
