/*
 * Holds the parts of an SSH identification line: parse splits a line into protocol, software and
 * optional comments, and toString joins them back.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;

/**
 * An identification line: <code>SSH-protoversion-softwareversion SP comments</code> (RFC 4253, 4.2).
 */
public final class ProtocolVersion {

    private final String protocolVersion;
    private final String softwareVersion;
    private final String comments;

    public ProtocolVersion(String protocolVersion, String softwareVersion, String comments) {
        Preconditions.checkNotNull(protocolVersion);
        Preconditions.checkNotNull(softwareVersion);
        this.protocolVersion = protocolVersion;
        this.softwareVersion = softwareVersion;
        this.comments = comments;
    }

    /** Parses an identification line without its CR LF. */
    public static ProtocolVersion parse(String line) {
        // Requires the "SSH-" prefix and a dash after the protocol version; other lines fail
        // checkArgument.
        Preconditions.checkArgument(line.startsWith("SSH-") && line.indexOf('-', 4) > 0, line);
        int dash = line.indexOf('-', 4);
        // Example: "SSH-2.0-demo_1 extra words" has its dash at 7 and space at 14, giving protocol
        // "2.0", software "demo_1" and comments "extra words"; with no space, comments is null,
        // and the software part may itself contain dashes.
        int space = line.indexOf(' ', dash);
        String software = space < 0 ? line.substring(dash + 1) : line.substring(dash + 1, space);
        return new ProtocolVersion(line.substring(4, dash), software, space < 0 ? null : line.substring(space + 1));
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String toString() {
        // Rebuilds the line parse reads, adding the space only when there are comments.
        return "SSH-" + protocolVersion + "-" + softwareVersion + (comments == null ? "" : " " + comments);
    }
}
