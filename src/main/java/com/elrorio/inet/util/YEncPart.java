package com.elrorio.inet.util;

/** The =ypart line of a multi-part yEnc document: the part's first and last byte offsets (from 1). */
public class YEncPart {
    private long begin;
    private long end;

    public void parsePart(char[] line) {
        this.begin = YEncUtil.getLong(line, "begin", 10);
        this.end = YEncUtil.getLong(line, "end", 10);
    }

    public long getBegin() {
        return this.begin;
    }

    public long getEnd() {
        return this.end;
    }
}
