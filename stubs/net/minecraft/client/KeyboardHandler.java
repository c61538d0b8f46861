// Stand-in for the game's KeyboardHandler (see README).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    final Minecraft mc;

    KeyboardHandler(Minecraft mc) { this.mc = mc; }

    /** A press goes to the open screen; with none, it queues a click on the mappings that hold the key. */
    public void keyPress(long window, KeyEvent e) {
        Screen s = mc.gui.screen();
        if (s != null) s.keyPressed(e);
        else for (KeyMapping k : mc.keyMappings) if (k.matches(e)) k.clicks++;
    }
}
