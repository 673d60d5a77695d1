/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It draws on the
 * Graphics it wraps: polygons in their ARGB colour on the AWT Graphics2D that MicroEmulator's
 * Graphics hands on to (its drawRGB neither clips nor blends), and flipped or turned images
 * through MIDP 2 drawRegion.
 */
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public final class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        awt(argbColor).drawPolygon(points(xPoints, xOffset, nPoints), points(yPoints, yOffset, nPoints), nPoints);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        awt(argbColor).fillPolygon(points(xPoints, xOffset, nPoints), points(yPoints, yOffset, nPoints), nPoints);
    }

    /**
     * manipulation is 0, 8192 (flip horizontal), 16384 (flip vertical) or 180 (rotate 180).
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == 8192) {
            transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == 16384) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        } else if (manipulation == 180) {
            transform = Sprite.TRANS_ROT180;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    private Graphics2D awt(int argbColor) {
        Graphics2D g2 = ((J2SEDisplayGraphics) g).getGraphics();
        g2.setColor(new Color(argbColor, true));
        return g2;
    }

    private static int[] points(int[] values, int offset, int n) {
        int[] out = new int[n];
        System.arraycopy(values, offset, out, 0, n);
        return out;
    }
}
