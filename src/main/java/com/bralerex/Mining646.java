/*
 * Entry point that owns the single server-side market. It loads the market from the world folder
 * when the server starts and advances it every 100 server ticks, each time broadcasting the newest
 * candles and any headline to all players. It saves every 6000 ticks and again on shutdown, and
 * registers the network payloads. The tick handler reads the volatile field once into a local, so
 * the null check and later uses see the same instance.
 */
package com.bralerex;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(Mining646.MODID)
@EventBusSubscriber(modid = Mining646.MODID)
public class Mining646 {
    public static final String MODID = "mining646";
    public static final Logger LOG = LogUtils.getLogger();
    public static volatile Market market;
    static int ticks;

    static Path file(MinecraftServer s) {
        return s.getWorldPath(LevelResource.ROOT).resolve("mining646_market.dat");
    }

    @SubscribeEvent
    static void payloads(final RegisterPayloadHandlersEvent e) {
        Net.register(e);
    }

    @SubscribeEvent
    static void started(ServerStartedEvent e) {
        market = Market.load(file(e.getServer()));
        // Resetting the counter restarts the step and save cadence on every server start.
        ticks = 0;
    }

    @SubscribeEvent
    static void stopping(ServerStoppingEvent e) {
        // The market is saved before the field is cleared, so no later tick uses it.
        if (market != null) market.save(file(e.getServer()));
        market = null;
    }

    @SubscribeEvent
    static void tick(ServerTickEvent.Post e) {
        Market m = market;
        if (m == null) return;
        ticks++;
        // 100 ticks is five seconds at the standard 20 ticks per second.
        if (ticks % 100 == 0) {
            String head = m.step();
            PacketDistributor.sendToAllPlayers(new Net.Tick(m.tick, m.latest(), head));
        }
        if (ticks % 6000 == 0) m.save(file(e.getServer()));
    }
}
