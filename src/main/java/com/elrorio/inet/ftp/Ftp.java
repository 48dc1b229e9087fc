package com.elrorio.inet.ftp;

import java.util.Enumeration;

/**
 * An FTP session as Fxp drives it: a facade over an <code>FtpBaseImplementation</code>
 * that uses one socket connection for control and one for data.
 */
public class Ftp {

    private final FtpImplementation implementation;

    private FtpFileParser ftpFileParser;

    /**
     * Creates a session for the given server and account; nothing is sent before <code>connect()</code>.
     */
    public Ftp(String host, int port, String user, String password) {
        implementation = new FtpBaseImplementation(new SocketConnection(), new SocketConnection());
        implementation.setFtp(this);
        implementation.setHost(host);
        implementation.setPort(port);
        implementation.setUser(user);
        implementation.setPassword(password);
    }

    public boolean isConnected() {
        return implementation.isConnected();
    }

    public void connect() throws FtpException {
        implementation.connect();
    }

    public String getDir() throws FtpException {
        return implementation.getDir();
    }

    public void setDir(String dir) throws FtpException {
        implementation.setDir(dir);
    }

    public void makeDir(String dir) throws FtpException {
        implementation.makeDir(dir);
    }

    /**
     * Returns the <code>FtpFile</code>s of the current directory.
     */
    public Enumeration getDirListing() throws FtpException {
        return implementation.getDirListing("").elements();
    }

    public String issueCommand(String command) throws FtpException {
        return implementation.issueCommand(command);
    }

    public FtpFileParser getFtpFileParser() {
        return ftpFileParser;
    }

    public void setFtpFileParser(FtpFileParser ftpFileParser) {
        this.ftpFileParser = ftpFileParser;
    }
}
