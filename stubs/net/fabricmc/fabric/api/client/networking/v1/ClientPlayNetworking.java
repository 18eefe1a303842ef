// Stand-in for Fabric API's client networking, as an in-process loopback: a payload sent to the server is encoded
// and read back by the server's receiver for the client player's server-side twin; one the server sent is decoded
// and handed to the registered receiver, whose context runs on the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_1576() == null) throw new IllegalStateException("Not connected to a server");
        class_3222 player = client.method_1576().method_3760().method_14602(client.field_1724.method_5667());
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().encode(payload));
    }

    /** The client's end of the loopback: reads what the server sent to this player and runs the receivers. */
    @SuppressWarnings("unchecked")
    public static List<class_8710> deliver(class_3222 player) {
        List<class_8710> delivered = new ArrayList<>();
        List<byte[]> pending = new ArrayList<>(player.field_13987.sentPayloads);
        player.field_13987.sentPayloads.clear();
        for (byte[] bytes : pending) {
            class_8710 payload = PayloadTypeRegistry.playS2C().decode(bytes);
            delivered.add(payload);
            PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
            if (handler != null) handler.receive(payload, new Context(class_310.method_1551()));
        }
        return delivered;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
