package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.Armour;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Reads a private key from an <i>OpenSSH</i> PEM file: the armour, the <code>Proc-Type</code> and <code>DEK-Info</code>
 * headers of an encrypted key and the base64 body, which is decrypted if need be and handed to the format to restore
 * the key pair from.
 *
 */
public abstract class OpenSSHFormat {

    /** Read by the format classes; false. */
    static boolean flag;

    private final CipherFactory cipherFactory = new CipherFactory();

    /**
     * Reads the key pair from a PEM file.
     *
     * @param in
     *            the file
     * @param passphrase
     *            passphrase of an encrypted key; not read for an unencrypted one
     * @return the key pair
     * @throws FormatException
     *             if the file is not a PEM private key of this format or cannot be decrypted
     * @throws IOException
     */
    public KeyPairSpec read(InputStream in, String passphrase) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        byte[] data = Armour.read(in, "-----", headers);
        try {
            if ("4,ENCRYPTED".equals(headers.get("Proc-Type"))) {
                String dekInfo = headers.get("DEK-Info");
                int comma = dekInfo.indexOf(',');
                KeyFactory keyFactory = new KeyFactory(passphrase, HexFormat.of().parseHex(dekInfo.substring(comma + 1)));
                data = cipherFactory.createDecipher(dekInfo.substring(0, comma), keyFactory).doFinal(data);
            }
            return restoreKeyPair(new Record(data));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Restores the key pair from the decrypted body.
     *
     * @param record
     *            the body
     * @return the key pair
     * @throws IOException
     *             if the body ends early
     */
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;
}
