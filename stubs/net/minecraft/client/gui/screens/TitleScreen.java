// Stand-in for the game's TitleScreen (see README): the screen before a world is joined.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title")); }
}
