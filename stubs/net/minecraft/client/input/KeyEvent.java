// Stand-in for the game's KeyEvent (see README): key is a GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) { }
