// Stand-in for the game's MinecraftServer (see README): a world folder, its players and a task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    final Path world;
    final PlayerList players = new PlayerList();
    final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path world) { this.world = world; }

    public Path getWorldPath(LevelResource resource) { return world.resolve(resource.id()).normalize(); }
    public PlayerList getPlayerList() { return players; }

    /** Runs on the server's next tick, as do received packets. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tickServer() {
        runQueued(tasks);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Runs what was queued before the call; what those tasks queue waits for the next one. */
    public static void runQueued(Queue<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) queue.poll().run();
    }
}
