package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetOption;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.io.IOException;
import java.util.Observable;

/**
 * The terminal emulation class interprets control sequences from a telnet stream and operates
 * over a {@link Screen}.
 * <p/>
 * Ex.:
 * <pre>
 * Terminal terminal = new Terminal("Your terminal", "host.example", 23);
 *
 * terminal.addObserver(new TerminalAdapter());
 *
 * terminal.connect();
 * //here we assume the host sends us an initial string :
 * String loginMsg = terminal.getScreen().toString();
 *
 * //now lets send a response
 * terminal.send("someuser\n");
 * </pre>
 *
 * @see com.elrorio.inet.terminal.events.TerminalEvent
 */
public class Terminal extends Observable implements TelnetListener {

    /**
     * A default name for this terminal if not given one.
     */
    public static final String DEFAULT_NAME = decode("");

    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private final ControlSequence controlSequence = new ControlSequence();
    private String terminalName;
    private Telnet telnet;
    private Screen screen;
    private CommandSet commandSet = VT100Set.getInstance();


    private CellAttributes cellAttributes = CellAttributes.getInstance();

    private CharacterSet g0 = USAscii.getInstance();
    private CharacterSet g1 = SpecialGraphic.getInstance();
    private CharacterSet charSet = g0;

    private boolean autoWrap = false;
    /** whether the last column was just written, so that in auto wrap mode the next character wraps */
    private boolean wrapPending = false;
    private boolean lnmMode = true;

    private Exception exception = null;

    /**
     * Creates a new Terminal emulator specifying its name, host network data and screen demension.
     *
     * @param name          the name that will be sent to the telnet host as the terminal type.
     * @param host          the host to connect to;
     * @param port          the port at the host;
     * @param rows          the number of rows for the buffer;
     * @param cols          the number of columns for the buffer;
     * @param historyBuffer the number of rows that we can go back;
     */
    public Terminal(String name, String host, int port,
                    int rows, int cols, int historyBuffer) {
        if (name == null) throw new NullPointerException(MESSAGES[0]);

        terminalName = name;
        telnet = new Telnet(host, port);
        telnet.addTelnetListener(this);
        screen = new Screen(rows, cols, historyBuffer);

    }

    /**
     * Creates a new Terminal emulator specifying a host, a port and the number of lines to keep
     * in the history buffer. The terminal name by default is {@link #DEFAULT_NAME} and the screen
     * dimension is 24x80.
     *
     * @param host          the host to connect to;
     * @param port          the port at the host;
     * @param historyBuffer the number of rows that we can go back;
     */
    public Terminal(String host, int port, int historyBuffer) {
        this(Terminal.DEFAULT_NAME, host, port, 24, 80, historyBuffer);
    }

    /**
     * Creates a new Terminal emulator specifying a host, a port and the screen dimension.
     * The terminal name by default is {@link #DEFAULT_NAME} and the history buffer has 500 rows.
     *
     * @param host          the host to connect to;
     * @param port          the port at the host;
     * @param rows          the number of rows for the buffer;
     * @param cols          the number of columns for the buffer;
     */
    public Terminal(String host, int port, int rows, int cols) {
        this(Terminal.DEFAULT_NAME, host, port, rows, cols, 500);
    }

    /**
     * Creates a new Terminal emulator specifying a host and a port. The terminal name by default is
     * {@link #DEFAULT_NAME}, the screen dimension is 24x80 and the history buffer has 500 rows.
     *
     * @param host          the host to connect to;
     * @param port          the port at the host;
     */
    public Terminal(String host, int port) {
        this(host, port, 500);
    }

    /**
     * Tries to connect to the host, throwing an exception if unsuccessful.
     *
     * @throws com.elrorio.inet.telnet.TelnetException if an error occurs during the connection
     */
    public void connect() throws TelnetException {
        telnet.connect();
    }

    /**
     * Disconnects the terminal from the host.
     */
    public void disconnect() {
        telnet.disconnect();
    }

    /**
     * Retrieves the terminal screen. To save memory, the screen is not copied, but rather the reference
     * toward the internal screen is returned directly. All operations on the returned screen affect the
     * screen displayed and may cause errors. If there is a need of modifying the terminal screen, the
     * method {@link #getScreenCopy} method should be used instead.
     *
     * @return a reference to the screen which is holding the terminal screen.
     */
    public Screen getScreen() {
        return screen;
    }

    /**
     * Retrieves a modifiable copy of this terminal screen. This method is slower than {@link #getScreen}
     * because it copies the entire content of the simulated screen, but it is safer to use.
     *
     * @return a copy of the screen which can be freely modified by the user.
     */
    public Screen getScreenCopy() {
        return new Screen(screen);
    }


    /**
     * Retrieves any exception that could have occurred. This calls always refer to the lastest
     * exception event, and are not accumulative. Only one exception is kept at time, and if no
     * exception is thrown a <code>null</code> is returned.
     *
     * @return the last exception thrown, or <code>null</code> if no exception is thrown.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Returns the current G0 characters set.
     *
     * @return the current G0 charset.
     */
    public CharacterSet getG0() {
        return g0;
    }

    /**
     * Sets the new G0  {@link CharacterSet}.
     *
     * @param g0 the new {@link CharacterSet} for G0 to use.
     */
    public void setG0(CharacterSet g0) {
        if (g0 == null) throw new NullPointerException(MESSAGES[1]);
        this.g0 = g0;
    }

    /**
     * Returns the current G1 characters set.
     *
     * @return the current G1 charset.
     */
    public CharacterSet getG1() {
        return g1;
    }

    /**
     * Sets the new G1 {@link CharacterSet}.
     *
     * @param g1 the new character set for G1 to use.
     */
    public void setG1(CharacterSet g1) {
        if (g1 == null) throw new NullPointerException(MESSAGES[6]);
        this.g1 = g1;
    }

    /**
     * Retrieves the <i>current</i> {@link CharacterSet}, the one used to encode the printed
     * characters.
     *
     * @return the <i>current</i> {@link CharacterSet}.
     */
    public CharacterSet getCharSet() {
        return charSet;
    }

    /**
     * Sets a new character set to be used to encode the printed characters.
     *
     * @param charSet the new <i>current</i> {@link CharacterSet}.
     * @see #getCharSet()
     */
    public void setCharSet(CharacterSet charSet) {
        if (charSet == null) throw new NullPointerException(MESSAGES[4]);
        this.charSet = charSet;
    }

    /**
     * Defines whether the terminal is auto wrapping without sending a newline  command at the end of
     * the current row.
     *
     * @return <code>true</code> if the terminal is in "auto wrap" mode, <code>false</code> otherwise.
     */
    public boolean isAutoWrapMode() {
        return autoWrap;
    }

    /**
     * Sets the auto wrap mode. If auto wrap is set, a character printed at the last column of a
     * line first scrolls the screen up and moves the cursor home.
     *
     * @param autoWrap whether this terminal is in "auto wrap" mode or not.
     */
    public void setAutoWrapMode(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    /**
     * Defines whether this terminal is in Line-Feed/New-Line Mode. Default is "enabled".
     *
     * @return whether this terminal is in "Line Feed/New Line" mode or not.
     */
    public boolean isLNMMode() {
        return lnmMode;
    }

    /**
     * Defines the "Line Feed/New Line" behavior of this terminal. Default is <code>true</code>.
     *
     * @param lnmMode whether to enable or disable to "Line Feed/New Line" mode (LNM)
     */
    public void setLNMMode(boolean lnmMode) {
        this.lnmMode = lnmMode;
    }

    /**
     * Gets the current command set for this terminal. The default command set is the VT100.
     *
     * @return the current {@link CommandSet} used to interpret incoming command sequences.
     */
    public CommandSet getCommandSet() {
        return commandSet;
    }

    /**
     * Defines another {@link CommandSet} other than the standard vt100 command set to be used to
     * interpret control sequences.
     *
     * @param commandSet the new CommandSet to interpret control sequences.
     */
    public void setCommandSet(CommandSet commandSet) {
        if (commandSet == null) throw new NullPointerException(MESSAGES[3]);
        this.commandSet = commandSet;
    }

    /**
     * Sends a String to the host. The string is converted to bytes with the platform's default
     * encoding.
     *
     * @param s the {@link String} to send to the remote host.
     */
    public void send(String s) {
        if (s == null) throw new NullPointerException(MESSAGES[2]);
        try {
            telnet.getOutputStream().write(s.getBytes());
        } catch (Exception e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Sends a Character to the host. The character sent is not encoded in any way, so make sure
     * to use only 8-bits chars in order to avoid conversion problems.
     *
     * @param ch the character to send to the remote host.
     */
    public void send(char ch) {
        try {
            telnet.getOutputStream().write(ch);
        } catch (Exception e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Begins a new control sequence. This command forces the terminal to the start of a new control
     * sequence reseting the state of the control sequence being received.
     * <p/>
     * <b>Warning</b>: using this method may produce loss of informations. Use it only when you want
     * to break an escape sequence.
     */
    public void newSequence() {
        controlSequence.startNew();
    }

    /**
     * Breaks an incomplete control sequence. This command forces the terminal to "break" an incomplete
     * control sequence without executing it.
     * <p/>
     * <b>Warning</b>: using this method may produce loss of informations. Use it only when you want
     * to break an escape sequence.
     */
    public void breakSequence() {
        controlSequence.reset();
    }

    /**
     * Retrieves the active {@link CellAttributes}. The attributes retrieved are the attributes which
     * affect the characters when printed, such as bold font, foreground color and so on.
     *
     * @return the current {@link CellAttributes} set.
     */
    public CellAttributes getCellAttributes() {
        return cellAttributes;
    }

    /**
     * Defines a new {@link CellAttributes} set. The attributes affect the characters when printed,
     * such as bold font, foreground color and so on.
     *
     * @param cellAttributes the new {@link CellAttributes} set for this terminal.
     */
    public void setCellAttributes(CellAttributes cellAttributes) {
        if (cellAttributes == null) throw new NullPointerException(MESSAGES[5]);
        this.cellAttributes = cellAttributes;
    }

    /**
     * Called when the terminal has just connected to the host.
     */
    public void connected(TelnetConnectedEvent evt) {
    }

    /**
     * Called when the terminal has disconnected from the host.
     */
    public void disconnected(TelnetDisconnectedEvent evt) {
    }

    /**
     * Called when the terminal receives a DO option. Except for echo, terminal type and window
     * size all other options are declined.
     */
    public void doOption(DoOptionEvent evt) {
        TelnetOption opt = evt.getOption();
        switch (opt.getOptionCode()) {
            case 1: // echo
                setLocalOption(opt, true);
                break;
            case 24: // terminal type
                setLocalOption(opt, true);
                break;
            case 31: // window size
                setLocalOption(opt, true);
                sendWindowSize();
                break;
            default:
                telnet.sendWontOption(opt);
        }
    }

    /**
     * Called when the remote terminal host receives a DONT option.
     */
    public void dontOption(DontOptionEvent evt) {
        TelnetOption opt = evt.getOption();
        switch (opt.getOptionCode()) {
            case 1: // echo
                setLocalOption(opt, false);
                break;
            default:
                telnet.sendWontOption(opt);
        }
    }

    /**
     * Called when the host sends a WILL option. Except for echo and suppress go ahead all other
     * options are declined.
     */
    public void willOption(WillOptionEvent evt) {
        TelnetOption opt = evt.getOption();
        switch (opt.getOptionCode()) {
            case 1: // echo
                setRemoteOption(opt, true);
                break;
            case 3: // suppress go ahead
                setRemoteOption(opt, true);
                break;
            default:
                telnet.sendDontOption(opt);
        }
    }

    /**
     * Called when the remote host sends a WONT option.
     */
    public void wontOption(WontOptionEvent evt) {
        TelnetOption opt = evt.getOption();
        switch (opt.getOptionCode()) {
            case 1: // echo
                setRemoteOption(opt, false);
                break;
            case 3: // suppress go ahead
                setRemoteOption(opt, false);
                break;
            default:
                telnet.sendDontOption(opt);
        }
    }

    /**
     * Called when the remote host sends an SB option. We answer with the terminal type or the
     * window size.
     */
    public void doSubOption(DoSubOptionEvent evt) {
        TelnetOption opt = evt.getOption();
        switch (opt.getOptionCode()) {
            case 24: // terminal type
                sendTerminalType();
                break;
            case 31: // window size
                sendWindowSize();
        }
    }

    /**
     * Notifies the Terminal that some data has been received from the telnet host. All data received
     * is filtered by the value returned by the {@link #getCommandSet()} method.
     */
    public void dataReceived(TelnetDataReceivedEvent evt) {
        if (evt == null) throw new NullPointerException(MESSAGES[8]);
        String data = evt.getData();
        if (data == null) throw new NullPointerException(MESSAGES[7]);

        int length = data.length();

        for (int i = 0; i < length; i++)
            handleChar(data.charAt(i));
    }

    /**
     * Handles each single character that is received by this terminal. This method verifies if the
     * character is a control one, if so executes the control or add it to a new control sequence.
     */
    private void handleChar(char ch) {
        // test if it is a control character
        if (commandSet.isControlChar(ch)) {
            dispatchCommand(charToString(ch), null);
        }

        // test if a control sequence is in progress
        else if (controlSequence.inProgress()) {
            collectSequence(ch);
        }

        // else it's a normal character to print
        else {
            printChar(ch);
        }
    }

    /**
     * Appends the character to the ControlSequence and if the sequence is complete dispatches the
     * corresponding command to the command set.
     */
    private void collectSequence(char ch) {
        controlSequence.append(ch);
        if (!controlSequence.isComplete()) return;
        dispatchCommand(controlSequence.getCanonicalForm(), controlSequence.getParameters());
    }

    /**
     * Dispatches the command to be handled by the CommandSet, using the command itself as its text.
     *
     * @see #dispatchCommand(String,String,int[])
     */
    private void dispatchCommand(String sequence, int[] params) {
        dispatchCommand(sequence, sequence, params);
    }

    /**
     * Dispatches the String control sequence to the {@link CommandSet} with some parameters.
     *
     * @param command the command as a String given to be executed.
     * @param text    the command as it has come through the socket.
     * @param params  an ordered array of parameters for this method
     */
    private void dispatchCommand(String command, String text, int[] params) {
        fireEvent(new CommandEvent(command, text));
        wrapPending = false;
        commandSet.getCommand(command).execute(params, this);
    }

    /**
     * Transforms the given char into a String.
     */
    private String charToString(char ch) {
        return new StringBuffer().append(ch).toString();
    }


    /**
     * Receives a char without detecting escape sequences and writes it to the cell under the
     * cursor, then moves the cursor right and fires a {@link CellEvent}.
     */
    private void printChar(char ch) {
        Screen.Cursor cursor = screen.getCursor();
        if (wrapPending && cursor.column() == screen.getMaxCol() && autoWrap) {
            cursor.scrollUp();
            cursor.moveHome();
        }
        Cell c = cursor.getCell();
        c.setValue(charSet.encode(ch));
        c.setAttributes(cellAttributes);

        int row = cursor.row();
        int column = cursor.column();
        wrapPending = column == screen.getMaxCol();
        cursor.moveRight(1);

        fireEvent(new CellEvent(row, column));
    }

    /**
     * Fires an event of this terminal.
     */
    private void fireEvent(TerminalEvent evt) {
        setChanged();
        notifyObservers(evt);
    }

    /**
     * Answers an option of the remote side with DO when enabled, DONT otherwise.
     */
    private void setRemoteOption(TelnetOption opt, boolean enabled) {
        if (enabled) telnet.sendDoOption(opt);
        else telnet.sendDontOption(opt);
    }

    /**
     * Answers an option for this side with WILL when enabled, WONT otherwise.
     */
    private void setLocalOption(TelnetOption opt, boolean enabled) {
        if (enabled) telnet.sendWillOption(opt);
        else telnet.sendWontOption(opt);
    }


    /**
     * Sends the telnet terminal type option
     */
    private void sendTerminalType() {
        //IAC,  SB, TELNET_TERMINAL_TYPE, IS, <current terminal type>, IAC, SE
        try {
            telnet.sendCommand(250, 24);
            telnet.getOutputStream().write(0);
            telnet.getOutputStream().write(terminalName.getBytes());
            telnet.sendCommand(240);
        } catch (IOException e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Sends the WINDOW SIZE Option
     */
    private void sendWindowSize() {
        //IAC, SB, TELNET_WINDOW_SIZE, <16-size (upper byte)>, <16-size (lower byte)>, IAC, SE
        try {
            telnet.sendCommand(250, 31);
            telnet.getOutputStream().write(shortToBytes(screen.getMaxCol()));
            telnet.getOutputStream().write(shortToBytes(screen.getMaxRow()));
            telnet.sendCommand(240);
        } catch (IOException e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Transforms a short into two bytes
     */
    private byte[] shortToBytes(int i) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (i >> 8);
        bytes[1] = (byte) i;
        return bytes;
    }

    /**
     * Restores a string stored in its scrambled form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
