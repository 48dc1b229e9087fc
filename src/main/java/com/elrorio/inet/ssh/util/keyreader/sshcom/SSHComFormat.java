package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.Armour;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a private key from an <i>ssh.com</i> file: the armour, the header lines (kept as the record's comments, a
 * trailing backslash continuing a line), and the base64 body of magic number, length, key type, cipher name and key
 * data, which is decrypted if need be and handed to the format to restore the key pair from.
 */
public abstract class SSHComFormat {

    private static final int MAGIC = 0x3f6ff9eb;

    private final CipherFactory cipherFactory = new CipherFactory();

    /**
     * Reads the key pair from an ssh.com file.
     *
     * @param in
     *            the file
     * @param passphrase
     *            passphrase of an encrypted key; not read for an unencrypted one
     * @return the key pair
     * @throws FormatException
     *             if the file is not an ssh.com private key of this format or cannot be decrypted
     * @throws IOException
     */
    public KeyPairSpec read(InputStream in, String passphrase) throws IOException {
        Map<String, String> comments = new HashMap<String, String>();
        DataReader data = new DataReader(new ByteArrayInputStream(Armour.read(in, "---- ", comments)));
        try {
            if (data.readInt() != MAGIC) {
                throw new FormatException("no ssh.com private key");
            }
            data.readInt();
            Record record = new Record(data.readString(), data.readString(), comments, data.readStringAsByteArray());
            if (record.isEncrypted()) {
                record = record.decrypt(cipherFactory, new KeyFactory(passphrase));
            }
            return restoreKeyPair(record);
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Restores the key pair from the decrypted key data.
     *
     * @param record
     *            the record read
     * @return the key pair
     * @throws IOException
     *             if the key data ends early
     */
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;
}
