// Stand-in for the game's Minecraft (see README): the client, its world and the host's tick.
package net.minecraft.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class Minecraft {
    static Minecraft instance;
    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<KeyMapping.Category> keyCategories = new ArrayList<>();
    final Window window = new Window();
    final SoundManager soundManager = new SoundManager();
    final Queue<Runnable> input = new ConcurrentLinkedQueue<>(), packets = new ConcurrentLinkedQueue<>();
    public LocalPlayer player;
    IntegratedServer server;
    volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    public IntegratedServer getSingleplayerServer() { return server; }
    public SoundManager getSoundManager() { return soundManager; }

    /** Where packets for the client arrive; null while no world is joined. */
    public Queue<Runnable> getConnection() { return server == null ? null : packets; }

    /** Queues input from another thread (the window, standard input) for the next tick. */
    public void execute(Runnable task) { input.add(task); }

    /** Joins gameDir/saves/NAME, creating it when new: the integrated server starts, then the player joins. */
    public void join(String name) {
        leave();
        Path world = gameDirectory.toPath().resolve("saves").resolve(name);
        world.toFile().mkdirs();
        server = new IntegratedServer(world);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        ServerPlayer sp = new ServerPlayer(id, new Inventory());
        server.getPlayerList().getPlayers().add(sp);
        packets.clear();
        player = new LocalPlayer(id, sp.getInventory());
        gui.setScreen(null);
        LogUtils.getLogger().info("Joined world {}", world);
    }

    void leave() {
        if (server != null) NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server = null;
        player = null;
    }

    /** Leaves the world, if any, then ends the game loop. */
    public void stop() {
        leave();
        running = false;
    }

    /** Input, the server's tick, the client's packets and tick, then the frame. */
    public void runTick() {
        MinecraftServer.runQueued(input);
        Screen s = gui.screen();
        // Here the integrated server ticks inside the client's tick on the same thread, while in
        // the game it runs on its own thread.
        if (server != null && (s == null || !s.isPauseScreen())) server.tickServer();
        MinecraftServer.runQueued(packets);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        gameRenderer.render(this);
    }

    /** Twenty ticks a second until stop(). */
    public void run() {
        long next = System.nanoTime();
        while (running) {
            runTick();
            next += 50_000_000L;
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    public static final class SoundManager {
        /**
         * This stub plays nothing, while the game's SoundManager plays the sound.
         */
        public void play(SimpleSoundInstance sound) { }
    }
}
