package com.elrorio.inet.ftp;

import java.util.StringTokenizer;

/**
 * Parses the machine listings of MLSD and MLST (RFC 3659): <code>fact=value;...; name</code>.
 */
public class MLSDParser implements FtpFileParser {

    public FtpFile parseLine(String line) {
        int space = line.indexOf(' ');
        if (space == -1) {
            return null;
        }
        String type = "";
        long size = 0;
        StringTokenizer facts = new StringTokenizer(line.substring(0, space), ";");
        while (facts.hasMoreTokens()) {
            String fact = facts.nextToken();
            int equals = fact.indexOf('=');
            String factName = fact.substring(0, equals + 1).toLowerCase();
            if (factName.equals("type=")) {
                type = fact.substring(equals + 1).toLowerCase();
            } else if (factName.equals("size=")) {
                size = Long.parseLong(fact.substring(equals + 1));
            }
        }
        // dir, cdir (the directory listed) and pdir (its parent)
        return new FtpFile(line.substring(space + 1), size, type.endsWith("dir"));
    }
}
