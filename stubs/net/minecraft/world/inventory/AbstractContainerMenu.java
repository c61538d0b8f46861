// Stand-in for the game's AbstractContainerMenu (see README).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** Nothing to send: in the stand-in the client player shares the server player's inventory. */
    public void broadcastChanges() { }
}
