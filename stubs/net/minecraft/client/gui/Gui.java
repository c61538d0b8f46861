// Stand-in for the game's Gui (see README): holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    final Minecraft mc;
    Screen screen;

    public Gui(Minecraft mc) { this.mc = mc; }

    public Screen screen() { return screen; }

    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }
}
