// Stand-in for the game's GuiGraphicsExtractor (see README): draws into the frame, a BufferedImage, through the pose.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    final Graphics2D g;
    final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    final int guiWidth;
    Font tipFont;
    List<Component> tip;
    int tipX, tipY;

    /** GUI units are guiScale pixels of the frame. */
    public GuiGraphicsExtractor(BufferedImage frame, int guiScale) {
        g = frame.createGraphics();
        pose.scale(guiScale);
        guiWidth = frame.getWidth() / guiScale;
    }

    public Matrix3x2fStack pose() { return pose; }

    Graphics2D at(int argb) {
        g.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        g.setColor(new Color(argb, true));
        return g;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        at(argb).fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** y is the top of the text; the baseline is 7 below it. The shadow is the colour at a quarter, 1 down and right. */
    public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
        if (shadow) text(font, s, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, false);
        at(argb).setFont(font.awt);
        g.drawString(s, x, y + 7);
    }

    public void text(Font font, FormattedCharSequence s, int x, int y, int argb, boolean shadow) {
        text(font, s.text(), x, y, argb, shadow);
    }

    /** Clips what follows to the rectangle as the pose places it now. */
    public void enableScissor(int x0, int y0, int x1, int y1) { at(0).setClip(x0, y0, x1 - x0, y1 - y0); }

    public void disableScissor() { g.setClip(null); }

    /** A blank placeholder square where the item's icon would be. */
    public void item(ItemStack stack, int x, int y) { fill(x, y, x + 16, y + 16, 0xFF8B8B8B); }

    /** The stack's count in its bottom right corner, when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() == 1) return;
        String n = String.valueOf(stack.getCount());
        text(font, n, x + 17 - font.width(n), y + 9, 0xFFFFFFFF, true);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tipFont = font;
        tip = lines;
        tipX = x;
        tipY = y;
    }

    /** Draws the tooltip on top of the frame, beside the cursor and inside the screen, then lets the frame go. */
    public void finish() {
        g.setClip(null);
        if (tip != null) {
            int w = 0;
            for (Component c : tip) w = Math.max(w, tipFont.width(c.getString()));
            int x = tipX + 12 + w + 4 > guiWidth ? tipX - 16 - w : tipX + 12, y = Math.max(4, tipY - 12);
            fill(x - 3, y - 3, x + w + 3, y + tip.size() * 10 + 1, 0xF0100010);
            for (int i = 0; i < tip.size(); i++) text(tipFont, tip.get(i).getString(), x, y + i * 10, i == 0 ? 0xFFFFFFFF : 0xFFA8A8A8, false);
        }
        g.dispose();
    }
}
