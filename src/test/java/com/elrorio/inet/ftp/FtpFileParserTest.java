/*
 * Feeds fixed CRLF listings in five server formats through their parsers. The helper drains each
 * returned Enumeration in order and flattens every entry to a name|size|kind string, so one list
 * comparison covers the whole listing.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class FtpFileParserTest {

    /** Parses as FtpBaseImplementation does and gives each entry as name|size|d or f. */
    static List<String> parse(FtpFileParser parser, String listing) throws IOException {
        List<String> entries = new ArrayList<>();
        // Collections.list reads the Enumeration to its end, keeping the parser's order.
        for (Object file : Collections.list(parser.parse(new BufferedReader(new StringReader(listing))))) {
            FtpFile f = (FtpFile) file;
            entries.add(f.getFilename() + "|" + f.getSize() + "|" + (f.isDirectory() ? "d" : "f"));
        }
        return entries;
    }

    @Test
    void unixListingAsApacheFtpServerPrintsIt() throws IOException {
        String listing = "total 12\r\n"
                + "drwx------   3 user group            0 Dec 17 16:29 docs\r\n"
                + "-rw-------   1 user group         1234 Dec 17 16:29 my notes.txt\r\n"
                + "lrwxrwxrwx   1 root              7 Jan  1  2020 bin -> usr/bin\r\n";
        // The total line yields no entry, and a name containing a space stays whole. The link
        // line, which lacks a group column, gives just bin without its target.
        assertEquals(List.of("docs|0|d", "my notes.txt|1234|f", "bin|7|f"), parse(new UnixParser(), listing));
    }

    @Test
    void windowsNtListing() throws IOException {
        String listing = "12-17-23  04:29PM       <DIR>          Program Files\r\n"
                + "12-17-2023  16:29                 1234 readme.txt\r\n";
        // Both the two-digit-year 12-hour date and the four-digit-year 24-hour date parse, and
        // <DIR> marks the folder.
        assertEquals(List.of("Program Files|0|d", "readme.txt|1234|f"), parse(new NTParser(), listing));
    }

    @Test
    void vmsListingWithAWrappedLongName() throws IOException {
        String listing = "Directory DISK$USER:[GUEST]\r\n\r\n"
                + "README.TXT;1           2/3      17-DEC-2023 16:29:00  [GROUP,OWNER]  (RWED,RWED,RE,)\r\n"
                + "SUBDIR.DIR;1           1/3      17-DEC-2023 16:29:00  [GROUP,OWNER]  (RWE,RWE,RE,E)\r\n"
                + "A_VERY_LONG_FILE_NAME_INDEED.DAT;12\r\n"
                + "                       8/9      17-DEC-2023 16:29:00  [GROUP,OWNER]  (RWED,RWED,RE,)\r\n"
                + "\r\nTotal of 3 files, 11/15 blocks.\r\n";
        // Sizes are blocks times 512: 2 gives 1024, 1 gives 512 and 8 gives 4096. Version numbers
        // are dropped, .DIR marks a folder and is stripped, and a name alone on its line joins the
        // columns on the next line.
        assertEquals(List.of("README.TXT|1024|f", "SUBDIR|512|d", "A_VERY_LONG_FILE_NAME_INDEED.DAT|4096|f"),
                parse(new VMSParser(), listing));
    }

    @Test
    void as400ListingWithMembers() throws IOException {
        String listing = "QSYS           77824 02/23/00 15:09:55 *DIR       QOpenSys/\r\n"
                + "MYUSER         12345 12/17/23 16:29:00 *STMF      report.txt\r\n"
                + "MYUSER                                 *MEM       MYLIB.FILE/MBR.MBR\r\n";
        // *DIR marks a folder and loses its trailing slash. The *MEM line has no size or date and
        // reports 0.
        assertEquals(List.of("QOpenSys|77824|d", "report.txt|12345|f", "MYLIB.FILE/MBR.MBR|0|f"),
                parse(new AS400Parser(), listing));
    }

    @Test
    void machineListingFacts() throws IOException {
        String listing = "type=cdir;modify=20231217162900;perm=el; .\r\n"
                + "Type=DIR;modify=20231217162900; docs\r\n"
                + "type=file;size=1234;modify=20231217162900; my notes.txt\r\n";
        // The type fact is matched regardless of case, and cdir counts as a folder. An entry
        // without a size fact reports 0.
        assertEquals(List.of(".|0|d", "docs|0|d", "my notes.txt|1234|f"), parse(new MLSDParser(), listing));
    }
}
