/*
 * Assigns credit values to items. Listed items come from a fixed table keyed by registry path,
 * stored in cents, and anything unlisted falls back to a value based on rarity. A short whitelist
 * names the items that can be paid out. The lookup uses only the path, not the namespace, so any
 * item whose path matches a table key gets that key's value.
 */
package com.bralerex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemValues {
    static final Map<String, Long> V = new HashMap<>();
    /**
     * Only these paths can be paid out. Each is resolved in the default namespace.
     */
    public static final List<String> WITHDRAW = List.of("iron_ingot", "gold_ingot", "emerald", "diamond", "netherite_ingot", "coal", "redstone", "copper_ingot");

    static {
        v("coal", 2); v("charcoal", 1.5); v("copper_ingot", 3); v("iron_ingot", 8); v("gold_ingot", 25);
        v("redstone", 2); v("lapis_lazuli", 3); v("emerald", 60); v("diamond", 120); v("netherite_ingot", 1500);
        v("netherite_scrap", 300); v("ancient_debris", 350); v("quartz", 3); v("amethyst_shard", 6);
        v("raw_iron", 6); v("raw_gold", 18); v("raw_copper", 2); v("nether_star", 3000);
        v("diamond_block", 1080); v("iron_block", 72); v("gold_block", 225); v("emerald_block", 540);
        v("netherite_block", 13500); v("coal_block", 18); v("redstone_block", 18); v("lapis_block", 27);
        v("copper_block", 27); v("glowstone_dust", 2); v("ender_pearl", 40); v("blaze_rod", 30);
        v("iron_nugget", 0.9); v("gold_nugget", 2.8);
        v("diamond_ore", 100); v("deepslate_diamond_ore", 110); v("iron_ore", 6); v("gold_ore", 18); v("emerald_ore", 50);
        v("totem_of_undying", 800); v("elytra", 2500); v("enchanted_golden_apple", 1200); v("golden_apple", 90);
    }

    /**
     * Credits become whole cents by rounding, so 1.5 gives 150 and 0.9 gives 90.
     */
    static void v(String id, double credits) { V.put(id, Math.round(credits * 100)); }

    /** Credit value in cents for one item stack (per unit). */
    public static long unitCents(ItemStack s) {
        Long x = V.get(BuiltInRegistries.ITEM.getKey(s.getItem()).getPath());
        if (x != null) return x;
        // Fallback by rarity for unlisted items.
        return switch (s.getRarity()) {
            case UNCOMMON -> 150;
            case RARE -> 600;
            case EPIC -> 2000;
            // Common and any other unlisted rarity are worth 25 cents each.
            default -> 25;
        };
    }

    public static Item withdrawable(String path) {
        // Returns null for any path not on the whitelist, which callers treat as refusal.
        return WITHDRAW.contains(path) ? BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path)) : null;
    }
}
