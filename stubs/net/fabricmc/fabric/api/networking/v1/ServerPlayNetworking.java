// Stand-in for Fabric API's server networking, as an in-process loopback: a payload sent to a player is
// encoded into that player's connection; one from the client is decoded and handed to the registered receiver.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.sentPayloads.add(PayloadTypeRegistry.playS2C().encode(payload));
    }

    /** The server's end of the loopback: reads a payload the player's client wrote and runs its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(bytes);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) {
        public MinecraftServer server() {
            return player.method_51469().method_8503();
        }
    }
}
