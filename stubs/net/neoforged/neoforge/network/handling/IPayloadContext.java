// Stand-in for the loader's IPayloadContext (see README): who sent the payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending ServerPlayer on the server, the local player on the client. */
    Player player();
}
