package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;

/** An attribute (name=value) of a Mime header, such as a content type's boundary or charset. */
public class MimeHeaderAttr implements Serializable {
    protected String name;
    protected String value;

    public MimeHeaderAttr() {
    }

    public MimeHeaderAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Reads name=value; the value is kept as written, quotes included. */
    protected void parse(ByteBuffer buffer) {
        String text = buffer.toString();
        int equals = text.indexOf('=');
        this.name = (equals == -1 ? text : text.substring(0, equals)).trim();
        this.value = equals == -1 ? "" : text.substring(equals + 1).trim();
    }

    /** @return the value without its quotes. */
    public String getValue() {
        return MimeMessage.removeChar(this.value, '"');
    }

    public String toString() {
        return this.name + '=' + this.value;
    }
}
