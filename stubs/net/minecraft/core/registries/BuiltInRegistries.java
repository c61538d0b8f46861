// Stand-in for the game's BuiltInRegistries (see README): the item registry.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    public static final class ItemRegistry {
        public Identifier getKey(Item item) { return item.id(); }
        /** Null for an id that no item has. */
        public Item getValue(Identifier id) { return Items.BY_ID.get(id); }
    }
}
