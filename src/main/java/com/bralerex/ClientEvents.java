/*
 * Registers a client key binding in its own category and, on each client tick, opens the market
 * screen for every press of that key while a player exists and no other screen is showing.
 */
package com.bralerex;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = Mining646.MODID, value = Dist.CLIENT)
public class ClientEvents {
    static final KeyMapping.Category CAT = new KeyMapping.Category(Identifier.fromNamespaceAndPath(Mining646.MODID, "main"));
    /**
     * 77 is the default key code, which players can rebind in the controls menu.
     */
    static final KeyMapping OPEN = new KeyMapping("key.mining646.open", 77, CAT);

    @SubscribeEvent
    static void keys(RegisterKeyMappingsEvent e) {
        e.registerCategory(CAT);
        e.register(OPEN);
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Queued presses are drained every tick. After the first press opens the screen, screen()
        // is no longer null, so extra presses in the same tick open nothing more.
        while (OPEN.consumeClick()) {
            if (mc.player != null && mc.gui.screen() == null) {
                mc.gui.setScreen(new MarketScreen());
            }
        }
    }
}
