package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthBanner extends Message {

    public static final int TYPE = 53;

    public static SshMsgUserauthBanner readFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        String message = new String(SshString.readValue(in), decodedStrings[1]);
        String languageTag = new String(SshString.readValue(in), decodedStrings[0]);
        return new SshMsgUserauthBanner(message, languageTag);
    }

    public SshMsgUserauthBanner(String message, String languageTag) {
        super(SshMsgUserauthBanner.TYPE);
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(message.getBytes(decodedStrings[1]), out);
        SshString.writeValue(languageTag.getBytes(decodedStrings[0]), out);
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(decodedStrings[2]);
        str.append(decodedStrings[4]).append(message);
        str.append(decodedStrings[3]).append(languageTag).append("");
        return str.toString();
    }

    private final String message;
    private final String languageTag;

    private static String[] decodedStrings;

    // XOR-decodes the stored strings
    static {
        char[] cArray;
        char[] cArray2;
        int n;
        int n2;
        String[] stringArray;
        String string2 = "".intern();
        String string3 = "\u0017\u0019u\u000c\t".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        stringArray = new String[5];

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[0] = new String(cArray2).intern();
        string2 = "".intern();
        string3 = "\u0017\u0019u\u000c\t".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[1] = new String(cArray2).intern();
        string2 = "".intern();
        string3 = "\u0017\u0019u\u000c\t".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[2] = new String(cArray2).intern();

        string2 = "".intern();
        string3 = "\u0017\u0019u\u000c\t".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[3] = new String(cArray2).intern();

        string2 = "".intern();
        string3 = "\u0017\u0019u\u000c\t".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[4] = new String(cArray2).intern();

        decodedStrings = stringArray;
    }
}
