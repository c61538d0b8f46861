// Stand-in for the loader's RegisterKeyMappingsEvent (see README).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    final Minecraft mc;

    public RegisterKeyMappingsEvent(Minecraft mc) { this.mc = mc; }

    public void registerCategory(KeyMapping.Category category) { mc.keyCategories.add(category); }

    public void register(KeyMapping mapping) {
        if (!mc.keyCategories.contains(mapping.category)) throw new IllegalStateException("Unregistered category of " + mapping.name);
        mc.keyMappings.add(mapping);
    }
}
