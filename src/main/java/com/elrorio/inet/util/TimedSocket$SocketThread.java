package com.elrorio.inet.util;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * class for getting a socket in a different thread
 */
class TimedSocket$SocketThread extends Thread {

    private volatile Socket socket = null;
    private InetAddress address = null;
    private int port = 0;
    private IOException error = null;
    private int timeout = 0;
    private InetAddress localAddress = null;
    private int localPort = 0;
    private boolean running = false;
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;

    private boolean useProxy = false;
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = TimedSocket$SocketThread.strings[0];
    private String host = null;
    private TimedSocket$SleepThread timer = null;

    private static String[] strings;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
    }

    /**
     * strings are stored XOR-encoded and decoded on class load
     *
     * @param encoded the encoded text
     * @return the decoded text
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * constructor
     *
     * @param address       the address to connect to
     * @param port          the port to connect to
     * @param timeoutMillis time out during connect in millis
     */
    public TimedSocket$SocketThread(InetAddress address, int port, int timeoutMillis) {
        this.address = address;
        this.port = port;
        this.timeout = timeoutMillis;
    }

    /**
     * constructor
     *
     * @param host          the address to connect to
     * @param port          the port to connect to
     * @param timeoutMillis time out during connect in millis
     */
    public TimedSocket$SocketThread(String host, int port, int timeoutMillis) {
        this.host = host;
        this.port = port;
        this.timeout = timeoutMillis;
    }

    /**
     * constructor
     *
     * @param address       the address to connect to
     * @param port          the port to connect to
     * @param timeoutMillis time out during connect in millis
     * @param sendBufferSize   send buffer size
     * @param receiveBufferSize receive buffer size
     */
    public TimedSocket$SocketThread(InetAddress address, int port, int timeoutMillis, int sendBufferSize, int receiveBufferSize) {
        this.address = address;
        this.port = port;
        this.timeout = timeoutMillis;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * constructor
     *
     * @param address       the address to connect to
     * @param port          the port to connect to
     * @param localAddress  local InetAddress to bind to
     * @param localPort     local port to bind to
     * @param timeoutMillis time out during connect in millis
     */
    public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, int timeoutMillis) {
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeoutMillis;
    }

    /**
     * constructor
     *
     * @param address       the address to connect to
     * @param port          the port to connect to
     * @param localAddress  local InetAddress to bind to
     * @param localPort     local port to bind to
     * @param timeoutMillis time out during connect in millis
     * @param sendBufferSize   send buffer size
     * @param receiveBufferSize    receive buffer size
     */
    public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, int timeoutMillis, int sendBufferSize, int receiveBufferSize) {
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeoutMillis;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * constructor for proxy
     *
     * @param address       the address to connect to
     * @param port          the port to connect to
     * @param timeoutMillis time out during connect in millis
     * @param proxyHost     the host name of the proxy
     * @param proxyPort     the port used by the proxy
     * @param proxyUser     the proxy user name
     * @param proxyPassword the proxy password
     * @param proxyType     the proxy type
     */
    public TimedSocket$SocketThread(InetAddress address, int port, int timeoutMillis, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(address, port, timeoutMillis);
        this.useProxy = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * constructor for proxy
     *
     * @param host          the host name to connect to
     * @param port          the port to connect to
     * @param timeoutMillis time out during connect in millis
     * @param proxyHost     the host name of the proxy
     * @param proxyPort     the port used by the proxy
     * @param proxyUser     the proxy user name
     * @param proxyPassword the proxy password
     * @param proxyType     the proxy type
     */
    public TimedSocket$SocketThread(String host, int port, int timeoutMillis, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(host, port, timeoutMillis);
        this.useProxy = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * run method
     */
    public void run() {
        running = true;

        Socket s = null;
        while (running) {
            if (TimedSocket.guard != 0) {
                timer.setStop(true);
                return;
            }
            try {
                if (localAddress == null) {
                    if (!useProxy) {
                        s = address == null ? new Socket(host, port) : new Socket(address, port);
                        if (s != null) {
                            configureBuffers(s);
                            running = false;
                        }

                    } else {
                        s = getSocketUsingProxy();
                        if (s != null) {
                            configureBuffers(s);
                            running = false;
                        }
                    }

                } else {
                    s = new Socket(address, port, localAddress, localPort);
                    configureBuffers(s);
                    running = false;
                }
            } catch (ConnectException e) {
                // keep retrying until stopped
            } catch (IOException e) {
                error = e;
                running = false;
                break;
            } catch(Exception e) {
                e.printStackTrace();
                error = new IOException(e.getMessage());
                running = false;
                break;
            }
        }

        socket = s;
        timer.setStop(true);
    }

    /**
     * get a socket using the proxy settings
     *
     * @return Socket
     * @throws Exception if an error occurs
     */
    public Socket getSocketUsingProxy() throws Exception {
        if (TimedSocket.guard == 0) {
            if (proxyType == null) {
                proxyType = strings[0];
            }
        }

        Proxy proxy = null;
        if (TimedSocket.guard == 0 && proxyType.equals(strings[2])) {
            ProxyHTTP proxyHttp = new ProxyHTTP(this.proxyHost, this.proxyPort);
            proxyHttp.setUserPasswd(this.proxyUser, this.proxyPassword);
            proxy = proxyHttp;
        } else if (TimedSocket.guard == 0 ? proxyType.equals(strings[0]) : proxyType.equals(strings[2])) {
            ProxySOCKS5 proxySocks = new ProxySOCKS5(this.proxyHost, this.proxyPort);
            proxySocks.setUserPasswd(this.proxyUser, this.proxyPassword);
            proxy = proxySocks;
        } else {
            throw new Exception(strings[1]);
        }

        String hostName = null;
        if (TimedSocket.guard == 0) {
            if (address == null) {
                hostName = host;
            } else {
                hostName = address.getHostAddress();
            }
        } else {
            hostName = address.getHostAddress();
        }

        Socket socket = null;
        try {
            proxy.connect(null, hostName, port, timeout);
            socket = proxy.getSocket();
        } catch (Exception e) {
            socket = null;
        }

        return socket;
    }

    /**
     * returns true if connected
     *
     * @return true if the socket is connected
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * return true if one connection attempt is being made
     *
     * @return true if the thread is running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * sets running
     *
     * @param running set running flag
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * returns true if an error occured
     *
     * @return true if an error occured
     */
    public boolean isError() {
        return (error == null) ? false : true;
    }

    /**
     * gets the socket
     *
     * @return Socket
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * gets the error
     *
     * @return IOException
     */
    public IOException getException() {
        return error;
    }

    /**
     * configure the buffers
     *
     * @param s the socket to configure
     * @throws SocketException if an error occurs configuring the socket
     */
    private void configureBuffers(Socket s) throws SocketException {
        int bufferSize = sendBufferSize;
        if (TimedSocket.guard == 0) {
            if (bufferSize > 0) {
                s.setSendBufferSize(sendBufferSize);
            }
            bufferSize = receiveBufferSize;
        }

        if (bufferSize > 0) {
            s.setReceiveBufferSize(receiveBufferSize);
        }
    }

    /**
     * sets the sleep timer
     *
     * @param timer the sleep timer
     */
    private void setTimer(TimedSocket$SleepThread timer) {
        this.timer = timer;
    }

    /**
     * attach a sleep timer to the thread
     * @param socketThread the socket thread
     * @param timer the sleep timer
     */
    static void attachTimer(TimedSocket$SocketThread socketThread, TimedSocket$SleepThread timer) {
        socketThread.setTimer(timer);
    }
}
