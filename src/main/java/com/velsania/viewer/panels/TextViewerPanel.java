/*
 * A read-only text view: a single non-editable TextArea fills a one-by-one grid. It shows the
 * whole content of the DataHandler passed to setCommandContext, which readText reads fully,
 * decodes with the platform default charset and closes. The constructor may invert
 * ImagePanel.flag, depending on Preconditions.flag.
 */
package com.velsania.viewer.panels;

import com.elrorio.util.Preconditions;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.CommandObject;
import javax.activation.DataHandler;

public class TextViewerPanel extends Panel implements CommandObject {

    private TextArea textArea;
    private File file;
    private String text;
    private DataHandler source;
    private boolean isComponentReady = false;

    public TextViewerPanel() {
        super();
        boolean z = ImagePanel.flag;

        setLayout(new GridLayout(1, 1));
        textArea = new TextArea("", 24, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
        textArea.setEditable(false);
        add(textArea);

        // If Preconditions.flag is set, ImagePanel.flag becomes the inverse of the value read at
        // the start of the constructor.
        if (Preconditions.flag) {
            ImagePanel.flag = !z;
        }
    }

    public void setCommandContext(String verb, DataHandler source) throws IOException {
        this.source = source;
        readText(this.source.getInputStream());
    }

    /**
     * readText reads in 1024-byte chunks until read returns -1, closes the stream in finally even
     * on failure, and replaces the shown text.
     */
    public void readText(InputStream is) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        int numRead = 0;
        byte[] buffer = new byte[1024];

        try {
            while ((numRead = is.read(buffer)) > 0) {
                byteStream.write(buffer, 0, numRead);
            }
        } finally {
            is.close();
        }
        text = byteStream.toString();
        textArea.setText(text);
    }

    public void addNotify() {
        super.addNotify();
        invalidate();
    }

    /**
     * The preferred size is the minimum for 24 rows by 80 columns, the same size the constructor
     * requests.
     */
    public Dimension getPreferredSize() {
        return textArea.getMinimumSize(24, 80);
    }
}
