package com.velsania.viewer.panels;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Paints one image at its own size.
 */
public class ImagePanel extends Canvas {

    /** Read and flipped by the panels; false at start. */
    public static boolean flag;

    private Image image;

    public void setImage(Image image) {
        this.image = image;
        revalidate();
        repaint();
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
    }

    public Dimension getPreferredSize() {
        if (image == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }
}
