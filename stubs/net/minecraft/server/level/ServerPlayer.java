// Stand-in for the game's ServerPlayer (see README).
package net.minecraft.server.level;

import java.util.UUID;

import com.mojang.logging.LogUtils;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    public ServerPlayer(UUID uuid, Inventory inventory) { super(uuid, inventory); }

    /** Takes the stack out into the world, which here is a log line. */
    public void drop(ItemStack stack, boolean randomly, Prediction prediction) {
        LogUtils.getLogger().info("Dropped {} x {} at the player", stack.getCount(), stack.getItem().id());
        stack.shrink(stack.getCount());
    }
}
