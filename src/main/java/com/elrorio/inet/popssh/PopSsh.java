/*
 * Runs a POP session over an SSH channel by swapping the transport under the base Pop client.
 * connect builds an IpClientSsh from the stored SshParameters, host, port and timeout, and wraps
 * its streams into the inherited in and out fields. It then reads the greeting and logs in by APOP
 * or PASS according to authMode. disconnect sends a closing command and shuts the channel,
 * clearing the streams and firing the disconnect event even when that fails.
 */
package com.elrorio.inet.popssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class PopSsh extends Pop {
    /**
     * Passed to IpClientSsh on each connect; the two constructors without it leave it null until
     * setSshParameters is called.
     */
    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    /**
     * Unmasked once at class load; index 0 is the command disconnect sends, index 1 the message
     * used when disconnect hits a NullPointerException, as when never connected.
     */
    private static final String[] STRINGS = {decode(""), decode("")};

    public PopSsh() {
    }

    public PopSsh(String hostname, String username, String password) {
        super(hostname, username, password);
    }

    public PopSsh(SshParameters sshParameters, String hostname, String username, String password) {
        super(hostname, username, password);
        this.sshParameters = sshParameters;
    }

    // string literals are stored XOR-masked and unmasked when the class is loaded
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by position, e.g. index 7 gives 7 % 5 = 2, so key
            // 41.
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void connect() throws PopException {
        try {
            // A fresh client is built on each connect, so changes to sshParameters, port or
            // timeout apply from the next connection.
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            in = new BufferedInputStream(ipClient.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(ipClient.getOutputStream()));
            // read the server greeting, which is passed on to the login
            String welcome = readLine(in);
            debug(welcome);
            if (authMode == AUTH_APOP) {
                loginAPOP(welcome);
            } else {
                loginPASS(welcome);
            }
            firePopConnected();
        } catch (Exception e) {
            // Cleanup failures, including ipClient still being null, are discarded so the original
            // cause is what gets rethrown.
            try {
                ipClient.disconnect();
            } catch (Exception ignored) {
            }
            throw new PopException(e.getMessage(), e);
        }
    }

    public void disconnect() throws PopException {
        try {
            // Holding the instance lock keeps the closing command and the channel close together
            // against other code synchronized on this object.
            synchronized (this) {
                issueCommand(STRINGS[0]);
                ipClient.disconnect();
            }
        } catch (NullPointerException e) {
            throw new PopException(STRINGS[1]);
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        } finally {
            // Runs even on failure, so the streams are dropped and listeners hear of the
            // disconnect whatever happened.
            out = null;
            in = null;
            firePopDisconnected();
        }
    }

	public SshParameters getSshParameters() {
		return sshParameters;
	}

	public void setSshParameters(SshParameters sshParameters) {
		this.sshParameters = sshParameters;
	}
}
