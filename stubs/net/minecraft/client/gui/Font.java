// Stand-in for the game's Font (see README): a small AWT font whose widths match what GuiGraphicsExtractor draws.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);

    public int width(String s) { return metrics.stringWidth(s); }

    /** The longest start of s that fits in w. */
    public String plainSubstrByWidth(String s, int w) {
        int n = 0;
        while (n < s.length() && width(s.substring(0, n + 1)) <= w) n++;
        return s.substring(0, n);
    }

    /** Word wrap: as many words a line as fit in w; a longer word stands alone. */
    public List<FormattedCharSequence> split(Component text, int w) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && width(line + " " + word) > w) {
                lines.add(new FormattedCharSequence(line));
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        lines.add(new FormattedCharSequence(line));
        return lines;
    }
}
