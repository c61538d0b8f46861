// Stand-in for the game's MouseButtonEvent (see README): a press at a position in GUI units.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
