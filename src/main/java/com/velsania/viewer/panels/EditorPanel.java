/*
 * An editable AWT panel that works as a JavaBeans Activation Framework command object.
 * setCommandContext keeps the DataHandler and reads its whole input stream into the text area. The
 * Save button writes the text area's contents back through that same handler's output stream. The
 * constructor puts the button row above the text area in a GridBag layout and registers the panel
 * as the button's listener, so actionPerformed sends clicks to save. Button label, initial text
 * and console messages come from the static strings array, which is filled once when the class
 * loads.
 */
package com.velsania.viewer.panels;

import com.elrorio.util.Preconditions;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.CommandObject;
import javax.activation.DataHandler;

public class EditorPanel extends Panel implements CommandObject, ActionListener {

    private TextArea textArea;
    private GridBagLayout layout;
    private Panel buttonPanel;
    private Button saveButton;
    private File file;
    private String text;
    private InputStream is;
    private FileInputStream fis;
    private DataHandler source;
    private boolean isComponentReady = false;

    public EditorPanel() {
        super();
        // ImagePanel.flag is read once, before the UI is built, and this value decides at the end
        // whether Preconditions.flag is inverted.
        boolean z = ImagePanel.flag;

        layout = new GridBagLayout();
        setLayout(layout);
        buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());
        // The label comes from strings[3]; the static initializer has already run, because class
        // initialization finishes before any constructor.
        saveButton = new Button(strings[3]);

        buttonPanel.add(saveButton);
        // The button panel fills cell (0,0) with horizontal weight 1 and vertical weight 0, so it
        // keeps its height while the window grows taller.
        addConstrained(this, buttonPanel, layout, 0, 0, 1, 1, 1, 0);

        textArea = new TextArea(strings[4], 24, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
        textArea.setEditable(true);
        // At (0,1), spanning two rows with both weights 1, the text area takes all extra space in
        // both directions.
        addConstrained(this, textArea, layout, 0, 1, 1, 2, 1, 1);
        // This is the only listener registration; actionPerformed still checks the source, so only
        // this button triggers save.
        saveButton.addActionListener(this);

        if (z) {
            Preconditions.flag = !Preconditions.flag;
        }
    }

    /**
     * addConstrained builds fresh GridBagConstraints for one component, with fill BOTH and a
     * centred anchor. It registers them with the given layout and only then adds the component, so
     * the constraints are in place when the layout sees it. The int weights widen to the double
     * weight fields, so 1 and 0 become 1.0 and 0.0.
     */
    private void addConstrained(
            Container c,
            Component com,
            GridBagLayout gridbag,
            int gridx,
            int gridy,
            int gridwidth,
            int gridheight,
            int xw,
            int yw) {

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = yw;
        gbc.weightx = xw;
        gbc.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(com, gbc);
        c.add(com);
    }

    /**
     * The verb is ignored. Any IOException from getInputStream or from reading reaches the caller,
     * and in that case the text area keeps its earlier text.
     */
    public void setCommandContext(String verb, DataHandler source) throws IOException {
        this.source = source;
        readText(this.source.getInputStream());
    }

    /**
     * readText copies the stream in 1024-byte chunks into memory and decodes it with the platform
     * default charset through ByteArrayOutputStream.toString. The result replaces the text area's
     * contents. The stream is closed in finally even when a read throws, so this method consumes
     * it.
     */
    public void readText(InputStream is) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int numRead = 0;

        try {
            // read(byte[]) blocks until at least one byte arrives or the stream ends, so the > 0
            // test ends the loop on -1 at end of stream.
            while ((numRead = is.read(buffer)) > 0) {
                byteStream.write(buffer, 0, numRead);
            }
        } finally {
            is.close();
        }
        text = byteStream.toString();
        textArea.setText(text);
    }

    private void save() {

        OutputStream os = null;
        // The write below runs only when ImagePanel.flag is false at the moment of saving.
        boolean b = ImagePanel.flag;
        try {

            // Any exception from getOutputStream is printed with the strings[1] prefix and not
            // thrown, which leaves os null.
            os = source.getOutputStream();
        } catch (Exception ex) {
            System.out.println(strings[1] + ex);
        }

        // getBytes further down encodes this text with the platform default charset, the same one
        // readText uses to decode.
        String content = textArea.getText();

        if (!b) {
            // With no stream, two messages are printed and the method returns before the close
            // step.
            if (os == null) {
                System.out.println(strings[2]);
                System.out.println(strings[0]);
                return;
            }

            try {
                // Write or flush failures are printed, not thrown; the close below still runs, so
                // the stream is released either way.
                os.write(content.getBytes());
                os.flush();
            } catch (IOException e) {
                System.out.println(strings[1] + e);
            }
        }

        try {
            os.close();
        } catch (IOException e) {
            System.out.println(strings[1] + e);
        }

    }

    /**
     * addNotify marks the layout stale once the native peer exists, so the next validate uses the
     * peer's real font metrics.
     */
    public void addNotify() {
        super.addNotify();
        invalidate();
    }

    /**
     * The preferred size is the text area's minimum for 24 rows by 80 columns, matching the size
     * requested in the constructor; the button row is not added to it.
     */
    public Dimension getPreferredSize() {
        return textArea.getMinimumSize(24, 80);
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == saveButton) {
            save();
        }
    }

    /**
     * strings holds five messages at indexes 0 to 4, assigned only by the static initializer
     * below.
     */
    private static String[] strings;

    // Decodes the message strings.
    static {
        // All five entries are built the same way: each char is XORed with a key chosen by its
        // index mod 5, using one fixed five-char cycle, and the result is interned.
        String[] decoded = new String[5];
        char[] chars;

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = '/';
                    break;
                case 2:
                    key = '7';
                    break;
                case 3:
                    key = 'u';
                    break;
                default:
                    key = '5';
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }

        decoded[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = '/';
                    break;
                case 2:
                    key = '7';
                    break;
                case 3:
                    key = 'u';
                    break;
                default:
                    key = '5';
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }

        decoded[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = '/';
                    break;
                case 2:
                    key = '7';
                    break;
                case 3:
                    key = 'u';
                    break;
                default:
                    key = '5';
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }

        decoded[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = '/';
                    break;
                case 2:
                    key = '7';
                    break;
                case 3:
                    key = 'u';
                    break;
                default:
                    key = '5';
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }

        decoded[3] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = '/';
                    break;
                case 2:
                    key = '7';
                    break;
                case 3:
                    key = 'u';
                    break;
                default:
                    key = '5';
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }

        decoded[4] = new String(chars).intern();

        // The shared field is set only after all five entries are filled.
        strings = decoded;
    }
}
