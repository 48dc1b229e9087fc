package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Timed Socket is a class that delays for the length of the timeout
 * specified while waiting for a socket connection to complete - if the timeout is reached, then a new
 * InterruptedIOException is thrown to signify that a timeout occurred, otherwise
 * the Socket is returned.
 */
public class TimedSocket {

    public static int guard = 0;

    private static String[] strings;

    static {
        String[] decoded = new String[14];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        decoded[10] = decode("");
        decoded[11] = decode("");
        decoded[12] = decode("");
        decoded[13] = decode("");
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
                    key = 73;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * get a timed out socket connection
     *
     * @param address       InetAddress
     * @param port          port to connect to
     * @param localAddress  local InetAddress to bind to
     * @param localPort     local port to bind to
     * @param timeoutMillis time out during connect in millis
     * @throws java.io.IOException IO Exception
     * @return a socket connected to the selected host
     */
    public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort, int timeoutMillis) throws IOException {
        String property = System.getProperty(strings[0]);
        Socket socket = null;
        if (hasKnownPrefix(property)) {
            TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeoutMillis);
            socket = connectWithTimeout(timeoutMillis, socketThread);
            socketThread = null;
        } else {
            socket = createSocket(address, port, timeoutMillis, 0, 0, localAddress, localPort);
        }
        return socket;
    }

    private static boolean hasKnownPrefix(String property) {
        return property.startsWith(strings[11])
                || property.startsWith(strings[13])
                || property.startsWith(strings[10])
                || property.startsWith(strings[12]);
    }

    /**
     * get a timed out socket connection
     *
     * @param address          InetAddress
     * @param port             port to connect to
     * @param localAddress     local InetAddress to bind to
     * @param localPort        local port to bind to
     * @param timeoutMillis    time out during connect in millis
     * @param sendBufferSize   send buffer size
     * @param receiveBufferSize receive buffer size
     * @throws IOException IO Exception
     * @return a socket connected to the selected host
     */
    public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort, int timeoutMillis, int sendBufferSize, int receiveBufferSize) throws IOException {
        String property = System.getProperty(strings[0]);
        Socket socket = null;
        if (hasKnownPrefix(property)) {
            TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeoutMillis, sendBufferSize, receiveBufferSize);
            socket = connectWithTimeout(timeoutMillis, socketThread);
            socketThread = null;
        } else {
            socket = createSocket(address, port, timeoutMillis, sendBufferSize, receiveBufferSize, localAddress, localPort);
        }
        return socket;
    }

    /**
     * get a timed out socket connection
     *
     * @param address       InetAddress
     * @param port          port to connect to
     * @param timeoutMillis time out during connect in millis
     * @return Socket
     * @throws IOException IO Exception
     */
    public static Socket getSocket(InetAddress address, int port, int timeoutMillis) throws IOException {
        String property = System.getProperty(strings[0]);
        Socket socket = null;
        if (hasKnownPrefix(property)) {
            TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, timeoutMillis);
            socket = connectWithTimeout(timeoutMillis, socketThread);
            socketThread = null;
        } else {
            socket = createSocket(address, port, timeoutMillis, 0, 0, null, 0);
        }
        return socket;
    }

    /**
     * connect to the socket with a timeout
     *
     * @param timeout      the timeout
     * @param socketThread the thread that makes the connection
     * @return Socket
     * @throws IOException if an io error occurs
     */
    private static Socket connectWithTimeout(int timeout, TimedSocket$SocketThread socketThread) throws IOException {
        TimedSocket$SleepThread timer = new TimedSocket$SleepThread(false, timeout);
        TimedSocket$SocketThread.attachTimer(socketThread, timer);

        socketThread.start();
        timer.start();

        while (!timer.getStop()) {
            // just wait...
        }

        if (socketThread.isConnected()) {
            // connected
            return socketThread.getSocket();
        } else if (socketThread.isError()) {
            // the connecting thread failed
            IOException e = socketThread.getException();
            // signal that we're interrupted
            socketThread.setRunning(false);
            throw (e);
        } else {
            // timed out
            socketThread.setRunning(false);
            throw new InterruptedIOException(strings[3] + timeout + strings[2]);
        }
    }


    /**
     * get a timed out socket connection
     *
     * @param address          InetAddress
     * @param port             port to connect to
     * @param timeoutMillis    time out during connect in millis
     * @param sendBufferSize   send buffer size
     * @param receiveBufferSize receive buffer size
     * @return Socket
     * @throws IOException IO Exception
     */
    public static Socket getSocket(InetAddress address, int port, int timeoutMillis, int sendBufferSize, int receiveBufferSize) throws IOException {
        String property = System.getProperty(strings[0]);
        Socket socket = null;
        if (hasKnownPrefix(property)) {
            TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(address, port, timeoutMillis, sendBufferSize, receiveBufferSize);
            socket = connectWithTimeout(timeoutMillis, socketThread);
            socketThread = null;
        } else {
            socket = createSocket(address, port, timeoutMillis, sendBufferSize, receiveBufferSize, null, 0);
        }
        return socket;
    }

    /**
     * get a timed out socket connection
     *
     * @param host          the host name
     * @param port          port to connect to
     * @param timeoutMillis time out during connect in millis
     * @param proxyHost     the host name of the proxy
     * @param proxyPort     the port used by the proxy
     * @param proxyUser     the proxy user name
     * @param proxyPassword the proxy password
     * @param proxyType     the proxy type
     * @return a socket
     * @throws IOException IO Exception
     */
    public static Socket getSocket(String host, int port, int timeoutMillis, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws IOException {
        String property = System.getProperty(strings[0]);
        InetAddress inetAddress = null;
        if (guard == 0 && hasKnownPrefix(property)) {
            TimedSocket$SocketThread socketThread = null;
            try {
                InetAddress iaddress = InetAddress.getByName(host);
                socketThread = new TimedSocket$SocketThread(iaddress, port, timeoutMillis, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            } catch (Exception e) {
                socketThread = new TimedSocket$SocketThread(host, port, timeoutMillis, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }

            Socket socket = connectWithTimeout(timeoutMillis, socketThread);
            socketThread = null;
            return socket;
        } else {
            if (guard == 0) {
                inetAddress = InetAddress.getByName(host);
            } else {
                inetAddress = InetAddress.getByName(property);
            }
            TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(inetAddress, port, timeoutMillis, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            try {
                Socket socket = socketThread.getSocketUsingProxy();
                if (socket == null) {
                    throw new Exception(strings[1]);
                }
                return socket;
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * get a timed out socket connection
     *
     * @param host          the host name
     * @param port          port to connect to
     * @param timeoutMillis time out during connect in millis
     * @return a socket
     * @throws IOException IO Exception
     */
    public static Socket getSocket(String host, int port, int timeoutMillis) throws IOException {
        InetAddress inetAddress = InetAddress.getByName(host);
        return getSocket(inetAddress, port, timeoutMillis);
    }

    /**
     * get a timed out socket connection
     *
     * @param host             the host name
     * @param port             port to connect to
     * @param timeoutMillis    time out during connect in millis
     * @param sendBufferSize   send buffer size
     * @param receiveBufferSize receive buffer size
     * @return a socket
     * @throws IOException IO Exception
     */
    public static Socket getSocket(String host, int port, int timeoutMillis, int sendBufferSize, int receiveBufferSize) throws IOException {
        InetAddress inetAddress = InetAddress.getByName(host);
        return getSocket(inetAddress, port, timeoutMillis, sendBufferSize, receiveBufferSize);
    }

    /**
     * creates a socket
     *
     * @param address       socket address
     * @param port          socket port
     * @param timeoutMillis socket timeout
     * @param sendBufferSize   socket send buffer size
     * @param receiveBufferSize socket receive buffer size
     * @param localAddress  local InetAddress to bind to
     * @param localPort     local port to bind to
     * @return a socket
     * @throws IOException if the socket cannot be created
     */
    private static Socket createSocket(InetAddress address, int port, int timeoutMillis, int sendBufferSize, int receiveBufferSize, InetAddress localAddress, int localPort) throws IOException {
        try {
            Class socketClass = Class.forName(strings[9]);
            Socket s = (Socket) socketClass.newInstance();

            Class addressType = Class.forName(strings[7]);

            Class addressParams[] = {
                    addressType,
                    Integer.TYPE

            };


            Class[] params = new Class[2];
            params[0] = Class.forName(strings[5]);
            params[1] = Integer.TYPE;
            Class addressClass = Class.forName(strings[8]);
            Constructor constructor = addressClass.getConstructor(params);
            Object endpointArgs[] = new Object[2];

            Object endpoint = localAddress;
            if (guard == 0) {
                if (localAddress != null) {
                    endpointArgs[0] = localAddress;
                    endpointArgs[1] = new Integer(localPort);
                    Object localEndpoint = constructor.newInstance(endpointArgs);

                    Object localArgs[] = {
                            localEndpoint
                    };
                    Method localMethod = socketClass.getMethod(strings[6], new Class[] { addressType });
                    localMethod.invoke(s, localArgs);
                }
                endpointArgs[0] = address;
                endpointArgs[1] = new Integer(port);
                endpoint = constructor.newInstance(endpointArgs);
            }

            Object remoteArgs[] = {
                    endpoint,
                    new Integer(timeoutMillis)
            };
            Method remoteMethod = socketClass.getMethod(strings[4], addressParams);
            remoteMethod.invoke(s, remoteArgs);


            int bufferSize = sendBufferSize;
            if (guard == 0) {
                if (bufferSize > 0) {
                    s.setSendBufferSize(sendBufferSize);
                }
                bufferSize = receiveBufferSize;
            }

            if (bufferSize > 0) {
                s.setReceiveBufferSize(receiveBufferSize);
            }

            // return created socket
            return s;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
