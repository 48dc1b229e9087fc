package com.elrorio.inet.ftp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the DOS style listings of Windows NT servers.
 */
public class NTParser implements FtpFileParser {

    // date, time, <DIR> or size, name
    private static final Pattern ENTRY = Pattern.compile(
            "\\d{2}-\\d{2}-\\d{2,4}\\s+\\d{1,2}:\\d{2}(?:[AP]M)?\\s+(<DIR>|\\d+)\\s+(.+)", Pattern.CASE_INSENSITIVE);

    public FtpFile parseLine(String line) {
        Matcher matcher = ENTRY.matcher(line);
        if (!matcher.matches()) {
            return null;
        }
        boolean directory = matcher.group(1).equalsIgnoreCase("<DIR>");
        return new FtpFile(matcher.group(2), directory ? 0 : Long.parseLong(matcher.group(1)), directory);
    }
}
