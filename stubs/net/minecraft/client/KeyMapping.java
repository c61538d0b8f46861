// Stand-in for the game's KeyMapping (see README): a named key whose presses queue clicks.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) { }

    public final String name;
    public final int key;
    public final Category category;
    int clicks;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean matches(KeyEvent e) { return e.key() == key; }
}
