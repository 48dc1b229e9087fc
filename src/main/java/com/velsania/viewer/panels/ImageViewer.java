/*
 * A read-only AWT command object that displays an image. setCommandContext keeps the DataHandler
 * and reads its entire input stream into a byte array. The toolkit builds an image from those
 * bytes, a MediaTracker waits until loading ends, and the image is then handed to the contained
 * ImagePanel. Preferred size is taken from that ImagePanel, and addNotify forces a layout pass
 * once the peer exists. Messages come from the static strings array.
 */
package com.velsania.viewer.panels;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.CommandObject;
import javax.activation.DataHandler;

public class ImageViewer extends Panel implements CommandObject {

    private ImagePanel viewer;
    private Image image;
    private DataHandler source;
    private boolean loaded = false;

    public ImageViewer() {
        super();
        viewer = new ImagePanel();
        add(viewer);
    }

    /**
     * The verb is ignored, and the image loads right away from the handler's input stream.
     */
    public void setCommandContext(String verb, DataHandler source) throws IOException {
        this.source = source;
        readImage(this.source.getInputStream());
    }

    /**
     * readImage buffers the stream fully, because createImage(byte[]) needs the whole encoded
     * image in one array.
     */
    private void readImage(InputStream is) throws IOException {
        boolean b = ImagePanel.flag;
        // The tracker uses this panel as its observer component; the image is registered under ID
        // 0.
        MediaTracker mt = new MediaTracker(this);
        byte[] buffer = new byte[1024];
        int numRead = 0;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        while ((numRead = is.read(buffer)) > 0) {
            bo.write(buffer, 0, numRead);
        }

        is.close();
        image = getToolkit().createImage(bo.toByteArray());
        mt.addImage(image, 0);

        int status;
        try {
            // waitForID(0) blocks until the image finishes or fails. waitForAll then covers any
            // other IDs, and none are registered here.
            mt.waitForID(0);
            mt.waitForAll();
            // With load set to true, statusID returns the COMPLETE, ERRORED and ABORTED bits for
            // ID 0.
            status = mt.statusID(0, true);

            if (!b) {
                // Any status other than exactly COMPLETE prints strings[0] followed by the
                // tracker's error list for ID 0.
                if (status != MediaTracker.COMPLETE) {
                    System.out.println(strings[0] + mt.getErrorsID(0));
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait is turned into an IOException carrying strings[2].
            throw new IOException(strings[2]);
        }

        // When ImagePanel.flag was false on entry, the image goes to the viewer and status becomes
        // 1 or 0 from loaded. Otherwise status keeps the MediaTracker bits.
        if (!b) {
            viewer.setImage(image);
            status = loaded ? 1 : 0;
        }

        // A nonzero status prints strings[1].
        if (status != 0) {
            System.out.println(strings[1]);
        }
    }

    /**
     * addNotify invalidates, validates and lays out the panel at once, so the ImagePanel gets its
     * size as soon as the peer is created.
     */
    public void addNotify() {
        super.addNotify();
        invalidate();
        validate();
        doLayout();
    }

    public Dimension getPreferredSize() {
        return viewer.getPreferredSize();
    }

    /**
     * strings holds three messages at indexes 0 to 2.
     */
    private static String[] strings;

    // Decodes the message strings.
    static {
        // The entries are built with the same per-char XOR scheme as the editor, but with a
        // different five-char key cycle.
        String[] decoded = new String[3];
        char[] chars;

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '#';
                    break;
                case 1:
                    key = '\027';
                    break;
                case 2:
                    key = '+';
                    break;
                case 3:
                    key = 'z';
                    break;
                default:
                    key = 'E';
                    break;
            }
            chars[i] ^= key;
        }

        decoded[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '#';
                    break;
                case 1:
                    key = '\027';
                    break;
                case 2:
                    key = '+';
                    break;
                case 3:
                    key = 'z';
                    break;
                default:
                    key = 'E';
                    break;
            }
            chars[i] ^= key;
        }

        decoded[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '#';
                    break;
                case 1:
                    key = '\027';
                    break;
                case 2:
                    key = '+';
                    break;
                case 3:
                    key = 'z';
                    break;
                default:
                    key = 'E';
                    break;
            }
            chars[i] ^= key;
        }

        decoded[2] = new String(chars).intern();

        strings = decoded;
    }
}
