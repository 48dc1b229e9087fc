package com.elrorio.inet.ftp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the listings of AS/400 (OS/400) servers: owner, size, date, time, object type, name.
 * Members (*MEM) carry no size or date; directories (*DIR) and libraries (*LIB) hold further objects.
 */
public class AS400Parser implements FtpFileParser {

    private static final Pattern ENTRY = Pattern.compile("\\S+\\s+(?:(\\d+)\\s+)?.*?(\\*\\S+)\\s+(.+?)/?");

    public FtpFile parseLine(String line) {
        Matcher matcher = ENTRY.matcher(line.trim());
        if (!matcher.matches()) {
            return null;
        }
        String type = matcher.group(2);
        long size = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
        return new FtpFile(matcher.group(3), size, type.equals("*DIR") || type.equals("*LIB"));
    }
}
