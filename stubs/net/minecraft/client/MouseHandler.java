// Stand-in for the game's MouseHandler (see README): the cursor in window pixels, presses and the wheel.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    final Minecraft mc;
    double xpos, ypos;

    MouseHandler(Minecraft mc) { this.mc = mc; }

    /** The last two arguments are not used by the stand-in. */
    public void onMove(long window, double x, double y, double dx, double dy) {
        xpos = x;
        ypos = y;
    }

    public double guiX() { return xpos * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth(); }
    public double guiY() { return ypos * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight(); }

    /** A press (action 1) reaches the open screen; a release (0) does nothing here. */
    public void onButton(long window, MouseButtonInfo info, int action) {
        Screen s = mc.gui.screen();
        if (action == 1 && s != null) s.mouseClicked(new MouseButtonEvent(guiX(), guiY(), info), false);
    }

    public void onScroll(long window, double dx, double dy) {
        Screen s = mc.gui.screen();
        if (s != null) s.mouseScrolled(guiX(), guiY(), dx, dy);
    }
}
