package com.elrorio.inet.ftp;

import java.util.Vector;

/**
 * Asks the server for the extensions it supports (FEAT, RFC 2389).
 */
public class FeatRequest {

    private static final String COMMAND = "FEAT";

    private String[] features = new String[0];

    public void execute(ProtocolInterpreter interpreter) throws FtpException {
        String[] lines = interpreter.execute(COMMAND).split("\r?\n");
        Vector found = new Vector();
        // the first and the last line carry the reply code, one feature stands on each line between
        for (int i = 1; i < lines.length - 1; i++) {
            if (lines[i].trim().length() > 0) {
                found.addElement(lines[i].trim());
            }
        }
        features = (String[]) found.toArray(new String[found.size()]);
    }

    public String[] getFeatures() {
        return features;
    }
}
