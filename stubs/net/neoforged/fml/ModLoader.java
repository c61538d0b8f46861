// Stand-in for the loader (see README): finds each mod by its META-INF/neoforge.mods.toml, constructs its
// @Mod class, registers its @EventBusSubscriber classes on the bus and posts the registration events once.
package net.neoforged.fml;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Loads mods found through the classpath and posts both registration events on the game bus,
 * whereas NeoForge posts them on each mod's own bus.
 */
public final class ModLoader {
    /** Returns the ids of the mods it loaded. */
    public static List<String> load(Minecraft mc) throws Exception {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        List<String> ids = new ArrayList<>();
        for (URL url : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
            Path toml = Path.of(uri), root = toml.getParent().getParent();
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
            while (m.find()) {
                String id = m.group(1);
                List<Path> classes;
                try (Stream<Path> s = Files.walk(root)) { classes = s.filter(p -> p.toString().endsWith(".class")).toList(); }
                for (Path p : classes) {
                    String name = root.relativize(p).toString().replaceAll("\\.class$", "").replace('/', '.');
                    if (name.endsWith("module-info")) continue;
                    Class<?> c = Class.forName(name, false, cl);
                    Mod mod = c.getAnnotation(Mod.class);
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    // Only a no-argument constructor is used; NeoForge can also pass the mod bus
                    // and container.
                    if (mod != null && mod.value().equals(id)) c.getDeclaredConstructor().newInstance();
                    if (sub != null && sub.modid().equals(id) && List.of(sub.value()).contains(Dist.CLIENT)) NeoForge.EVENT_BUS.register(c);
                }
                ids.add(id);
                LogUtils.getLogger().info("Loaded mod {}", id);
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterKeyMappingsEvent(mc));
        return ids;
    }
}
