/*
 * Sends a snapshot of a guided missile's server state to the client on the missile_state channel.
 * It carries ids, sequence and tick counters, position, velocity, orientation, rates, speed, link
 * state, lifeTicks and two flags. Encoding writes the nineteen fields in declaration order, and
 * decode reads them in that same order into the canonical constructor. On the client, handle
 * queues ClientPayloadHandlers_neoforge.handleMissileState on the main thread.
 */
package net.obnevio.guidedairstrike.network;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.client.ClientPayloadHandlers_neoforge;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MissileStateS2CPayload_neoforge(
        int entityId, UUID sessionId, int acknowledgedSequence, int serverTick,
        double x, double y, double z,
        double velocityX, double velocityY, double velocityZ,
        float yaw, float pitch, float yawRate, float pitchRate, float speed,
        int linkState, int lifeTicks, boolean armed, boolean boosting
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MissileStateS2CPayload_neoforge> TYPE = new CustomPacketPayload.Type<>(
            GuidedAirstrikeMod_neoforge.id("missile_state")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, MissileStateS2CPayload_neoforge> STREAM_CODEC = StreamCodec.of(
            MissileStateS2CPayload_neoforge::encode,
            MissileStateS2CPayload_neoforge::decode
    );

    /**
     * Ints go out as VarInts (one to five bytes, with any negative value taking five), doubles as
     * 8 bytes, floats as 4, booleans as 1 and the UUID as 16. With all five VarInts small enough
     * for one byte, a snapshot is 5 + 16 + 48 + 20 + 2 = 91 bytes.
     */
    private static void encode(RegistryFriendlyByteBuf b, MissileStateS2CPayload_neoforge p) {
        b.writeVarInt(p.entityId);
        b.writeUUID(p.sessionId);
        b.writeVarInt(p.acknowledgedSequence);
        b.writeVarInt(p.serverTick);
        b.writeDouble(p.x);
        b.writeDouble(p.y);
        b.writeDouble(p.z);
        b.writeDouble(p.velocityX);
        b.writeDouble(p.velocityY);
        b.writeDouble(p.velocityZ);
        b.writeFloat(p.yaw);
        b.writeFloat(p.pitch);
        b.writeFloat(p.yawRate);
        b.writeFloat(p.pitchRate);
        b.writeFloat(p.speed);
        b.writeVarInt(p.linkState);
        b.writeVarInt(p.lifeTicks);
        b.writeBoolean(p.armed);
        b.writeBoolean(p.boosting);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen exactly in the
     * written order; adding or moving a field means changing encode, this list and the record
     * header together.
     */
    private static MissileStateS2CPayload_neoforge decode(RegistryFriendlyByteBuf b) {
        return new MissileStateS2CPayload_neoforge(
                b.readVarInt(), b.readUUID(), b.readVarInt(), b.readVarInt(),
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                b.readVarInt(), b.readVarInt(), b.readBoolean(), b.readBoolean()
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs the client handler on the main thread; the decoded values are passed on without range
     * checks.
     */
    public static void handle(MissileStateS2CPayload_neoforge p, IPayloadContext c) {
        c.enqueueWork(() -> ClientPayloadHandlers_neoforge.handleMissileState(p));
    }
}
