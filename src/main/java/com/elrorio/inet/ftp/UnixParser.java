package com.elrorio.inet.ftp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses <code>ls -l</code> style listings of Unix servers.
 */
public class UnixParser implements FtpFileParser {

    // type and permissions, links, owner, optional group, size, month, day, time or year, name
    private static final Pattern ENTRY = Pattern.compile(
            "([-bcdlps])\\S*\\s+\\d+\\s+\\S+\\s+(?:\\S+\\s+)?(\\d+)\\s+\\S+\\s+\\d+\\s+[\\d:]+\\s(.+)");

    private static final String LINK_ARROW = " -> ";

    public FtpFile parseLine(String line) {
        Matcher matcher = ENTRY.matcher(line);
        if (!matcher.matches()) {
            return null;
        }
        String name = matcher.group(3);
        int arrow = name.indexOf(LINK_ARROW);
        if (matcher.group(1).equals("l") && arrow != -1) {
            name = name.substring(0, arrow);
        }
        return new FtpFile(name, Long.parseLong(matcher.group(2)), matcher.group(1).equals("d"));
    }
}
