// Stand-in for the game's GuiEventListener (see README).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener { }
