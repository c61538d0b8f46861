// Stand-in for the game's Items (see README): the items that the mod and its tests name.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Items {
    /** What BuiltInRegistries.ITEM serves; filled by the constants below. */
    public static final Map<Identifier, Item> BY_ID = new HashMap<>();
    public static final Item COAL = reg("coal"), COPPER_INGOT = reg("copper_ingot"), IRON_INGOT = reg("iron_ingot"),
            GOLD_INGOT = reg("gold_ingot"), REDSTONE = reg("redstone"), EMERALD = reg("emerald"),
            DIAMOND = reg("diamond"), NETHERITE_INGOT = reg("netherite_ingot"), DIRT = reg("dirt");

    static Item reg(String path) {
        Item item = new Item(Identifier.withDefaultNamespace(path), Rarity.COMMON, 64);
        BY_ID.put(item.id(), item);
        return item;
    }
}
