/*
 * Models one MIME header as a name, a value and an ordered list of attributes, and converts
 * between that model and header text. Every constructor reaches the three-argument one, which
 * encodes the value for a charset; for address-list headers only the display names are encoded.
 * parse goes the other way: it unfolds raw bytes, splits name from value at the first byte 58 and,
 * for two name prefixes, breaks the value into MimeHeaderAttr parts. toString rebuilds the text
 * and folds it near 75 characters unless folding is off, using fixed text from the strings table
 * that the static initializer fills when the class loads.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader
implements MimeConstants, Serializable {
    /**
     * Delimiter byte used in parse to split a value into its primary part and attribute parts.
     */
    private static final byte[] separator = new byte[]{59};
    protected String name;
    protected String value;
    /**
     * Kept in insertion order; duplicate names (compared case-insensitively) replace in place
     * rather than append, so toString emits each name once.
     */
    private Vector attributes = null;
    /**
     * When false, fold returns its input unchanged and toString emits one line.
     */
    private boolean folding = true;
    private boolean folded = false;
    private static String[] strings;

    public MimeHeader() throws MimeException {
        this("", "", strings[8]);
    }

    public MimeHeader(String name, String value) throws MimeException {
        this(name, value, strings[8]);
    }

    /**
     * Every other constructor chains here, so attributes is never null once construction finishes;
     * an unsupported charset becomes a MimeException carrying the charset name.
     */
    public MimeHeader(String name, String value, String charset) throws MimeException {
        this.name = name;
        this.value = value;
        this.attributes = new Vector();
        try {
            this.value = this.encodeValue(name, value, charset);
            return;
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new MimeException(strings[11] + charset);
        }
    }

    /**
     * Runs the no-argument constructor first so attributes exists before parse calls addAttribute.
     */
    public MimeHeader(byte[] data) throws MimeException {
        this();
        this.parse(data);
    }

    /**
     * Three header names bypass encoding, four are treated as address lists, and any other name is
     * encoded as plain text. The offset passed to the encoder is the name length plus 2, so a
     * 7-character name gives 9.
     */
    private String encodeValue(String name, String value, String charset) throws UnsupportedEncodingException {
        if (name.equalsIgnoreCase(strings[12]) || name.equalsIgnoreCase(strings[14]) || name.equalsIgnoreCase(strings[16])) {
            return value;
        }
        if (!(name.equalsIgnoreCase(strings[19]) || name.equalsIgnoreCase(strings[13]) || name.equalsIgnoreCase(strings[18]) || name.equalsIgnoreCase(strings[15]))) {
            return this.encodeText(value, charset, name.length() + 2);
        }
        // address headers: encode only the display names
        Enumeration enumeration = new EmailAddressList(value).getEmailAddresses();
        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        // Entries after the first are preceded by strings[20]; an address with a null or blank
        // display name is written as its bare email.
        while (enumeration.hasMoreElements()) {
            ++count;
            EmailAddress emailAddress = (EmailAddress)enumeration.nextElement();
            String addressName = emailAddress.getName();
            String email = emailAddress.getEmail();
            if (count != 1) {
                stringBuffer.append(strings[20]);
            }
            if (addressName == null || addressName.trim().length() == 0) {
                stringBuffer.append(email);
                continue;
            }
            StringBuffer entry = new StringBuffer();
            String trimmedName = addressName.trim();
            String trimmedEmail = email.trim();
            // In this branch the first and last characters of the trimmed name are removed before
            // encoding and the encoded text is wrapped again; both branches use offset 0 because
            // the name does not start the line.
            if (trimmedName.startsWith("") && trimmedName.endsWith("")) {
                entry.append("");
                entry.append(this.encodeText(trimmedName.substring(1, trimmedName.length() - 1), charset, 0));
                entry.append("");
            } else {
                entry.append(this.encodeText(trimmedName, charset, 0));
            }
            entry.append(strings[17] + trimmedEmail + "");
            stringBuffer.append(entry.toString());
        }
        return stringBuffer.toString();
    }

    /**
     * A null text is encoded as an empty string rather than passed on to the encoder.
     */
    private String encodeText(String text, String charset, int offset) throws UnsupportedEncodingException {
        if (text == null) {
            text = "";
        }
        return RFC2047Encoder.encode(text, charset, offset);
    }

    protected void parse(byte[] data) throws MimeException {
        this.parse(new ByteBuffer(data));
    }

    /**
     * Unfolding happens before the split, so a value spread over continuation lines is parsed as
     * one line.
     */
    protected void parse(ByteBuffer byteBuffer) throws MimeException {
        ByteBuffer unfolded = new ByteBuffer(this.unfold(byteBuffer.toString()).getBytes());
        try {
            int colon = unfolded.indexOf((byte)58);
            ByteBuffer nameBuffer = unfolded.getBuffer(0, colon);
            ByteBuffer valueBuffer = unfolded.getBuffer(colon + 1);
            // Drops one leading space after the separator; further spaces stay in the value.
            if (valueBuffer.startsWith(" ", strings[5])) {
                valueBuffer = valueBuffer.getBuffer(1);
            }
            this.name = nameBuffer.toString(strings[5]);
            // For names starting with either prefix, the first token becomes the value and each
            // non-blank later token is parsed as an attribute. Adding goes through addAttribute,
            // so a repeated attribute name keeps only the last one.
            if (this.name.toLowerCase().startsWith(strings[4]) || this.name.toLowerCase().startsWith(strings[3])) {
                ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(valueBuffer, separator);
                this.value = tokenizer.nextBuffer().toString(strings[5]);
                while (tokenizer.hasMoreElements()) {
                    ByteBuffer attrBuffer = tokenizer.nextBuffer();
                    if (attrBuffer.toString().trim().length() == 0) {
                        continue;
                    }
                    MimeHeaderAttr mimeHeaderAttr = new MimeHeaderAttr();
                    mimeHeaderAttr.parse(attrBuffer);
                    this.addAttribute(mimeHeaderAttr);
                }
                return;
            }
            this.value = valueBuffer.toString(strings[5]);
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new MimeException(strings[2]);
        }
        catch (Exception exception) {
            throw new MimeException(strings[6] + exception, exception);
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * Same as getValueString, but the result is passed to MimeMessage.removeChar with the
     * double-quote character.
     */
    public String getValue() {
        return MimeMessage.removeChar(this.getValueString(), '\"');
    }

    /**
     * Names equal to either attribute-bearing name return the stored value as is; other values are
     * decoded only when they contain strings[10]. The test here is equality, whereas parse tests
     * the prefix.
     */
    public String getValueString() {
        String lowerName = this.name.toLowerCase();
        if (lowerName.equals(strings[4]) || lowerName.equals(strings[3])) {
            return this.value;
        }
        if (this.value.indexOf(strings[10]) == -1) {
            return this.value;
        }
        return RFC2047Encoder.getDecodedValue(this.value);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Scans the whole list without stopping, so if several stored names match, the last match is
     * the one overwritten.
     */
    public void addAttribute(MimeHeaderAttr mimeHeaderAttr) {
        int index = -1;
        for (int n = 0; n < this.attributes.size(); ++n) {
            MimeHeaderAttr existing = (MimeHeaderAttr)this.attributes.elementAt(n);
            if (existing.name.toLowerCase().equals(mimeHeaderAttr.name.toLowerCase())) {
                index = n;
            }
        }
        if (index != -1) {
            this.attributes.set(index, mimeHeaderAttr);
            return;
        }
        this.attributes.add(mimeHeaderAttr);
    }

    public void addAttribute(String name, String value) throws MimeException {
        this.addAttribute(new MimeHeaderAttr(name, value));
    }

    public void removeAttribute(int index) {
        this.attributes.removeElementAt(index);
    }

    /**
     * Returns the first case-insensitive match, or null when none exists.
     */
    public MimeHeaderAttr getAttribute(String name) {
        for (int n = 0; n < this.attributes.size(); ++n) {
            MimeHeaderAttr mimeHeaderAttr = (MimeHeaderAttr)this.attributes.elementAt(n);
            if (mimeHeaderAttr.name.toLowerCase().equals(name.toLowerCase())) {
                return mimeHeaderAttr;
            }
        }
        return null;
    }

    public Enumeration getAttributes() {
        return this.attributes.elements();
    }

    /**
     * Writes name, strings[0] and value, then each attribute preceded by strings[1], and folds the
     * complete line, attributes included.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(this.name);
        stringBuffer.append(strings[0]);
        stringBuffer.append(this.value);
        for (int n = 0; n < this.attributes.size(); ++n) {
            stringBuffer.append(strings[1]);
            stringBuffer.append(this.attributes.elementAt(n).toString());
        }
        return this.fold(stringBuffer.toString());
    }

    /**
     * A string of 75 characters is returned unchanged, while one of 76 is split. Each cut is at
     * the last space at or before index 75 of the remaining text, and the space stays at the start
     * of the next piece.
     */
    protected String fold(String string) {
        if (!this.folding) {
            return string;
        }
        int maxLength = 75;
        if (string.length() <= maxLength) {
            return string;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int lines = 0;
        int start = string.indexOf("") + 1;
        String head = string.substring(0, start);
        String rest = string.substring(start);
        stringBuffer.append(head);
        while (true) {
            int space = rest.lastIndexOf(" ", maxLength);
            if (space <= 0) {
                // no usable whitespace: split at fixed positions
                try {
                    while (true) {
                        int cut = lines == 0 ? maxLength - head.length() : maxLength;
                        head = rest.substring(0, cut);
                        rest = rest.substring(cut);
                        if (lines == 0) {
                            ++lines;
                            stringBuffer.append(head);
                        } else {
                            stringBuffer.append(" " + head);
                        }
                        if (rest.length() <= maxLength) {
                            break;
                        }
                        stringBuffer.append(strings[7]);
                    }
                    stringBuffer.append(strings[9] + rest);
                    break;
                }
                catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                    stringBuffer.append(rest + strings[7]);
                    break;
                }
            }
            head = rest.substring(0, space);
            rest = rest.substring(space);
            if (lines == 0) {
                ++lines;
                stringBuffer.append(head);
            } else {
                stringBuffer.append(" " + head);
            }
            if (rest.length() > maxLength) {
                stringBuffer.append(strings[7]);
                continue;
            }
            stringBuffer.append(strings[9] + rest);
            break;
        }
        // Only set on the folding path; the unchanged-string returns leave it as it was.
        this.folded = true;
        return stringBuffer.toString();
    }

    /**
     * StringTokenizer treats strings[7] as a set of delimiter characters, so runs of them collapse
     * and empty pieces vanish. Each piece is trimmed and the pieces are joined by single spaces.
     */
    protected String unfold(String string) {
        StringBuffer stringBuffer = new StringBuffer();
        StringTokenizer stringTokenizer = new StringTokenizer(string, strings[7]);
        boolean first = true;
        while (stringTokenizer.hasMoreElements()) {
            String token = ((String)stringTokenizer.nextElement()).trim();
            if (first) {
                stringBuffer.append(token);
            } else {
                stringBuffer.append(" " + token);
            }
            first = false;
        }
        return stringBuffer.toString();
    }

    public boolean isFolding() {
        return this.folding;
    }

    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    /**
     * A null name or one made only of whitespace makes the header invalid.
     */
    public boolean isValid() {
        if (this.name == null) {
            return false;
        }
        return this.name.trim().length() > 0;
    }

    static {
        // Each character is XORed with one of five keys picked by its position modulo 5, and the
        // results are interned into strings, the table indexed throughout the class.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int key;
                switch (i % 5) {
                    case 0: {
                        key = 92;
                        break;
                    }
                    case 1: {
                        key = 122;
                        break;
                    }
                    case 2: {
                        key = 90;
                        break;
                    }
                    case 3: {
                        key = 113;
                        break;
                    }
                    default: {
                        key = 69;
                    }
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
