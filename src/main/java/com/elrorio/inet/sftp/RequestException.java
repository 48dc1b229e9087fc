package com.elrorio.inet.sftp;

/**
 * The server answered a request with an error status or with a reply the request does not take.
 */
public class RequestException extends SftpException {

    private final SftpPacket reply;

    public RequestException(String message, SftpPacket request, SftpPacket reply) {
        super(message);
        this.reply = reply;
    }

    public SftpPacket getReply() {
        return reply;
    }
}
