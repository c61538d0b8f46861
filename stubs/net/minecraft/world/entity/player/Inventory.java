// Stand-in for the game's Inventory (see README): 36 main slots, 0 to 8 the hotbar.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    final ItemStack[] items = new ItemStack[36];

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getItem(int slot) { return items[slot]; }

    /** Tops up matching stacks, then fills empty slots; the stack shrinks by what was placed. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) if (!items[i].isEmpty()) add(i, stack);
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) if (items[i].isEmpty()) add(i, stack);
        return stack.isEmpty();
    }

    /** Places what fits of the stack into one slot, if it is empty or holds the same item. */
    public boolean add(int slot, ItemStack stack) {
        if (items[slot].isEmpty()) items[slot] = new ItemStack(stack.getItem(), 0);
        else if (!items[slot].is(stack.getItem())) return false;
        int n = Math.min(stack.getCount(), stack.getItem().getDefaultMaxStackSize() - items[slot].getCount());
        items[slot].grow(n);
        stack.shrink(n);
        return n > 0;
    }
}
