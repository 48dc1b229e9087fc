package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parses the directory listing of one kind of FTP server into <code>FtpFile</code>s.
 */
public interface FtpFileParser {

    /**
     * Reads the listing to its end and returns its entries; lines that name no file are skipped.
     */
    default Enumeration parse(BufferedReader reader) throws IOException {
        Vector files = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            FtpFile file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }
        return files.elements();
    }

    /**
     * Parses one listing line; returns null when it names no file.
     */
    FtpFile parseLine(String line);
}
