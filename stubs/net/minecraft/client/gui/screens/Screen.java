// Stand-in for the game's Screen (see README).
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    public int width, height;
    protected Font font;

    /** The stand-in shows no title. */
    protected Screen(Component title) { }

    /** What setScreen calls: the size and font first, then the screen's own init(). */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        font = Minecraft.getInstance().font;
        init();
    }

    protected void init() { }

    /** A pause screen stops the integrated server's ticks while it is open. */
    public boolean isPauseScreen() { return true; }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { }

    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) { return false; }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }

    /** Esc (GLFW 256) closes the screen. */
    public boolean keyPressed(KeyEvent e) {
        if (e.key() != 256) return false;
        onClose();
        return true;
    }

    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }

    public List<? extends GuiEventListener> children() { return List.of(); }
}
