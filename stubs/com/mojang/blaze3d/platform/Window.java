// Stand-in for the game's Window (see README): 854 x 480 pixels at gui scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    int width = 854, height = 480, guiScale = 2;

    public long handle() { return 1L; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (width + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (height + guiScale - 1) / guiScale; }
}
