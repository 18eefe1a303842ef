/*
 * Defines the client-to-server steering message and applies it on the server. The client encodes
 * the entity id, session id, sequence, client tick, aim angles and action bits. After decoding,
 * handle checks the values, resolves the missile and hands everything to acceptControl only when
 * the sender is that missile's controller.
 */
package net.obnevio.guidedairstrike.network;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Steering request from the pilot: aim angles and action flags.
 */
public record MissileSteerC2SPayload(
        int entityId,
        UUID sessionId,
        int sequence,
        int clientTick,
        float aimYaw,
        float aimPitch,
        int actions
) implements class_8710
{
    /**
     * Registered under missile_control, which is also the key the server receiver in ModPayloads
     * listens on.
     */
    public static final class_9154<MissileSteerC2SPayload> TYPE =
            new class_9154<>(GuidedAirstrikeMod.id("missile_control"));

    public static final class_9139<class_9129, MissileSteerC2SPayload> STREAM_CODEC =
            class_9139.method_56437(
                    MissileSteerC2SPayload::encode,
                    MissileSteerC2SPayload::decode
            );

    /**
     * Seven fields in record order; decode reads them back in the same order with the matching
     * calls.
     */
    private static void encode(class_9129 buf, MissileSteerC2SPayload p)
    {
        buf.method_10804(p.entityId);
        buf.method_10797(p.sessionId);
        buf.method_10804(p.sequence);
        buf.method_10804(p.clientTick);
        buf.method_52941(p.aimYaw);
        buf.method_52941(p.aimPitch);
        buf.method_10804(p.actions);
    }

    private static MissileSteerC2SPayload decode(class_9129 buf)
    {
        return new MissileSteerC2SPayload(
                buf.method_10816(),
                buf.method_10790(),
                buf.method_10816(),
                buf.method_10816(),
                buf.readFloat(),
                buf.readFloat(),
                buf.method_10816()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        return TYPE;
    }

    /** Passes the request on to a live missile controlled by the sender. */
    public static void handle(MissileSteerC2SPayload payload, class_3222 player)
    {
        // Rejects negative ids and non-finite angles before any lookup, so an aimYaw of NaN or
        // infinity ends the call here.
        if (payload.entityId < 0
                || !Float.isFinite(payload.aimYaw)
                || !Float.isFinite(payload.aimPitch))
        {
            return;
        }

        // The id is resolved through method_8469 on the result of the sender's method_51469.
        class_1297 target = player.method_51469().method_8469(payload.entityId);
        // Anything other than a GuidedMissileEntity that passes method_5805 and reports this
        // sender through isController is dropped without a reply.
        if (target instanceof GuidedMissileEntity missile
                && missile.method_5805()
                && missile.isController(player))
        {
            // The session id, sequence, tick and action bits are passed on unchanged; handle
            // itself does not check them.
            missile.acceptControl(
                    player,
                    payload.sessionId,
                    payload.sequence,
                    payload.clientTick,
                    payload.aimYaw,
                    payload.aimPitch,
                    payload.actions
            );
        }
    }
}
