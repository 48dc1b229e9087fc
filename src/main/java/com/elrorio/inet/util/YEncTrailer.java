package com.elrorio.inet.util;

/** The =yend line of a yEnc document: the CRC32 of the whole file and of the part, -1 where absent. */
public class YEncTrailer {
    private long crc;
    private long pcrc;

    public void parseTrailer(char[] line) {
        this.crc = YEncUtil.getLong(line, "crc32", 16);
        this.pcrc = YEncUtil.getLong(line, "pcrc32", 16);
    }

    public long getCRC() {
        return this.crc;
    }

    public long getPCRC() {
        return this.pcrc;
    }
}
