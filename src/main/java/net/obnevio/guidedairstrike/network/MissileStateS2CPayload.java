/*
 * Defines the server-to-client missile state message and its wire format. encode writes nineteen
 * fields in declaration order and decode reads them back in that same order, so the codec depends
 * on every write having a matching read at the same position. TYPE names the message for
 * registration in ModPayloads and is what method_56479 returns.
 */
package net.obnevio.guidedairstrike.network;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Missile position, motion and link state sent from the server to the
 * guiding client.
 */
public record MissileStateS2CPayload(
        int entityId,
        UUID sessionId,
        int acknowledgedSequence,
        int serverTick,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        float yaw,
        float pitch,
        float yawRate,
        float pitchRate,
        float speed,
        int linkState,
        int lifeTicks,
        boolean armed,
        boolean boosting
) implements class_8710
{
    /**
     * Registered under missile_state; this identifier has to match on both ends for the codec to
     * be found.
     */
    public static final class_9154<MissileStateS2CPayload> TYPE =
            new class_9154<>(GuidedAirstrikeMod.id("missile_state"));

    public static final class_9139<class_9129, MissileStateS2CPayload> STREAM_CODEC =
            class_9139.method_56437(
                    MissileStateS2CPayload::encode,
                    MissileStateS2CPayload::decode
            );

    /**
     * Integers go through method_10804, the session UUID through method_10797, doubles through
     * method_52940, floats through method_52941 and booleans through method_52964. decode pairs
     * these with method_10816, method_10790, readDouble, readFloat and readBoolean at the same
     * positions.
     */
    private static void encode(class_9129 buf, MissileStateS2CPayload p)
    {
        buf.method_10804(p.entityId);
        buf.method_10797(p.sessionId);
        buf.method_10804(p.acknowledgedSequence);
        buf.method_10804(p.serverTick);
        buf.method_52940(p.x);
        buf.method_52940(p.y);
        buf.method_52940(p.z);
        buf.method_52940(p.velocityX);
        buf.method_52940(p.velocityY);
        buf.method_52940(p.velocityZ);
        buf.method_52941(p.yaw);
        buf.method_52941(p.pitch);
        buf.method_52941(p.yawRate);
        buf.method_52941(p.pitchRate);
        buf.method_52941(p.speed);
        buf.method_10804(p.linkState);
        buf.method_10804(p.lifeTicks);
        buf.method_52964(p.armed);
        buf.method_52964(p.boosting);
    }

    private static MissileStateS2CPayload decode(class_9129 buf)
    {
        // Arguments are evaluated left to right, so the reads run in record component order.
        // Adding a field means changing encode and this list at the same position.
        return new MissileStateS2CPayload(
                buf.method_10816(),
                buf.method_10790(),
                buf.method_10816(),
                buf.method_10816(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.method_10816(),
                buf.method_10816(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    /**
     * Returns the shared TYPE, so every instance reports the same message kind.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        return TYPE;
    }
}
