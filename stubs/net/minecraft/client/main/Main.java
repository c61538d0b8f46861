// Stand-in for the game's launcher (see README): --gameDir DIR and --quickPlaySingleplayer NAME; chat commands on
// standard input (/give <item id> [count], /stop); a window where a display exists.
package net.minecraft.client.main;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import com.mojang.logging.LogUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import org.slf4j.Logger;

/**
 * Reads only --gameDir and --quickPlaySingleplayer, each followed by its value, and ignores any
 * other argument, unlike the game's launcher.
 */
public class Main {
    static final Logger LOG = LogUtils.getLogger();

    public static void main(String[] args) throws Exception {
        File dir = new File(".");
        String world = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) dir = new File(args[i + 1]);
            if (args[i].equals("--quickPlaySingleplayer")) world = args[i + 1];
        }
        Minecraft mc = new Minecraft(dir);
        ModLoader.load(mc);
        mc.gui.setScreen(new TitleScreen());
        if (world != null) mc.join(world);
        if (!GraphicsEnvironment.isHeadless()) new GameWindow(mc);
        Thread in = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = r.readLine()) != null; ) { String l = line; mc.execute(() -> command(mc, l)); }
            } catch (Exception e) {
                LOG.warn("Standard input closed", e);
            }
        }, "stdin");
        in.setDaemon(true);
        in.start();
        mc.run();
        System.exit(0);
    }

    static void command(Minecraft mc, String line) {
        String[] a = line.trim().split("\\s+");
        IntegratedServer server = mc.getSingleplayerServer();
        if (a[0].equals("/stop")) {
            mc.stop();
        } else if (a[0].equals("/give") && a.length > 1 && server != null) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(a[1].replace("minecraft:", "")));
            int count = a.length > 2 && a[2].matches("\\d{1,4}") ? Integer.parseInt(a[2]) : 1;
            if (item == null) { LOG.info("Unknown item {}", a[1]); return; }
            server.execute(() -> {
                // The first player on the list receives the items, where the game's /give names
                // its targets.
                var p = server.getPlayerList().getPlayers().get(0);
                ItemStack stack = new ItemStack(item, count);
                p.getInventory().add(stack);
                if (!stack.isEmpty()) p.drop(stack, false, Prediction.SERVER_ONLY);
                LOG.info("Gave {} x {}", count, item.id());
            });
        } else {
            LOG.info("Commands: /give <item id> [count] (in a world), /stop");
        }
    }
}
