// Stand-in for the game's Component (see README): plain text.
package net.minecraft.network.chat;

public final class Component {
    final String text;

    Component(String text) { this.text = text; }
    public static Component literal(String text) { return new Component(text); }
    public String getString() { return text; }
}
