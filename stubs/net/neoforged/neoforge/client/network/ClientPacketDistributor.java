// Stand-in for the loader's ClientPacketDistributor (see README): client to server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft mc = Minecraft.getInstance();
        // Delivers straight to the integrated server, unlike NeoForge, which sends over the
        // connection.
        IntegratedServer server = mc.getSingleplayerServer();
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        PayloadRegistrar.deliver(PayloadRegistrar.TO_SERVER, sender, server::execute, payload, more);
    }
}
