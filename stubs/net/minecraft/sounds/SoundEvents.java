// Stand-in for the game's SoundEvents (see README).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Identifier UI_BUTTON_CLICK = Identifier.withDefaultNamespace("ui.button.click");
}
