// Stand-in for the game's Item (see README): an id, a rarity and a max stack size.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record Item(Identifier id, Rarity rarity, int maxStackSize) {
    public int getDefaultMaxStackSize() { return maxStackSize; }
}
