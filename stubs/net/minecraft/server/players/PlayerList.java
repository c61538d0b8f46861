// Stand-in for the game's PlayerList (see README).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        // A linear scan; the game keeps a UUID map.
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
