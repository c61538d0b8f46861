// Stand-in for the loader's PayloadRegistrar (see README): records each payload's codec and handler, and delivers.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { }

    public static final Map<Identifier, Entry<?>> TO_SERVER = new HashMap<>(), TO_CLIENT = new HashMap<>();
    /**
     * Stored per entry but never compared, unlike NeoForge, which checks versions with the other
     * side on connecting.
     */
    final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Entry<>(version, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Entry<>(version, codec, handler));
        return this;
    }

    /**
     * Encodes each payload with the codec registered for its direction; the receiving side decodes it
     * and runs the handler, with {@code to} as the context's player, when it runs its queue.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(Map<Identifier, Entry<?>> direction, Player to, Consumer<Runnable> queue, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (int i = -1; i < more.length; i++) {
            CustomPacketPayload p = i < 0 ? payload : more[i];
            Entry<CustomPacketPayload> e = (Entry<CustomPacketPayload>) direction.get(p.type().id());
            if (e == null) throw new IllegalStateException("No payload registered as " + p.type().id() + " in this direction");
            // No connection is used: payloads round-trip through an in-memory buffer, unlike
            // NeoForge, which writes them to the network.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            e.codec().encode(buf, p);
            queue.accept(() -> e.handler().handle(e.codec().decode(buf), () -> to));
        }
    }
}
