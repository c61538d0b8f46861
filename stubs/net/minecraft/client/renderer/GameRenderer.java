// Stand-in for the game's GameRenderer (see README): draws the open screen into the frame each tick.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Paints only the open screen, or a status line, on black, with no world, and passes a partial
 * tick of 0.
 */
public class GameRenderer {
    BufferedImage frame;
    /** Told after each frame; the window repaints. */
    public Runnable onFrame;

    public BufferedImage mainRenderTarget() { return frame; }

    public void render(Minecraft mc) {
        Window w = mc.getWindow();
        synchronized (this) {
            if (frame == null) frame = new BufferedImage(w.getScreenWidth(), w.getScreenHeight(), BufferedImage.TYPE_INT_RGB);
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(frame, w.getGuiScale());
            g.fill(0, 0, w.getGuiScaledWidth(), w.getGuiScaledHeight(), 0xFF000000);
            Screen s = mc.gui.screen();
            if (s != null) s.extractRenderState(g, (int) mc.mouseHandler.guiX(), (int) mc.mouseHandler.guiY(), 0);
            else g.text(mc.font, mc.player == null ? "Game stand-in: no world" : "Game stand-in: in the world, no screen open", 4, 4, 0xFF808080, false);
            g.finish();
        }
        if (onFrame != null) onFrame.run();
    }
}
