package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the listings of OpenVMS servers: <code>NAME.TYPE;version  used/allocated  date ...</code>.
 * Sizes are counted in blocks of 512 bytes; a directory is a file of type DIR.
 */
public class VMSParser implements FtpFileParser {

    private static final Pattern ENTRY = Pattern.compile("(\\S+);\\d+\\s+(\\d+)(?:/\\d+)?\\s.*");

    private static final String DIRECTORY_TYPE = ".DIR";

    private static final int BLOCK_SIZE = 512;

    public Enumeration parse(BufferedReader reader) throws IOException {
        // a long name stands alone on its line and its facts on the next: join the two
        StringBuffer joined = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            boolean nameOnly = line.indexOf(';') != -1 && line.trim().indexOf(' ') == -1;
            joined.append(line).append(nameOnly ? ' ' : '\n');
        }
        return FtpFileParser.super.parse(new BufferedReader(new StringReader(joined.toString())));
    }

    public FtpFile parseLine(String line) {
        Matcher matcher = ENTRY.matcher(line.trim());
        if (!matcher.matches()) {
            return null;
        }
        String name = matcher.group(1);
        boolean directory = name.toUpperCase().endsWith(DIRECTORY_TYPE);
        if (directory) {
            name = name.substring(0, name.length() - DIRECTORY_TYPE.length());
        }
        return new FtpFile(name, Long.parseLong(matcher.group(2)) * BLOCK_SIZE, directory);
    }
}
