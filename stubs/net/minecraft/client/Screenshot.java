// Stand-in for the game's Screenshot (see README): the frame as a PNG.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    /** Writes dir/screenshots/name at the frame's own size (the scale is not used), then tells the callback. */
    public static void grab(File dir, String name, BufferedImage target, int scale, Consumer<Component> callback) {
        File out = new File(dir, "screenshots/" + name);
        try {
            out.getParentFile().mkdirs();
            ImageIO.write(target, "png", out);
            callback.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e));
        }
    }
}
