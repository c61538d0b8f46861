// Stand-in for the game's MouseButtonInfo (see README): button 0 is the left one, 1 the right.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) { }
