package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * I/O helpers built on top of standard Java I/O
 */
public final class IoUtils {

    private static String[] strings;
    public static boolean enabled;

    /**
     * Closes specified channel without throwing any exceptions
     *
     * @param channel channel to close, may be null
     */
    public static void closeQuietly(Channel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (Throwable e) {
            logWarning(strings[0], e);
        }
    }

    /**
     * Closes specified input stream without throwing any exceptions
     *
     * @param stream stream to close, may be null
     */
    public static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable e) {
            logWarning(strings[3], e);
        }
    }

    /**
     * Closes specified output stream without throwing any exceptions
     *
     * @param stream stream to close, may be null
     */
    public static void closeQuietly(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable e) {
            logWarning(strings[3], e);
        }
    }

    /**
     * Closes specified reader without throwing any exceptions
     *
     * @param reader reader to close, may be null
     */
    public static void closeQuietly(Reader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (Throwable e) {
            logWarning(strings[8], e);
        }
    }

    /**
     * Closes specified writer without throwing any exceptions
     *
     * @param writer writer to close, may be null
     */
    public static void closeQuietly(Writer writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (Throwable e) {
            logWarning(strings[2], e);
        }
    }

    /**
     * Closes specified socket without throwing any exceptions
     *
     * @param socket socket to close, may be null
     */
    public static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Throwable e) {
            logWarning(strings[4], e);
        }
    }

    /**
     * Closes specified server socket without throwing any exceptions
     *
     * @param socket server socket to close, may be null
     */
    public static void closeQuietly(ServerSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Throwable e) {
            logWarning(strings[4], e);
        }
    }

    /**
     * Closes specified random access file without throwing any exceptions
     *
     * @param file file to close, may be null
     */
    public static void closeQuietly(RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (Throwable e) {
            logWarning(strings[1], e);
        }
    }

    /**
     * Releases specified releasable without throwing any exceptions
     *
     * @param releasable releasable to release, may be null
     */
    public static void closeQuietly(Releasable releasable) {
        if (releasable == null) {
            return;
        }
        try {
            releasable.release();
        } catch (Throwable e) {
            logWarning(strings[7], e);
        }
    }

    private static void logWarning(String message, Throwable e) {
        Logger.getLogger(strings[9]).log(Level.WARNING, message, e);
    }

    /**
     * Blocking read for single byte from specified stream
     *
     * @param stream stream to read from
     * @return read byte
     * @throws java.io.EOFException On specified EOF exceptions
     * @throws IOException  On specified IO exceptions
     */
    public static int readUnsignedByte(InputStream stream) throws IOException {
        int b = stream.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b & 0xFF;
    }

    /**
     * Blocking byte array read from stream
     *
     * @param buffer buffer to read into
     * @param stream stream to read from
     * @return buffer
     * @throws IOException On specified IO exceptions
     */
    public static byte[] readFully(byte[] buffer, InputStream stream) throws IOException {
        return readFully(buffer, 0, buffer.length, stream);
    }

    /**
     * Blocking byte array read from stream
     *
     * @param buffer buffer to read into
     * @param offset read from
     * @param length bytes to read
     * @param stream stream to read from
     * @return buffer reference
     * @throws IOException On specified IO exceptions
     */
    public static byte[] readFully(byte[] buffer, int offset, int length, InputStream stream) throws IOException {
        Preconditions.checkBounds(buffer, offset, length);
        while (length > 0) {
            int bytesRead = stream.read(buffer, offset, length);
            if (bytesRead == -1) {
                throw new EOFException();
            }
            offset += bytesRead;
            length -= bytesRead;
        }
        return buffer;
    }

    /**
     * Read specified bytes into accumulator from stream
     *
     * @param buffer  to write to
     * @param bytesToRead   to read
     * @param stream  to read from
     * @throws IOException On specified IO exceptions
     */
    public static void readInto(ByteAccumulator buffer, int bytesToRead, InputStream stream) throws IOException {
        if (buffer.remaining() < bytesToRead) {
            buffer.grow(bytesToRead);
        }
        readFully(buffer.array(), buffer.length(), bytesToRead, stream);
        buffer.setLength(buffer.length() + bytesToRead);
    }

    /**
     * Reads from stream into specified buffer until some delimiter
     *
     * @param stream    to read from
     * @param buffer    to read to
     * @param delimiter   terminates read
     * @param considerEofAsDelimiter if false, a delimiter ending the buffer is removed from it and from the count
     * @return read bytes count, or -1 if the stream was already at its end
     * @throws IOException   On IO exceptions
     */
    public static int readUntilDelimiter(InputStream stream, ByteAccumulator buffer, byte[] delimiter, boolean considerEofAsDelimiter) throws IOException {
        return readUntilDelimiter(stream, buffer, delimiter, considerEofAsDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Reads from stream into specified buffer until some delimiter
     *
     * @param stream    to read from
     * @param buffer    to read to
     * @param delimiter   terminates read
     * @param considerEofAsDelimiter if false, a delimiter ending the buffer is removed from it and from the count
     * @param limit limit up to which find delimiter
     * @return read bytes count, or -1 if the stream was already at its end
     * @throws IOException   On IO exceptions
     */
    public static int readUntilDelimiter(InputStream stream, ByteAccumulator buffer, byte[] delimiter, boolean considerEofAsDelimiter, int limit) throws IOException {
        Preconditions.checkAtLeast(delimiter.length, 0L, strings[6]);
        Preconditions.checkAtLeast(limit, 0L, strings[5]);
        boolean isDataRead = false;
        int bytesRead = 0;
        int current;
        while ((current = stream.read()) != -1) {
            isDataRead = true;
            bytesRead++;
            buffer.append((byte) current);
            boolean isDelimiterFound = false;
            int delimiterPosition = 0;
            while (current != -1 && (current == (delimiter[delimiterPosition] & 0xFF)
                    || (delimiterPosition > 0 && current == (delimiter[delimiterPosition = 0] & 0xFF)))) {
                delimiterPosition++;
                if (delimiterPosition == delimiter.length) {
                    isDelimiterFound = true;
                    break;
                }
                current = stream.read();
                if (current == -1) {
                    break;
                }
                bytesRead++;
                buffer.append((byte) current);
            }
            // a mismatching byte continues the scan until the limit is reached
            if (current == -1 || isDelimiterFound || bytesRead >= limit) {
                break;
            }
        }
        if (!considerEofAsDelimiter && isDataRead) {
            if (buffer.endsWith(delimiter)) {
                buffer.truncate(buffer.length() - delimiter.length);
                bytesRead -= delimiter.length;
            }
        }
        return isDataRead ? bytesRead : -1;
    }

    /**
     * Reads from reader into specified buffer until some delimiter
     *
     * @param reader    to read from
     * @param buffer    to read to
     * @param delimiter   terminates read
     * @param considerEofAsDelimiter if false, a delimiter ending the buffer is removed from it and from the count
     * @return read characters count, or -1 if the reader was already at its end
     * @throws IOException          On IO exceptions
     */
    public static int readUntilDelimiter(Reader reader, StringBuffer buffer, String delimiter, boolean considerEofAsDelimiter) throws IOException {
        return readUntilDelimiter(reader, buffer, delimiter, considerEofAsDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Reads from reader into specified buffer until some delimiter
     *
     * @param reader    to read from
     * @param buffer    to read to
     * @param delimiter   terminates read
     * @param considerEofAsDelimiter if false, a delimiter ending the buffer is removed from it and from the count
     * @param limit to read
     * @return read characters count, or -1 if the reader was already at its end
     * @throws IOException          On IO exceptions
     */
    public static int readUntilDelimiter(Reader reader, StringBuffer buffer, String delimiter, boolean considerEofAsDelimiter, int limit) throws IOException {
        Preconditions.checkAtLeast(delimiter.length(), 0L, strings[6]);
        Preconditions.checkAtLeast(limit, 0L, strings[5]);
        boolean isDataRead = false;
        int bytesRead = 0;
        int current;
        while ((current = reader.read()) != -1) {
            isDataRead = true;
            bytesRead++;
            buffer.append((char) current);
            boolean isDelimiterFound = false;
            int delimiterPosition = 0;
            while (current != -1 && (current == delimiter.charAt(delimiterPosition)
                    || (delimiterPosition > 0 && current == delimiter.charAt(delimiterPosition = 0)))) {
                delimiterPosition++;
                if (delimiterPosition == delimiter.length()) {
                    isDelimiterFound = true;
                    break;
                }
                current = reader.read();
                if (current == -1) {
                    break;
                }
                bytesRead++;
                buffer.append((char) current);
            }
            // a mismatching character continues the scan until the limit is reached
            if (current == -1 || isDelimiterFound || bytesRead >= limit) {
                break;
            }
        }
        if (!considerEofAsDelimiter && isDataRead) {
            int startIndex = buffer.toString().lastIndexOf(delimiter);
            if (startIndex == buffer.length() - delimiter.length()) {
                buffer.delete(buffer.length() - delimiter.length(), buffer.length());
                bytesRead -= delimiter.length();
            }
        }
        return isDataRead ? bytesRead : -1;
    }

    /**
     * Reads bytes from stream
     *
     * @param stream to read from
     * @return byte array
     * @throws IOException On IO exceptions
     */
    public static byte[] readBytes(InputStream  stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            copy(stream, baos);
            return baos.toByteArray();
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Read specified file bytes
     *
     * @param file to read
     * @return bytes
     * @throws IOException On IO exceptions
     */
    public static byte[] readFileBytes(File file) throws IOException {
        return readBytes(new FileInputStream(file));
    }

    /**
     * Reads all available text from specified reader
     *
     * @param reader to read from
     * @return read text
     * @throws IOException On IO exceptions
     */
    public static String readAll(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        try {
            copy(reader, writer);
            return writer.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Read file contents into string
     *
     * @param file to read from
     * @return read data
     * @throws IOException On IO exceptions
     */
    public static String readFileText(File file, String charset) throws IOException {
        return readAll(new InputStreamReader(new FileInputStream(file), charset));
    }

    /**
     * Write buffer to specified stream
     * @param buffer to read from
     * @param stream to write to
     * @throws IOException          On IO exceptions
     */
    public static void writeBytes(byte[] buffer, OutputStream stream) throws IOException {
        try {
            stream.write(buffer);
            stream.flush();
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Write buffer to specified file
     * @param buffer to read from
     * @param file to write to
     * @throws IOException          On IO exceptions
     */
    public static void writeFileBytes(byte[] buffer, File file) throws IOException {
        writeBytes(buffer, new FileOutputStream(file));
    }

    /**
     * Writes specified String into specified writer
     *
     * @param writer to write into
     * @throws IOException          On IO exceptions
     */
    public static void writeText(String data, Writer writer) throws IOException {
        try {
            writer.write(data);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes string into specified file
     *
     * @param data string data
     * @throws IOException          On IO exceptions
     */
    public static void writeFileText(String data, File file, String charset) throws IOException {
        writeText(data, new OutputStreamWriter(new FileOutputStream(file), charset));
    }

    /**
     * Stores specified properties in file
     *
     * @param properties properties
     * @param title title header
     * @param file    to store in
     * @throws IOException On IO exceptions
     */
    public static void storeProperties(Properties properties, String title, File file) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        try {
            properties.store(stream, title);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Loads properties from specified file
     *
     * @param propFile properties file
     * @throws IOException On IO exceptions
     * @return the properties
     */
    public static Properties loadProperties(File propFile) throws IOException {
        FileInputStream fis = new FileInputStream(propFile);
        Properties props = new Properties();
        try {
            props.load(fis);
            return props;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Loads properties from specified file path
     *
     * @param propFilePath properties file
     * @return loaded properties
     * @throws IOException          On IO exceptions
     */
    public static Properties loadProperties(String propFilePath) throws IOException {
        return loadProperties(new File(propFilePath));
    }

    /**
     * Loads specified resource as properties from specified class loaded resources
     *
     * @param owner belonging to specified class
     * @param resourcePath resource to load
     * @throws IOException          On IO exceptions
     * @return loaded properties
     */
    public static Properties loadResourceProperties(Class owner, String resourcePath) throws IOException {
        InputStream stream = owner.getResourceAsStream(resourcePath);
        Properties result = new Properties();
        try {
            result.load(stream);
            return result;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Copies all bytes from one place to another
     *
     * @param fromStream   to read from
     * @param toStream to write to
     * @return directly transferred bytes count
     * @throws IOException          On IO exceptions
     */
    public static long copy(InputStream fromStream, OutputStream toStream) throws IOException {
        byte[] buffer = new byte[32];
        long result = 0L;
        int read;
        while ((read = fromStream.read(buffer)) != -1) {
            toStream.write(buffer, 0, read);
            result += read;
        }
        return result;
    }

    /**
     * Copies all characters from one place to another
     *
     * @param fromReader   to read from
     * @param toWriter to write to
     * @return directly transferred characters count
     * @throws IOException          On IO exceptions
     */
    public static long copy(Reader fromReader, Writer toWriter) throws IOException {
        char[] buffer = new char[32];
        long result = 0L;
        int read;
        while ((read = fromReader.read(buffer)) != -1) {
            toWriter.write(buffer, 0, read);
            result += read;
        }
        return result;
    }

    /**
     * Copies all lines from reader to specified writer
     *
     * @param fromReader reader to read lines from
     * @param toWriter   writer to write to
     * @throws IOException          On IO exceptions
     */
    public static void copyLines(BufferedReader fromReader, BufferedWriter toWriter) throws IOException {
        String line;
        while ((line = fromReader.readLine()) != null) {
            toWriter.write(line);
            toWriter.newLine();
        }
        toWriter.flush();
    }

    /**
     * Transforms any throwable into IO exception if not already is
     *
     * @param e exception to convert
     * @return io exception
     */
    public static IOException toIOException(Throwable e) {
        if (e instanceof IOException) {
            return (IOException) e;
        }
        IOException result = new IOException(e.getMessage());
        result.initCause(e);
        return result;
    }

    private IoUtils() {
    }

    static {
        String[] ss = new String[10];
        ss[0] = (String) "".intern();
        ss[1] = (String) "".intern();
        ss[2] = (String) "".intern();
        ss[3] = (String) "".intern();
        ss[4] = (String) "".intern();
        ss[5] = (String) "".intern();
        ss[6] = (String) "".intern();
        ss[7] = (String) "".intern();
        ss[8] = (String) "".intern();
        ss[9] = (String) "".intern();
        strings = ss;
    }

}
