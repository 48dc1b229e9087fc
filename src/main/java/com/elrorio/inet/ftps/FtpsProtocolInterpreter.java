package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.ProtocolInterpreter;

/**
 * Sends request commands over the control connection of an <code>FtpsClient</code>.
 */
public class FtpsProtocolInterpreter implements ProtocolInterpreter {

    private final FtpsClient client;

    public FtpsProtocolInterpreter(FtpsClient client) {
        this.client = client;
    }

    public String execute(String command) throws FtpException {
        return client.sendRequest(command).toString();
    }
}
