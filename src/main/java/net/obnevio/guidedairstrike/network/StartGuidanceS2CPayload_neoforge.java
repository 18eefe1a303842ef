/*
 * Carries the starting state of a guided missile from the server to one client: entity id, session
 * UUID, aim angles, position, speed, warhead index and launch point. STREAM_CODEC writes a payload
 * to bytes with encode and rebuilds it with decode, and handle passes the decoded payload to the
 * client-side handler.
 */
package net.obnevio.guidedairstrike.network;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.client.ClientPayloadHandlers_neoforge;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StartGuidanceS2CPayload_neoforge(int entityId, UUID sessionId, float yaw, float pitch, double x, double y,
                                               double z, float speed, int warheadIndex, double launchX,
                                               double launchY, double launchZ)
        implements CustomPacketPayload {
    public static final Type<StartGuidanceS2CPayload_neoforge> TYPE = new Type<>(GuidedAirstrikeMod_neoforge.id("start_guidance"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StartGuidanceS2CPayload_neoforge> STREAM_CODEC = StreamCodec.of(StartGuidanceS2CPayload_neoforge::encode, StartGuidanceS2CPayload_neoforge::decode);

    /**
     * The write order is the wire format and must match decode exactly. entityId and warheadIndex
     * are VarInts, so a small value such as 3 takes one byte instead of four.
     */
    private static void encode(RegistryFriendlyByteBuf buf, StartGuidanceS2CPayload_neoforge p) {
        buf.writeVarInt(p.entityId);
        buf.writeUUID(p.sessionId);
        buf.writeFloat(p.yaw);
        buf.writeFloat(p.pitch);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.speed);
        buf.writeVarInt(p.warheadIndex);
        buf.writeDouble(p.launchX);
        buf.writeDouble(p.launchY);
        buf.writeDouble(p.launchZ);
    }

    private static StartGuidanceS2CPayload_neoforge decode(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads run in the same order
        // that encode wrote the fields; reordering the record components without changing encode
        // would misalign the buffer.
        return new StartGuidanceS2CPayload_neoforge(buf.readVarInt(), buf.readUUID(), buf.readFloat(), buf.readFloat(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readVarInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StartGuidanceS2CPayload_neoforge payload, IPayloadContext context) {
        // Payload handlers run off the main thread, so enqueueWork defers the client update to the
        // client's main thread, where world and entity access is expected.
        context.enqueueWork(() -> ClientPayloadHandlers_neoforge.handleStartGuidance(payload));
    }
}
