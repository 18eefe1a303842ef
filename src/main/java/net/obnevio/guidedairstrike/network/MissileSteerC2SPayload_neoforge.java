/*
 * Carries a client's steering input for a guided missile to the server on the missile_control
 * channel. The input is an entity id, session UUID, sequence, client tick, aim yaw and pitch, and
 * an actions int, encoded and decoded in that order. On the server, handle runs on the main thread
 * and drops the packet unless every check passes. The sender must be a ServerPlayer, the id
 * non-negative and both angles finite. The id must also resolve in the sender's level to a live
 * GuidedMissileEntity_neoforge that reports that player as its controller. Only then are all
 * fields handed to acceptControl.
 */
package net.obnevio.guidedairstrike.network;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MissileSteerC2SPayload_neoforge(
        int entityId, UUID sessionId, int sequence, int clientTick,
        float aimYaw, float aimPitch, int actions
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MissileSteerC2SPayload_neoforge> TYPE = new CustomPacketPayload.Type<>(
            GuidedAirstrikeMod_neoforge.id("missile_control")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, MissileSteerC2SPayload_neoforge> STREAM_CODEC = StreamCodec.of(
            MissileSteerC2SPayload_neoforge::encode,
            MissileSteerC2SPayload_neoforge::decode
    );

    private static void encode(RegistryFriendlyByteBuf buf, MissileSteerC2SPayload_neoforge p) {
        buf.writeVarInt(p.entityId);
        buf.writeUUID(p.sessionId);
        buf.writeVarInt(p.sequence);
        buf.writeVarInt(p.clientTick);
        buf.writeFloat(p.aimYaw);
        buf.writeFloat(p.aimPitch);
        buf.writeVarInt(p.actions);
    }

    private static MissileSteerC2SPayload_neoforge decode(RegistryFriendlyByteBuf buf) {
        return new MissileSteerC2SPayload_neoforge(
                buf.readVarInt(), buf.readUUID(), buf.readVarInt(), buf.readVarInt(),
                buf.readFloat(), buf.readFloat(), buf.readVarInt()
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MissileSteerC2SPayload_neoforge p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // A NaN or infinite yaw or pitch fails Float.isFinite and the packet is dropped
            // silently, so such angles never reach the missile.
            if (p.entityId < 0 || !Float.isFinite(p.aimYaw) || !Float.isFinite(p.aimPitch)) return;
            // The lookup uses only the sender's own level, and isController keeps any other player
            // from steering this missile.
            if (!(player.level().getEntity(p.entityId) instanceof GuidedMissileEntity_neoforge missile)
                    || !missile.isAlive() || !missile.isController(player)) return;
            // sessionId, sequence, clientTick and actions are not checked here; acceptControl
            // receives them as sent, together with the player.
            missile.acceptControl(player, p.sessionId, p.sequence, p.clientTick, p.aimYaw, p.aimPitch, p.actions);
        });
    }
}
