/*
 * Converts between raw bytes and yEnc-style text. encode writes a header line, then each input
 * byte mapped and, where needed, escaped through YEncUtil, wrapped at maxLineLength, then a
 * trailer with the byte count and a CRC32 of the input. decode splits the text into lines and
 * spots header, part and trailer lines through YEncUtil and the YEncHeader/YEncPart/YEncTrailer
 * parsers. It decodes the data lines between them and checks the trailer's CRCs. The parsed
 * header, part and trailer stay in fields after decode returns, and the file-name, size,
 * line-length and range getters read them, so a decode call that set them must come first.
 */
package com.elrorio.inet.util;

import java.util.Vector;
import java.util.zip.CRC32;

public class YEnc implements Codec {

    /**
     * Header, trailer and part from the most recent decode call; each is reset to null at the
     * start of decode and stays null if no matching line was seen.
     */
    private YEncHeader header;
    private YEncTrailer trailer;
    private YEncPart part;
    /**
     * Output line width used only by encode, both for wrapping and for YEncUtil's escape decision;
     * decode reads the width from the header instead.
     */
    private int maxLineLength = 128;

    /**
     * Message and keyword texts that decode and encode use by index; filled once by the static
     * block below.
     */
    private static String[] strings;

    // builds the string table by XOR-ing each entry with a repeating key
    static {
        // Eleven entries are built in index order, each from its own literal. The key cycles
        // through five values by position modulo 5, and the key set before each loop is replaced
        // on the first character. Each result is interned before it is stored.
        String[] table = new String[11];
        char[] chars = "".toCharArray();
        char key = 7;
        int length = chars.length;
        for(int index = 0; length > index; ++index) {
            int value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        String decoded = (new String(chars)).intern();
        table[0] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        int index;
        int value;
        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[1] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[2] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[3] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[4] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[5] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[6] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[7] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[8] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[9] = decoded;
        chars = "".toCharArray();
        key = 7;
        length = chars.length;

        for(index = 0; length > index; ++index) {
            value = chars[index];
            switch(index % 5) {
            case 0:
                key = '{';
                break;
            case 1:
                key = '*';
                break;
            case 2:
                key = 'u';
                break;
            case 3:
                key = '7';
                break;
            default:
                key = 22;
            }

            chars[index] = (char)(value ^ key);
        }

        decoded = (new String(chars)).intern();
        table[10] = decoded;
        strings = table;
    }

    public YEnc() {
    }

    /**
     * Sets the wrap width for encode; the value is not checked here.
     */
    public YEnc(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    /**
     * Decoding is single pass: every line is classified, and only data lines that come after a
     * header and before a trailer add bytes. Bytes go into result while two CRC32 sums are kept,
     * one checked against the trailer's file CRC and one against its part CRC. The error for a
     * missing header is raised only after the CRC checks.
     */
    public byte[] decode(char[] data) throws Exception {
        header = null;
        trailer = null;
        part = null;
        byte[] result = new byte[0];
        // Counts the bytes written. It always equals position, and the final trim uses it.
        int decodedCount = 0;
        int position = 0;
        CRC32 crc = new CRC32();
        CRC32 partCrc = new CRC32();
        Vector lines = splitLines(data);
        header = null;
        trailer = null;
        part = null;

        for(int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
            char[] line = (char[])lines.get(lineIndex);
            if(YEncUtil.isHeader(line)) {
                header = new YEncHeader();
                header.parseHeader(line);
                // Allocation is capped at the input length, because each output byte needs at
                // least one input char; a declared size of 1,000,000 with 500 input chars gives a
                // 500-byte array.
                result = new byte[allocationSize(header.getSize(), data.length)];
            } else if(YEncUtil.isTrailer(line)) {
                trailer = new YEncTrailer();
                trailer.parseTrailer(line);
            } else if(YEncUtil.isPart(line)) {
                part = new YEncPart();
                part.parsePart(line);
                // A part line declares an inclusive range, so begin 1 and end 100 give 100 bytes,
                // again capped at the input length.
                result = new byte[allocationSize(part.getEnd() - part.getBegin() + 1L, data.length)];
            } else if(header != null && trailer == null) {
                for(int charIndex = 0; charIndex < line.length; ++charIndex) {
                    // '=' marks an escaped character
                    if(line[charIndex] == 61) {
                        if(charIndex == line.length - 1) {
                            // An escape marker with no character after it on the same line cannot
                            // be decoded, so the whole decode fails.
                            throw new Exception(strings[10]);
                        }

                        ++charIndex;
                        // The escaped character is rewritten in place in the split line, so the
                        // YDecode call below treats it the same as a plain character.
                        line[charIndex] = (char)((line[charIndex] - 64) % 255);
                    }

                    int value = YEncUtil.YDecode(line[charIndex]);
                    // Guards against more data than the header or part line declared, or more than
                    // the capped allocation allows.
                    if(position >= result.length) {
                        throw new Exception("Decoded data exceeds declared size");
                    }

                    result[position++] = (byte)value;
                    // Both sums see the same bytes; they differ only in which trailer field they
                    // are compared with.
                    crc.update(value);
                    partCrc.update(value);
                    ++decodedCount;
                }
            }
        }

        if(trailer != null) {
            // the file CRC of a part's trailer covers the whole file, not this part
            if(trailer.getCRC() != -1L && part == null) {
                if(trailer.getCRC() != crc.getValue()) {
                    throw new Exception(strings[9]);
                }
            }

            // A part CRC of -1 means none was parsed, so the check is skipped.
            if(trailer.getPCRC() != -1L) {
                if(trailer.getPCRC() != partCrc.getValue()) {
                    throw new Exception(strings[7]);
                }
            }
        }

        if(header == null) {
            throw new Exception(strings[8]);
        }

        if(decodedCount < result.length) {
            // fewer bytes than declared: return only those decoded
            byte[] decoded = new byte[decodedCount];
            System.arraycopy(result, 0, decoded, 0, decodedCount);
            result = decoded;
        }

        return result;
    }

    public char[] encode(byte[] data) {
        // Encodes with the default file name from the string table.
        return encode(data, strings[1]);
    }

    /**
     * Builds the whole output in one buffer and copies it to a char array at the end. A null or
     * empty fileName falls back to the default name.
     */
    public char[] encode(byte[] data, String fileName) {
        CRC32 crc = new CRC32();
        StringBuffer buffer = new StringBuffer();
        if(fileName == null || fileName.length() == 0) {
            fileName = strings[1];
        }

        // The header line carries the wrap width, the byte count and the file name, joined by
        // table entries. strings[2] closes it and also ends every data line.
        buffer.append(strings[6] + maxLineLength + strings[5] + data.length + strings[3] + fileName + strings[2]);
        int column = 0;

        for(int index = 0; index < data.length; ++index) {
            crc.update(data[index]);
            char encoded = YEncUtil.YEncode((char)data[index]);
            // An escaped character takes two output columns, so column is advanced an extra step
            // here.
            if(YEncUtil.YShouldEscape(encoded, column, this.maxLineLength)) {
                buffer.append("");
                buffer.append(YEncUtil.YEscape(encoded));
                ++column;
            } else {
                buffer.append(encoded);
            }

            ++column;
            // This uses >= rather than ==, because an escape can jump past the limit: with width
            // 128 and column 127, an escape brings column to 129 and still breaks the line.
            if(column >= this.maxLineLength) {
                buffer.append(strings[2]);
                column = 0;
            }
        }

        // The last data line is always closed, even if a wrap just closed it, so a byte count that
        // is an exact multiple of the width yields an empty line before the trailer.
        buffer.append(strings[2]);
        // Long.toHexString drops leading zeros, so a CRC of 0x0000abcd is written as "abcd".
        buffer.append(strings[4] + data.length + strings[0] + Long.toHexString(crc.getValue()));
        char[] result = new char[buffer.length()];
        buffer.getChars(0, buffer.length(), result, 0);
        return result;
    }

    /**
     * Turns a declared size into an array length. A negative size throws, and sizes larger than
     * int are capped by limit before the cast.
     */
    private static int allocationSize(long size, int limit) throws Exception {
        if(size < 0L) {
            throw new Exception("Invalid declared size: " + size);
        }

        return (int)Math.min(size, (long)limit);
    }

    /**
     * Splits the text into lines. CR characters are dropped so that CRLF and LF endings both end a
     * line at the LF, and the line end is not kept.
     */
    private Vector splitLines(char[] data) {
        // Lines are gathered in a fixed 1024-char buffer, and each completed line is copied out at
        // its exact length.
        char[] lineBuffer = new char[1024];
        Vector lines = new Vector();
        int length = 0;

        for(int index = 0; index < data.length; ++index) {
            if(data[index] == 13) {
                continue;
            }

            if(data[index] == 10) {
                char[] line = new char[length];
                for(int copyIndex = 0; copyIndex < length; ++copyIndex) {
                    line[copyIndex] = lineBuffer[copyIndex];
                }

                lines.add(line);
                length = 0;
            } else if(length < 1024) {
                lineBuffer[length++] = data[index];
            } else {
                // line buffer is full: store it as its own line and start a new one
                lines.add(lineBuffer);
                lineBuffer = new char[1024];
                lineBuffer[0] = data[index];
                length = 1;
            }
        }

        if(length > 0) {
            // the last line has no line end
            char[] line = new char[length];
            System.arraycopy(lineBuffer, 0, line, 0, length);
            lines.add(line);
        }

        return lines;
    }

    public int getMaxLineLength() {
        return this.maxLineLength;
    }

    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    /**
     * Reads the part from the last decode, so it throws NullPointerException if that decode saw no
     * part line, or if decode was never called.
     */
    public long getBegin() {
        return this.part.getBegin();
    }

    public long getEnd() {
        return this.part.getEnd();
    }

    /**
     * Like the other header getters, this needs a prior decode that found a header; otherwise
     * header is null and the call throws NullPointerException.
     */
    public long getLineLength() {
        return this.header.getLineLength();
    }

    public String getFileName() {
        return this.header.getFileName();
    }

    public long getSize() {
        return this.header.getSize();
    }
}
