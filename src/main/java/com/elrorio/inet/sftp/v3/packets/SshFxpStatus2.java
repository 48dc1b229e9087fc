/*
 * Extends SshFxpStatus into a status reply that adds a message and a language tag after the
 * numeric code. readFrom reads the request id, the int code, the message and then the tag. writeTo
 * writes the superclass fields, then the message, then the tag, so the reading and writing orders
 * must stay in step. toString appends the two strings to the superclass text, each after a label
 * from a static table.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {
    //~ Instance fields ------------------------------------------------------------------------------------------------

    protected final String message;
    protected final String languageTag;

    //~ Static methods and constructors --------------------------------------------------------------------------------

    public static SftpPacket readFrom(InputStream is, String enc)
        throws IOException {
        long requestId = SshUint32.readLongFrom(is);

        // Java evaluates arguments from left to right, so the stream is consumed as code, message
        // and then tag, in wire order.
        SshFxpStatus2 sftpPacket = new SshFxpStatus2(SshUint32.readIntFrom(is), SshString.readValue(is, enc), SshString.readValue(is, enc));
        sftpPacket.setId(requestId);
        return sftpPacket;
    }

    public SshFxpStatus2(int code, String message, String languageTag) {
        super(code);
        // Both strings must be non-null because writeTo and toString use them without checks.
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream os, String enc)
        throws IOException {
        // The superclass output comes first, so readers of this packet must parse the code before
        // the two strings.
        super.writeTo(os, enc);
        SshString.writeValue(message, enc, os);
        SshString.writeValue(languageTag, enc, os);
    }

    public String toString() {

        boolean b = flag;
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        // strings[0] labels the message and strings[1] labels the tag.
        sb.append(strings[0]).append(message);
        sb.append(strings[1]).append(languageTag).append("");
        String s = sb.toString();
        if (b)
            Preconditions.flag = !Preconditions.flag;
        return s;
    }


    public static boolean flag;
    private static String strings[];

    // decodes the XOR-masked string table
    static {
        // Two labels are built, and each character is XORed with a five-character key chosen by
        // index mod 5, so index 7 uses key[2].
        String as[] = new String[2];
        char ac[] = "".toCharArray();
        // The bound is re-read from ac.length on each pass, and the loop ends once the index
        // reaches it.
        for (int i = 0, j = ac.length; j > i; j = ac.length) {
            ac[i] = (char) (ac[i] ^ (new char[] {'}', '[', 'c', '\005', '\004'
            })[i % 5]);
            i++;
        }

        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int k = 0, l = ac.length; l > k; l = ac.length) {
            ac[k] = (char) (ac[k] ^ (new char[] {'}', '[', 'c', '\005', '\004'
            })[k % 5]);
            k++;
        }

        as[1] = (new String(ac)).intern();
        strings = as;
    }
}
