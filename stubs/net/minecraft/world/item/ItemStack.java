// Stand-in for the game's ItemStack (see README): an item and a count.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    /**
     * The empty stack here has a null item; the game's holds air.
     */
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    final Item item;
    int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item other) { return item != null && item.equals(other); }
    public void shrink(int n) { count -= n; }
    public void grow(int n) { count += n; }
    public Rarity getRarity() { return item.rarity(); }

    /** The id made readable: iron_ingot becomes Iron Ingot. */
    public Component getHoverName() {
        // The game translates names instead.
        return Component.literal(Arrays.stream(item.id().path().split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
    }
}
