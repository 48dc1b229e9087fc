package com.elrorio.inet.ftps;

/**
 * A reply of the server: its three digit code and its whole text, all lines.
 */
public class Response {

    private final int code;
    private final String text;

    public Response(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the whole reply text, code included, its lines joined by CRLF.
     */
    public String toString() {
        return text;
    }
}
