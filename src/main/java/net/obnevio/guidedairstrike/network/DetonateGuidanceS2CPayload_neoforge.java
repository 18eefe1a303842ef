/*
 * Carries an entity id and a world position from server to client on the detonate_guidance
 * channel. The codec writes the id as a fixed int and then three doubles, and decode reads them
 * back in the same order. On arrival, handle defers the work to the client main thread, where
 * ClientPayloadHandlers_neoforge.handleDetonateGuidance receives the whole payload.
 */
package net.obnevio.guidedairstrike.network;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.client.ClientPayloadHandlers_neoforge;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DetonateGuidanceS2CPayload_neoforge(int entityId, double x, double y, double z) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DetonateGuidanceS2CPayload_neoforge> TYPE = new CustomPacketPayload.Type<>(
            GuidedAirstrikeMod_neoforge.id("detonate_guidance")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, DetonateGuidanceS2CPayload_neoforge> STREAM_CODEC = StreamCodec.of(
            DetonateGuidanceS2CPayload_neoforge::encode,
            DetonateGuidanceS2CPayload_neoforge::decode
    );

    /**
     * writeInt is fixed width, unlike the VarInt ids of the missile payloads, so every packet is 4
     * + 3 × 8 = 28 bytes; the field order id, x, y, z must match decode exactly or the doubles are
     * misread.
     */
    private static void encode(RegistryFriendlyByteBuf buf, DetonateGuidanceS2CPayload_neoforge payload) {
        buf.writeInt(payload.entityId);
        buf.writeDouble(payload.x);
        buf.writeDouble(payload.y);
        buf.writeDouble(payload.z);
    }

    private static DetonateGuidanceS2CPayload_neoforge decode(RegistryFriendlyByteBuf buf) {
        return new DetonateGuidanceS2CPayload_neoforge(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the call off the network thread, so the client handler may touch game
     * state; the payload itself is passed through unchecked.
     */
    public static void handle(DetonateGuidanceS2CPayload_neoforge payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPayloadHandlers_neoforge.handleDetonateGuidance(payload));
    }
}
