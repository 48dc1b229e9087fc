package com.elrorio.inet.util;

/** The =ybegin line of a yEnc document: line length, size and file name. */
public class YEncHeader {
    private long lineLength;
    private long size;
    private String fileName;

    public void parseHeader(char[] line) {
        this.lineLength = YEncUtil.getLong(line, "line", 10);
        this.size = YEncUtil.getLong(line, "size", 10);
        this.fileName = YEncUtil.getValue(line, "name", true);
    }

    public long getLineLength() {
        return this.lineLength;
    }

    public long getSize() {
        return this.size;
    }

    public String getFileName() {
        return this.fileName;
    }
}
