// Stand-in for the game's LocalPlayer (see README).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid, Inventory inventory) { super(uuid, inventory); }
}
