package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An object of the <code>SmtpSsh</code> class provides access to an SMTP server via SSH. Therefore, commands and data sent to the SMTP server by this
 * client are encrypted, as well as any information sent from the server back to the client.
 * 
 * @see com.elrorio.inet.smtp.Smtp
 */
public class SmtpSsh extends Smtp
{
    /** Holds the SSH parameters for this SMTP client. */
    private SshParameters sshParameters;

    /** Holds the IpClientSsh object which this SMTP client uses to connect via SSH. */
    private IpClientSsh ipClient;

    /** Incremented after a connect while Preconditions.enabled is set. */
    public static int connectCount;

    /** String constants decoded in the static initializer. */
    private static String[] strings;

    /**
     * Creates an SmtpSsh object.
     * 
     * @param hostname
     *            the hostname to connect to.
     */
    public SmtpSsh(String hostname) {
        super(hostname);
    }

    /**
     * Creates an SmtpSsh object.
     * 
     * @param sshParameters
     *            the SshParameters object for this SMTP client.
     * @param hostname
     *            the hostname to connect to.
     */
    public SmtpSsh(SshParameters sshParameters, String hostname) {
        super(hostname);
        this.sshParameters = sshParameters;
    }

    /**
     * Creates an SmtpSsh object.
     */
    public SmtpSsh() {
        super();
    }

    /**
     * Connects to the host via SSH. If the connection fails it throws a <code>SmtpException</code>.
     * 
     * @exception SmtpException
     *                if an error occurs while connecting or greeting the server.
     */
    public void connect() throws SmtpException {
        boolean bMark = (connectCount == 0);
        try {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[3]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());
            fireSmtpConnected(hostname);
            readResponse();
            // pick the address used to greet the mail server
            String heloName = null;
            if (bMark) {
                if ((heloAddress != null) && (heloAddress.trim().length() > 0)) {
                    heloName = heloAddress;
                } else {
                    try {
                        heloName = InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException unex) {
                        heloName = strings[1];
                    }
                }
            } else {
                heloName = heloAddress;
            }
            try {
                writeCommand(smtpOut, new StringBuffer().append(strings[2]).append(heloName).toString());
                readResponse();
            } catch (Exception e) {
                writeCommand(smtpOut, new StringBuffer().append(strings[0]).append(heloName).toString());
                // on error, retry the greeting with the alternate command.
                readResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }
        if (Preconditions.enabled) {
            ++connectCount;
        }
    }

    /**
     * Disconnects from the SMTP server. It sends a closing command, disconnects the underlying client and then sets smtpOut, smtpIn and smtpConn to
     * null.
     * 
     * @exception SmtpException
     *                if an I/O error occurs during disconnect.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (connectCount == 0) {
                    if (smtpOut != null) {
                        writeCommand(smtpOut, strings[4]);
                        readResponse();
                        ipClient.disconnect();
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    } // if( smtpOut != null )
                } else {
                    smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        } // synchronized( this )
        fireSmtpDisconnected(hostname);
        if (connectCount != 0) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    /**
     * Returns the <code>SshParameters</code> object used to connect to the remote host.
     * 
     * @return the SshParameters object.
     * @see com.elrorio.inet.ssh.util.SshParameters
     */
    public SshParameters getSshParameters() {
        return sshParameters;
    }

    /**
     * Sets the <code>SshParameters</code> object used to connect to the remote host.
     * 
     * @param sshParameters
     *            the SshParameters object.
     * @see com.elrorio.inet.ssh.util.SshParameters
     */
    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    // decode the string constants used by this class
    static {
        String[] s = new String[5];
        char[] c;
        int l;
        char[] encoded1;
        int length1 = (encoded1 = c = "".toCharArray()).length;
        for (int i = 0; length1 > i; ++i) {
            l = encoded1[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 51;
                break;
            case 1:
                b = 39;
                break;
            case 2:
                b = 124;
                break;
            case 3:
                b = 92;
                break;
            default:
                b = 26;
            }
            c[i] = ((char) (l ^ b));
        }
        s[0] = new String(c).intern();
        char[] encoded2;
        int length2 = (encoded2 = c = "".toCharArray()).length;
        for (int i = 0; length2 > i; ++i) {
            l = encoded2[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 51;
                break;
            case 1:
                b = 39;
                break;
            case 2:
                b = 124;
                break;
            case 3:
                b = 92;
                break;
            default:
                b = 26;
            }
            c[i] = ((char) (l ^ b));
        }
        s[1] = new String(c).intern();
        char[] encoded3;
        int length3 = (encoded3 = c = "".toCharArray()).length;
        for (int i = 0; length3 > i; ++i) {
            l = encoded3[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 51;
                break;
            case 1:
                b = 39;
                break;
            case 2:
                b = 124;
                break;
            case 3:
                b = 92;
                break;
            default:
                b = 26;
            }
            c[i] = ((char) (l ^ b));
        }
        s[2] = new String(c).intern();
        char[] encoded4;
        int length4 = (encoded4 = c = "".toCharArray()).length;
        for (int i = 0; length4 > i; ++i) {
            l = encoded4[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 51;
                break;
            case 1:
                b = 39;
                break;
            case 2:
                b = 124;
                break;
            case 3:
                b = 92;
                break;
            default:
                b = 26;
            }
            c[i] = ((char) (l ^ b));
        }
        s[3] = new String(c).intern();
        char[] encoded5;
        int length5 = (encoded5 = c = "".toCharArray()).length;
        for (int i = 0; length5 > i; ++i) {
            l = encoded5[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 51;
                break;
            case 1:
                b = 39;
                break;
            case 2:
                b = 124;
                break;
            case 3:
                b = 92;
                break;
            default:
                b = 26;
            }
            c[i] = ((char) (l ^ b));
        }
        s[4] = new String(c).intern();
        strings = s;
    }
}
