/*
 * Models a MIME message as an ordered list of headers, a case-insensitive header index, a body and
 * a list of nested MimeMessage parts. The byte-array constructor splits raw bytes into a header
 * region and a body region. parseHeaders then unfolds and records each header, and for a multipart
 * content type with a boundary attribute, parseBody cuts the body at boundary markers and builds a
 * MimeMessage for each part by recursion. getMessage goes the other way: it rebuilds bytes from
 * headers, body and parts when no raw message is held or a mutator has set the changed flag, and
 * otherwise returns the bytes the object was built from. Mutators lock on the instance while
 * readers do not, so callers share the locking duty described in the class comment.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteTokenizer;
import com.elrorio.util.Verifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** MimeMessage represents a Mime message made of headers, a body and optional nested parts.
 *  Note: If your application is multi-threaded, you MUST SYNCHRONIZE @ the object level
 *  if you manipulate the data structures contained within a MimeMessage object or if
 *  you manipulate any part contained by it.
 */
public class MimeMessage implements MimeConstants, Serializable {
    /**
     * Body supplied through setBody; getMessage runs it through the transfer-encoding codec when
     * serializing, and getBodyData returns it only when messageBody is null.
     */
    protected byte[] definedBody;
    /**
     * Body bytes as parsed, still in transfer-encoded form; every setBody overload sets this to
     * null so that definedBody takes over.
     */
    protected byte[] messageBody;
    /**
     * Raw bytes given to the parsing constructor, returned unchanged by getMessage as long as
     * changed stays false.
     */
    protected byte[] message;
    /**
     * Cached content type, written by setContentType, by addHeader when the header name matches
     * stringTable[18], and by addPart when it creates a boundary.
     */
    protected String contentType;
    protected String characterEncoding;
    /**
     * Headers in insertion order, duplicates kept; this order is the order getMessage writes them.
     */
    protected Vector headers;
    protected Vector parts;
    /**
     * Maps a lowercased header name to the most recently added or replaced header under that name,
     * so it can hold fewer entries than headers.
     */
    protected Hashtable headerIndex;
    /**
     * Set by each mutator and cleared at the end of parsing; when true, getMessage rebuilds the
     * bytes instead of returning message.
     */
    protected boolean changed;
    /**
     * Static switch read by most methods; the normal parsing, building and header paths below run
     * when it is zero.
     */
    public static int disabledFlag;
    /**
     * Filled once by the static initializer; header names, line separators, boundary markers and
     * charset names are all looked up here by index.
     */
    private static String[] stringTable;

    // XOR-decodes the entries of the string table
    static {
        // Each of the twenty entries is rebuilt from its char array with a key that cycles by
        // position modulo 5 and then interned; stringTable is assigned only after all entries are
        // filled.
        String[] ss = new String[20];
        char[] cs;

        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[0] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[1] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[2] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[3] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[4] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[5] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[6] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[7] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[8] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[9] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[10] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[11] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[12] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[13] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[14] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[15] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[16] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[17] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[18] = new String(cs).intern();
        cs = "".toCharArray();
        for (int i = 0, length = cs.length; i < length; cs[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 78 : i % 5 == 2 ? 57 : i % 5 == 3 ? 60 : 20, i++);
        ss[19] = new String(cs).intern();
        stringTable = ss;
    }

    /**
     * Starts with empty headers, parts and index. When disabledFlag is zero it builds a Verifier
     * and throws a RuntimeException carrying the verifier's message if isValid returns false, then
     * assigns fresh header and part vectors.
     */
    public MimeMessage() {
        this.definedBody = null;
        this.messageBody = null;
        this.message = null;
        this.contentType = null;
        this.characterEncoding = null;
        this.headers = new Vector();
        this.parts = new Vector();
        this.headerIndex = new Hashtable();
        this.changed = false;
        Verifier verifier = new Verifier();
        if (disabledFlag == 0) {
            if (!verifier.isValid()) {
                throw new RuntimeException(verifier.getMessage());
            }
            headers = new Vector();
            parts = new Vector();
        }
    }

    /**
     * Parses raw bytes and keeps the array itself in message, so getMessage returns the same bytes
     * until a mutator runs; any failure, including one in a nested part, surfaces as a
     * MimeException.
     */
    public MimeMessage(byte[] mimeMessage) throws MimeException {
        // Read once so the whole parse sees a single value of the static flag.
        int disabledFlag = MimeMessage.disabledFlag;
        this.definedBody = null;
        this.messageBody = null;
        this.message = null;
        this.contentType = null;
        this.characterEncoding = null;
        this.headers = new Vector();
        this.parts = new Vector();
        this.headerIndex = new Hashtable();
        this.changed = false;
        message = mimeMessage;
        try {
            ByteBuffer mimeMessageBuffer = new ByteBuffer(mimeMessage);
            ByteBuffer headersBuffer = new ByteBuffer();
            ByteBuffer bodyBuffer = new ByteBuffer();
            // Fast path: headers are the bytes before the first stringTable[19] match, and the
            // body starts four bytes past the match; for a match at index 120, headers are bytes 0
            // to 119 and the body starts at byte 124.
            int index = mimeMessageBuffer.indexOf(stringTable[19].getBytes());
            if ((disabledFlag == 0L) && (index != -1)) {
                headersBuffer.append(mimeMessageBuffer.getBuffer(0, index));
                bodyBuffer.append(mimeMessageBuffer.getBuffer(index + 4));
            } else {
                // split line by line: a line that neither continues a header nor contains ':' starts the body
                ByteTokenizer lines = new ByteTokenizer(mimeMessageBuffer, stringTable[2].getBytes(), true, false);
                int blankDetectInd = 0;
                for (int i = 0; lines.hasMoreElements(); i++) {
                    ByteBuffer line = (ByteBuffer) lines.nextElement();
                    if (disabledFlag != 0L) {
                        return;
                    }
                    if ((blankDetectInd == 0) && ((line.indexOf((byte) ' ') == 0) || (line.indexOf((byte) '\t') == 0))) {
                        headersBuffer.append(line);
                        headersBuffer.append(stringTable[2].getBytes());
                    } else if ((blankDetectInd == 0) && (line.indexOf((byte) ':') != -1)) {
                        headersBuffer.append(line);
                        headersBuffer.append(stringTable[2].getBytes());
                    } else {
                        blankDetectInd = 1;
                        bodyBuffer.append(line);
                        bodyBuffer.append(stringTable[2].getBytes());
                    }
                }
            }
            // Headers must be parsed first because parseBody reads the content-type header and its
            // boundary attribute through headerIndex.
            parseHeaders(headersBuffer);
            parseBody(bodyBuffer);
        } catch (Exception ex) {
            throw new MimeException(ex.toString(), ex);
        } finally {
            // parseHeaders and addPart set changed along the way; clearing it here keeps
            // getMessage returning the original bytes rather than a rebuilt copy.
            this.changed = false;
        }
        changed = false;
    }

    /**
     * Rebuilds when no raw bytes are held or changed is set, but does not store the result back
     * into message, so every call on a changed message serializes again, recursing into each
     * part's getMessage.
     */
    public byte[] getMessage() throws MimeException {
        int disabledFlag = MimeMessage.disabledFlag;
        if ((disabledFlag == 0L) && ((this.message == null) || (this.changed))) {
            try {
                ByteBuffer msgBuffer = new ByteBuffer();
                // Each header's toString is written in stored order, followed by the
                // stringTable[2] separator, with strings turned to bytes through the charset named
                // by stringTable[1].
                for (int i = 0; i < headers.size(); i++) {
                    msgBuffer.append(headers.elementAt(i).toString(), stringTable[1]);
                    msgBuffer.append(stringTable[2], stringTable[1]);
                }
                boolean separateFirstPart;
                // A body set through setBody takes priority. It is written after a separator line
                // and encoded with the codec chosen for the current transfer-encoding header; when
                // CodecFactory returns no codec, the bytes go out unchanged.
                if ((definedBody != null) && (definedBody.length > 0)) {
                    msgBuffer.append(stringTable[2], stringTable[1]);
                    Codec codec = CodecFactory.getCodec(getContentTransferEncoding());
                    if (codec == null) {
                        msgBuffer.append(definedBody);
                    } else {
                        char[] encodedData = codec.encode(definedBody);
                        // A newline is placed before every 64th character; 130 encoded characters
                        // give breaks before indexes 64 and 128, producing lines of 64, 64 and 2
                        // characters.
                        if (codec instanceof Uuencode) {
                            // Uuencoded output is wrapped every 64 characters
                            for (int i = 0; i < encodedData.length; i++) {
                                if ((i % 64 == 0) && (i > 0)) {
                                    msgBuffer.append('\n');
                                }
                                msgBuffer.append(encodedData[i]);
                            }
                        } else {
                            msgBuffer.append(new String(encodedData), stringTable[1]);
                        }
                    }
                    // The extra separator is written only when parts follow the body.
                    if (parts.size() > 0) {
                        msgBuffer.append(stringTable[2], stringTable[1]);
                    }
                    // Marks that even the first part needs a separator before its boundary line,
                    // because the encoded body may not end with one.
                    separateFirstPart = true;
                } else {
                    // The parsed body is already in transfer-encoded form, so it is copied without
                    // a codec.
                    msgBuffer.append(stringTable[2], stringTable[1]);
                    byte[] body = messageBody;
                    if ((body != null) && (body.length > 0)) {
                        msgBuffer.append(messageBody);
                        if (parts.size() > 0) {
                            msgBuffer.append(stringTable[2], stringTable[1]);
                        }
                    }
                    separateFirstPart = false;
                }
                // Each part is written as stringTable[3], the boundary and stringTable[2], then
                // the part's own serialized bytes; parts after the first are also preceded by a
                // separator.
                for (int i = 0; i < parts.size(); i++) {
                    if ((i != 0) || separateFirstPart) {
                        msgBuffer.append(stringTable[2], stringTable[1]);
                    }
                    msgBuffer.append(stringTable[3], stringTable[1]);
                    msgBuffer.append(getBoundary(), stringTable[1]);
                    msgBuffer.append(stringTable[2], stringTable[1]);
                    msgBuffer.append(((MimeMessage) parts.elementAt(i)).getMessage());
                }
                // The closing marker wraps the boundary in stringTable[3] on both sides and ends
                // with a separator, and only multipart messages get it.
                if (parts.size() > 0) {
                    msgBuffer.append(stringTable[2], stringTable[1]);
                    msgBuffer.append(stringTable[3], stringTable[1]);
                    msgBuffer.append(getBoundary(), stringTable[1]);
                    msgBuffer.append(stringTable[3], stringTable[1]);
                    msgBuffer.append(stringTable[2], stringTable[1]);
                }
                return msgBuffer.toByteArray();
            } catch (UnsupportedEncodingException ex) {
                // Raised when the charset named by stringTable[1] is not supported by the runtime.
                throw new MimeException(stringTable[0], ex);
            }
        }
        return message;
    }

    /**
     * Stores the whole body in messageBody and returns early unless three things hold: there is a
     * content-type header, its lowercased value starts with stringTable[6], and it has a
     * stringTable[5] boundary attribute.
     */
    private void parseBody(ByteBuffer bodyBuffer) throws UnsupportedEncodingException, MimeException {
        MimeHeader contentType = getHeader(stringTable[4]);
        if (contentType == null) {
            messageBody = bodyBuffer.toByteArray();
            return;
        }
        if (!contentType.getValue().toLowerCase().startsWith(stringTable[6])) {
            messageBody = bodyBuffer.toByteArray();
            return;
        }
        MimeHeaderAttr boundaryAttr = contentType.getAttribute(stringTable[5]);
        if (boundaryAttr == null) {
            messageBody = bodyBuffer.toByteArray();
            return;
        }
        boundaryAttr = contentType.getAttribute(stringTable[5]);
        // Quotes are stripped from the boundary so that a value given as "abc" in quotes matches
        // markers written as abc; the resulting string is the delimiter between parts.
        String partStart = new StringBuffer().append(stringTable[10]).append(removeChar(boundaryAttr.value.trim(), '"')).append(
                stringTable[2]).toString();
        // Looks for the closing marker in two spellings, the second tried only when the first is
        // absent; everything from the match on, the closing marker and any epilogue, is cut off
        // before parts are split.
        int index = bodyBuffer.indexOf(new StringBuffer().append(stringTable[10]).append(removeChar(boundaryAttr.value.trim(),
                '"')).append(stringTable[3]).toString(), stringTable[1]);
        if (index == -1) {
            index = bodyBuffer.indexOf(new StringBuffer().append(stringTable[3]).append(removeChar(boundaryAttr.value.trim(),
                    '"')).append(stringTable[3]).toString(), stringTable[1]);
        }
        ByteBuffer remainder;
        if (index == -1) {
            remainder = bodyBuffer.getBuffer(0);
        } else {
            remainder = bodyBuffer.getBuffer(0, index);
        }
        if (remainder.startsWith(stringTable[3], stringTable[1])) {
            // the body begins directly with the boundary marker, so prefix it before tokenizing
            ByteBuffer prefixed = new ByteBuffer();
            prefixed.append(stringTable[2], stringTable[1]);
            prefixed.append(remainder);
            remainder = prefixed;
        }
        // The first token, the text before the first boundary, becomes messageBody, and each later
        // token is parsed by recursion into a part. If the tokenizer yields nothing, messageBody
        // stays null. addPart sets changed here, and the constructor's finally clears it again.
        ByteTokenizer mimeTokenizer = new ByteTokenizer(remainder, partStart.getBytes(stringTable[1]), true, false);
        if (mimeTokenizer.hasMoreElements()) {
            messageBody = mimeTokenizer.nextBuffer().toByteArray();
        }
        while (mimeTokenizer.hasMoreElements()) {
            ByteBuffer partBytes = mimeTokenizer.nextBuffer();
            addPart(new MimeMessage(partBytes.toByteArray()));
        }
    }

    /**
     * Splits the header block on carriage return and line feed bytes (13 and 10). A block with a
     * single line is parsed as one header and added only if isValid returns true. Longer blocks
     * are unfolded into logical headers, and these are added without that check.
     */
    private void parseHeaders(ByteBuffer headerBuffer) throws UnsupportedEncodingException, MimeException {
        byte[] headerDelimiter = new byte[2];
        headerDelimiter[0] = 13;
        headerDelimiter[1] = 10;
        ByteTokenizer mimeTokenizer = new ByteTokenizer(headerBuffer, headerDelimiter, true);
        ByteBuffer line = mimeTokenizer.nextBuffer();
        ByteBuffer mimeHeaderBuffer = new ByteBuffer();
        if (!mimeTokenizer.hasMoreElements()) {
            MimeHeader header = new MimeHeader();
            header.parse(headerBuffer);
            if (header.isValid()) {
                addHeader(header);
            }
        }
        while (mimeTokenizer.hasMoreElements()) {
            boolean endReached = false;
            mimeHeaderBuffer.append(line);
            line = mimeTokenizer.nextBuffer();
            // unfold continuation lines that begin with a space or a tab
            while (line.startsWith(" ", stringTable[1]) || line.startsWith("\t", stringTable[1])) {
                mimeHeaderBuffer.append(line.getBuffer(1));
                if (!mimeTokenizer.hasMoreElements()) {
                    endReached = true;
                    break;
                }
                line = mimeTokenizer.nextBuffer();
            }
            // Logical headers that are empty or only whitespace are skipped instead of being
            // parsed.
            int headerLen = mimeHeaderBuffer.toString().trim().length();
            if (headerLen > 0) {
                MimeHeader header = new MimeHeader();
                header.parse(mimeHeaderBuffer);
                addHeader(header);
            }
            mimeHeaderBuffer = new ByteBuffer();
            // The last physical line is not a continuation and was not put into the buffer by the
            // loop, so it is parsed here on its own; endReached stops it from being added twice
            // when the block ended in a continuation.
            if (!mimeTokenizer.hasMoreElements() && !endReached) {
                mimeHeaderBuffer.append(line);
                MimeHeader header = new MimeHeader();
                header.parse(mimeHeaderBuffer);
                addHeader(header);
            }
        }
    }

    /**
     * Copies every character except c, so the quoted value "abc" with '"' gives abc. A null string
     * throws a NullPointerException from length(), and when disabledFlag is nonzero a non-empty
     * input comes back unchanged.
     */
    protected static String removeChar(String string, char c) {
        int disabledFlag = MimeMessage.disabledFlag;
        int pos = string.length();
        StringBuffer myBuffer = new StringBuffer(pos);
        for (int i = 0; i < pos; i++) {
            if (disabledFlag != 0L) {
                return string;
            }
            char next = string.charAt(i);
            if (next != c) {
                myBuffer.append(next);
            }
        }
        return myBuffer.toString();
    }

    /**
     * Only the cached field is set under the lock; the header is then added or replaced in place
     * by addReplaceHeader, which takes the lock itself.
     */
    public void setContentType(String contentType) throws MimeException {
        synchronized (this) {
            this.contentType = contentType;
        }
        addReplaceHeader(new MimeHeader(stringTable[4], contentType));
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Returns the value of the stringTable[8] header, or null when the message has no such header.
     */
    public String getContentTransferEncoding() {
        int disabledFlag = MimeMessage.disabledFlag;
        String returnValue = null;
        MimeHeader encHeader = getHeader(stringTable[8]);
        if ((disabledFlag == 0L) && (encHeader == null)) {
            return returnValue;
        }
        returnValue = encHeader.getValue();
        return returnValue;
    }

    /**
     * Encodes with the platform default charset and, unlike the two-argument form, leaves the
     * content-type header alone.
     */
    public void setBody(String body) {
        synchronized (this) {
            setBody(body.getBytes());
        }
    }

    /**
     * Encodes with stringTable[11] when charEncoding is null, and an unsupported charset becomes a
     * MimeException. It then makes sure a content-type header exists, defaulting its value to
     * stringTable[14]. When that value, lowercased, starts with stringTable[15], it adds a
     * stringTable[13] attribute naming the charset used.
     */
    public void setBody(String body, String charEncoding) throws MimeException {
        synchronized (this) {
            this.changed = true;
            try {
                this.definedBody = body.getBytes(charEncoding == null ? stringTable[11] : charEncoding);
                this.messageBody = null;
            } catch (UnsupportedEncodingException ex) {
                throw new MimeException(new StringBuffer().append(stringTable[16]).append(charEncoding).append(stringTable[12]).toString(),
                        ex);
            }
            MimeHeader contentType = getHeader(stringTable[4]);
            if (contentType == null) {
                contentType = new MimeHeader(stringTable[4], stringTable[14]);
            }
            if (contentType.getValue().toLowerCase().startsWith(stringTable[15])) {
                if (charEncoding == null) {
                    contentType.addAttribute(new MimeHeaderAttr(stringTable[13], stringTable[11]));
                } else {
                    contentType.addAttribute(new MimeHeaderAttr(stringTable[13], charEncoding));
                }
            }
            addReplaceHeader(contentType);
        }
    }

    /**
     * Keeps the array reference that was passed in, so later changes to that array change the body
     * that getMessage writes.
     */
    public void setBody(byte[] body) {
        synchronized (this) {
            this.changed = true;
            this.definedBody = body;
            this.messageBody = null;
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and hands it to setBody(byte[]); the
     * stream is closed in finally even when a read throws.
     */
    public void setBody(File uploadFile) throws IOException {
        synchronized (this) {
            FileInputStream fis = new FileInputStream(uploadFile);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int read;
                while ((read = fis.read(buf)) != -1) {
                    baos.write(buf, 0, read);
                }
                setBody(baos.toByteArray());
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Returns null when disabledFlag is zero and the header is absent.
     */
    public String getHeaderValue(String headerName) {
        int disabledFlag = MimeMessage.disabledFlag;
        String returnValue = null;
        MimeHeader header = getHeader(headerName);
        if ((disabledFlag != 0L) || (header != null)) {
            returnValue = header.getValue();
        }
        return returnValue;
    }

    /** This method is used to retrieve the header from the list of headers.
     @param headerName Name of the header to retrieve, the matching process is not CaSe SeNsItIvE.

     @return Null if no such header is found, or the header object.
     */
    public MimeHeader getHeader(String headerName) {
        // Looks up the lowercased name directly first, then falls back to a linear
        // equalsIgnoreCase scan over the keys for names whose lowercased form and ignore-case
        // comparison disagree. A null name throws a NullPointerException.
        MimeHeader returnVal = (MimeHeader) headerIndex.get(headerName.toLowerCase());
        if (returnVal == null) {
            Enumeration enum_ = headerIndex.keys();
            while (enum_.hasMoreElements()) {
                String key = (String) enum_.nextElement();
                if (key.equalsIgnoreCase(headerName)) {
                    returnVal = (MimeHeader) headerIndex.get(key);
                    break;
                }
            }
        }
        return returnVal;
    }

    /**
     * Decodes getBodyData with the stringTable[13] attribute of the content-type header as the
     * charset, defaulting to stringTable[17]. An unsupported charset falls back to the platform
     * default, any other failure yields no text, and a missing body gives an empty string, never
     * null.
     */
    public String getBody() throws MimeException {
        String body = null;
        byte[] data = null;
        try {
            String charEncoding = null;
            MimeHeader contentType = getHeader(stringTable[4]);
            if (contentType != null) {
                MimeHeaderAttr charSetAttr = contentType.getAttribute(stringTable[13]);
                if (charSetAttr != null) {
                    charEncoding = charSetAttr.getValue();
                }
            }
            if (charEncoding == null) {
                charEncoding = stringTable[17];
            }
            data = getBodyData();
            if (data != null) {
                body = new String(data, charEncoding);
            }
        } catch (UnsupportedEncodingException encEx) {
            body = new String(data);
        } catch (Exception ex2) {
            // any other failure leaves the body empty
        }
        if (body == null) {
            body = "";
        }
        return body;
    }

    /**
     * A parsed body is turned into characters with the stringTable[1] charset and decoded by the
     * codec for its transfer-encoding header, or returned as is when there is no codec. Without a
     * parsed body it returns definedBody undecoded. Exceptions are printed and give null, and the
     * internal array is returned directly rather than copied.
     */
    public byte[] getBodyData() throws MimeException {
        byte[] returnVal = null;
        try {
            if (this.messageBody != null) {
                Codec decoder = null;
                MimeHeader encHeader = getHeader(stringTable[8]);
                if (encHeader != null) {
                    decoder = CodecFactory.getCodec(encHeader.getValue());
                }
                if (decoder != null) {
                    char[] encodedData = new String(messageBody, stringTable[1]).toCharArray();
                    returnVal = decoder.decode(encodedData);
                } else {
                    returnVal = messageBody;
                }
            } else {
                returnVal = definedBody;
            }
        } catch (UnsupportedEncodingException encEx) {
            encEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Like getBodyData but never decodes, so a parsed body comes back in its transfer-encoded
     * form.
     */
    public byte[] getRawBodyData() {
        int disabledFlag = MimeMessage.disabledFlag;
        byte[] returnVal = null;
        if ((disabledFlag != 0L) || (this.messageBody != null)) {
            returnVal = messageBody;
        } else {
            returnVal = definedBody;
        }
        return returnVal;
    }

    /** Returns the boundary separator contained as an attribute in the content-type header of the message.
     *	@return The boundary separator string.
     */
    public String getBoundary() throws MimeException {
        // Returns null when there is no content-type header or no boundary attribute. The value is
        // trimmed but keeps any quotes, unlike the quote-stripped form parseBody splits on.
        int disabledFlag = MimeMessage.disabledFlag;
        String returnValue = null;
        MimeHeader contentType = getHeader(stringTable[4]);
        if (disabledFlag == 0L) {
            if (contentType == null) {
                return returnValue;
            }
        }
        MimeHeaderAttr boundary = contentType.getAttribute(stringTable[5]);
        if (disabledFlag == 0L) {
            if (boundary == null) {
                return returnValue;
            }
            boundary = contentType.getAttribute(stringTable[5]);
        }
        returnValue = boundary.getValue().trim();
        return returnValue;
    }

    /**
     * Produces Math.random() times 1000 as a decimal string, so 0.1234 gives "123.4"; addPart
     * appends it to the boundary text.
     */
    private String randomNumber() {
        double nextRand = Math.random();
        nextRand *= 1000.0D;
        return Double.toString(nextRand);
    }

    /**
     * Appends the part and marks the message changed. If no boundary exists yet, it builds one
     * from stringTable[7], the current time in milliseconds and randomNumber. That boundary goes
     * onto the existing content-type header when its value starts with stringTable[6]
     * (case-sensitive here, unlike parseBody), or else onto a new header valued stringTable[9].
     * The stringTable[8] header is removed on every call while disabledFlag is zero.
     */
    public void addPart(MimeMessage newPart) throws MimeException {
        int disabledFlag = MimeMessage.disabledFlag;
        synchronized (this) {
            this.changed = true;
            this.parts.addElement(newPart);
            if (disabledFlag == 0L) {
                if (getBoundary() == null) {
                    String boundaryStr = new StringBuffer().append(new String(stringTable[7])).append(Long.toString(
                            System.currentTimeMillis())).append("").append(randomNumber()).toString();
                    MimeHeader contentType = getHeader(stringTable[4]);
                    MimeHeader multipartHeader = new MimeHeader(stringTable[4], stringTable[9]);
                    if ((contentType != null) && (contentType.getValue().startsWith(stringTable[6]))) {
                        multipartHeader = contentType;
                    }
                    multipartHeader.addAttribute(new MimeHeaderAttr(stringTable[5], boundaryStr));
                    addReplaceHeader(multipartHeader);
                    this.contentType = new String(stringTable[9]);
                }
                removeHeader(stringTable[8]);
            }
        }
    }

    /** Returns an enumeration of MimeMessages that represent the parts
     *	of this message.
     *
     *	@return An Enumeration object containing MimeMessages for each part.
     */
    public Enumeration getParts() {
        // Enumerates the live parts vector, so parts added or removed meanwhile show up in the
        // enumeration.
        return parts.elements();
    }

    /**
     * An index outside the parts vector throws ArrayIndexOutOfBoundsException; the boundary header
     * stays in place even after the last part is removed.
     */
    public void removePart(int index) {
        synchronized (this) {
            this.changed = true;
            this.parts.removeElementAt(index);
        }
    }

    /**
     * Clears all parts but leaves the multipart content-type header and its boundary as they are.
     */
    public void removeParts() {
        synchronized (this) {
            this.changed = true;
            this.parts.clear();
        }
    }

    /**
     * Appends even when a header with the same name exists, so duplicates are kept in order while
     * headerIndex points to the newest one; a name matching stringTable[18] after lowercasing also
     * updates the cached content type.
     */
    public void addHeader(MimeHeader header) {
        int disabledFlag = MimeMessage.disabledFlag;
        synchronized (this) {
            this.changed = true;
            String name = header.name.toLowerCase();
            if (disabledFlag == 0L) {
                if (name.equals(stringTable[18])) {
                    this.contentType = header.value;
                }
                this.headers.addElement(header);
                this.headerIndex.put(header.getName().toLowerCase(), header);
            }
        }
    }

    /**
     * Replaces the first header with the same case-insensitive name in place, keeping its position
     * in the output, or appends through addHeader when there is none; later duplicates of that
     * name remain in the list.
     */
    public void addReplaceHeader(MimeHeader header) {
        int disabledFlag = MimeMessage.disabledFlag;
        synchronized (this) {
            this.changed = true;
            int index = indexOfHeader(header.name);
            if (disabledFlag == 0L) {
                if (index != -1) {
                    this.headers.set(index, header);
                } else {
                    addHeader(header);
                }
            }
            if (disabledFlag != 0L) {
                this.headers.set(index, header);
            }
            this.headerIndex.put(header.name.toLowerCase(), header);
        }
    }

    public void addReplaceHeader(String name, String value) throws MimeException {
        synchronized (this) {
            addReplaceHeader(new MimeHeader(name, value));
        }
    }

    /**
     * Returns the position of the first header whose name matches ignoring case, or -1 when none
     * does.
     */
    private int indexOfHeader(String name) {
        int inputPos = -1;
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader tmpHeader = (MimeHeader) headers.elementAt(i);
            if (tmpHeader.name.toLowerCase().equals(name.toLowerCase())) {
                inputPos = i;
                break;
            }
        }
        return inputPos;
    }

    public void addHeader(String name, String value) throws MimeException {
        addHeader(new MimeHeader(name, value));
    }

    /**
     * Does nothing unless headerIndex has the lowercased name. Matches are collected first and
     * removed afterwards, so removing elements does not shift the loop past neighbouring matches.
     * Every case-insensitive match is targeted.
     */
    public void removeHeader(String name) {
        if (this.headerIndex.containsKey(name.toLowerCase())) {
            this.changed = true;
            Vector toDelete = new Vector();
            for (int i = 0; i < headers.size(); i++) {
                MimeHeader tmpHeader = (MimeHeader) headers.elementAt(i);
                if (tmpHeader.getName().equalsIgnoreCase(name)) {
                    toDelete.add(tmpHeader);
                }
            }
            for (int i = 0; i < toDelete.size(); i++) {
                this.headers.remove(toDelete.elementAt(i));
            }
            this.headerIndex.remove(name.toLowerCase());
        }
    }

    /**
     * Enumerates the live headers vector in insertion order, duplicates included.
     */
    public Enumeration getHeaders() {
        return this.headers.elements();
    }

    /**
     * Builds a separate vector of the headers whose names match ignoring case, so later header
     * changes do not affect the enumeration returned.
     */
    public Enumeration getHeaders(String name) {
        Vector returnHeaders = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader tmpHeader = (MimeHeader) headers.elementAt(i);
            if (tmpHeader.getName().equalsIgnoreCase(name)) {
                returnHeaders.addElement(tmpHeader);
            }
        }
        return returnHeaders.elements();
    }

    /**
     * Returns the stored part object itself, so changes to it show up when this message is
     * serialized; an invalid index throws ArrayIndexOutOfBoundsException.
     */
    public MimeMessage getPart(int index) {
        return (MimeMessage) this.parts.elementAt(index);
    }
}
