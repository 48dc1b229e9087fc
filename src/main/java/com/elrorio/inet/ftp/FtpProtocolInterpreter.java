package com.elrorio.inet.ftp;

/**
 * Sends request commands over the control connection of an <code>FtpBaseImplementation</code>.
 */
public class FtpProtocolInterpreter implements ProtocolInterpreter {

    private final FtpBaseImplementation ftp;

    public FtpProtocolInterpreter(FtpBaseImplementation ftp) {
        this.ftp = ftp;
    }

    public String execute(String command) throws FtpException {
        return ftp.issueCommandCheck(command);
    }
}
