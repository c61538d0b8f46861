// Stand-in for the game's CreateWorldScreen (see README): makes a test world and joins it.
package net.minecraft.client.gui.screens.worldselection;

import java.io.File;

import net.minecraft.client.Minecraft;

public final class CreateWorldScreen {
    /** A fresh folder under gameDir/saves every time. */
    public static void testWorld(Minecraft mc, Runnable onCreated) {
        int n = 1;
        while (new File(mc.gameDirectory, "saves/test-world-" + n).exists()) n++;
        mc.join("test-world-" + n);
        onCreated.run();
    }
}
