/*
 * Models the SSH user authentication failure message, type 51, whose body is a name list of
 * authentication methods followed by a partial-success boolean. readFrom parses these two fields
 * in that order, and writeTo writes them in the same order after the header that the Message base
 * class writes, so the two methods must stay in step. Instances cannot be changed after
 * construction. toString joins three statically decoded strings with the field values.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    /**
     * Reading starts at the name list, so the caller must already have consumed the message type.
     */
    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        String[] authenticationList = SshNameList.readNamesFrom(in);
        boolean partial = SshBoolean.readBooleanFrom(in);
        return new SshMsgUserauthFailure(authenticationList, partial);
    }

    public SshMsgUserauthFailure(String[] authenticationList, boolean partial) {
        super(SshMsgUserauthFailure.TYPE);
        // Only a null list is rejected. The array is kept by reference, so later changes the
        // caller makes to it show through getAuthenticationList and writeTo.
        Preconditions.checkNotNull(authenticationList);
        this.authenticationList = authenticationList;
        this.partial = partial;
    }

    public String[] getAuthenticationList() {
        return authenticationList;
    }

    public boolean partialSuccess() {
        return partial;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshNameList.writeNamesTo(authenticationList, out);
        SshBoolean.writeBooleanTo(partial, out);
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(decodedStrings[2]);
        // decodedStrings[2] opens the text, [0] comes before the name list and [1] before the
        // flag.
        str.append(decodedStrings[0]).append(new SshNameList(authenticationList));
        str.append(decodedStrings[1]).append(partial);
        return str.toString();
    }

    private final String[] authenticationList;
    private final boolean partial;

    private static String[] decodedStrings;

    // XOR-decodes the stored strings
    static {
        char[] cArray;
        char[] cArray2;
        int n;
        int n2;
        String[] stringArray;
        String string2 = "".intern();
        String string3 = "+[t\ns".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        // Each of the three entries is decoded by the same loop, XORing every character with the
        // five-character key at index n2 % 5. The array is assigned to the field only after all
        // three entries are filled.
        stringArray = new String[3];
        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[0] = new String(cArray2).intern();

        string2 = "".intern();
        string3 = "+[t\ns".intern();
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
        string3 = "+[t\ns".intern();
        n = string2.toCharArray().length;
        n2 = 0;

        cArray2 = string2.toCharArray();
        while (n > n2) {
            cArray = cArray2;
            cArray[n2] = (char) (cArray[n2] ^ string3.toCharArray()[n2 % 5]);
            ++n2;
        }

        stringArray[2] = new String(cArray2).intern();
        decodedStrings = stringArray;
    }
}
