/*
 * Feeds the text viewer, editor and image viewer panels through a DataHandler over an in-memory
 * DataSource. Each panel is checked for the content it shows, and the editor for the text its save
 * button writes back. The image viewer is placed in a shown Frame so its size can be laid out.
 */
package com.velsania.viewer.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PanelsTest {

    /** A host's source: reads the given bytes, keeps what is written back. */
    static class Source implements DataSource {
        final byte[] in;
        /**
         * One stream is kept and returned on every call, so the test can read back what the editor
         * saved.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Source(byte[] in) {
            this.in = in;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(in);
        }

        public OutputStream getOutputStream() {
            return out;
        }

        public String getContentType() {
            return "application/octet-stream";
        }

        public String getName() {
            return "source";
        }
    }

    @Test
    void textViewerShowsLoadedText() throws Exception {
        TextViewerPanel panel = new TextViewerPanel();
        panel.setCommandContext("view", new DataHandler(new Source("line one\nline two".getBytes())));
        // The panel's first child is the text area that shows the loaded text.
        assertEquals("line one\nline two", ((TextArea) panel.getComponent(0)).getText());
    }

    @Test
    void editorSavesEditedTextThroughItsButton() throws Exception {
        EditorPanel panel = new EditorPanel();
        Source source = new Source("draft".getBytes());
        panel.setCommandContext("edit", new DataHandler(source));
        // In the editor the text area is the second child, and the first is a container whose
        // first component is the save button.
        TextArea area = (TextArea) panel.getComponent(1);
        assertEquals("draft", area.getText());
        area.setText("final text");
        Button button = (Button) ((Container) panel.getComponent(0)).getComponent(0);
        // Component.dispatchEvent handles the event at once, so the save is done before the check
        // below.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
        assertEquals("final text", source.out.toString());
    }

    @Test
    void imageViewerShowsImageAtItsSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 37 by 21 image is encoded as PNG, so its size can be recognised afterwards.
        ImageIO.write(new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageViewer viewer = new ImageViewer();
        Frame frame = new Frame();
        try {
            frame.add(viewer);
            frame.pack();
            // The frame is packed and shown so the viewer and its child take part in real layout.
            frame.setVisible(true);
            viewer.setCommandContext("view", new DataHandler(new Source(png.toByteArray())));
            assertEquals(new Dimension(37, 21), viewer.getPreferredSize());
            // The viewer's child is expected to take the image's own size as well.
            assertEquals(new Dimension(37, 21), viewer.getComponent(0).getSize());
        } finally {
            // Disposing the frame frees its native resources even if a check fails.
            frame.dispose();
        }
    }
}
