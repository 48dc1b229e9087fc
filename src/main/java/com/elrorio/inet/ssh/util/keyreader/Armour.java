package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Reads the armour that private key files share: a <code>BEGIN</code> line, header lines of name and value
 * (a trailing backslash continuing a line), the base64 body and an <code>END</code> line.
 *
 */
public final class Armour {

    private Armour() {
    }

    /**
     * Reads an armoured file.
     *
     * @param in
     *            the file
     * @param dashes
     *            the dashes and space that open the <code>BEGIN</code> and <code>END</code> lines
     * @param headers
     *            receives the header lines
     * @return the decoded body
     * @throws FormatException
     *             if the armour is missing or the body is not base64
     * @throws IOException
     */
    public static byte[] read(InputStream in, String dashes, Map<String, String> headers) throws IOException {
        Preconditions.checkNotNull(in);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line = reader.readLine();
        while (line != null && !line.startsWith(dashes + "BEGIN ")) {
            line = reader.readLine();
        }
        StringBuilder body = new StringBuilder();
        for (line = (line == null ? null : reader.readLine()); line != null && !line.startsWith(dashes + "END ");
                line = reader.readLine()) {
            while (line.endsWith("\\")) {
                String next = reader.readLine();
                line = line.substring(0, line.length() - 1) + (next == null ? "" : next);
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon), line.substring(colon + 1).trim());
            } else {
                body.append(line.trim());
            }
        }
        if (line == null) {
            throw new FormatException("no " + dashes + "BEGIN/END armour");
        }
        try {
            return Base64.getDecoder().decode(body.toString());
        } catch (IllegalArgumentException e) {
            throw new FormatException(e.getMessage());
        }
    }
}
