/*
 * Defines the server-to-client detonation message and its wire format. A stream codec built from
 * encode and decode turns the entity id and three coordinates into bytes and back, and TYPE
 * identifies the message.
 */
package net.obnevio.guidedairstrike.network;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Tells the client that the guided missile detonated at the given position.
 */
public record DetonateGuidanceS2CPayload(int entityId, double x, double y, double z)
        implements class_8710
{
    /**
     * Its identifier, detonate_guidance, is the key ModPayloads registers the codec under and the
     * value method_56479 returns, so both sides have to agree on it.
     */
    public static final class_9154<DetonateGuidanceS2CPayload> TYPE =
            new class_9154<>(GuidedAirstrikeMod.id("detonate_guidance"));

    public static final class_9139<class_9129, DetonateGuidanceS2CPayload> STREAM_CODEC =
            class_9139.method_56437(
                    DetonateGuidanceS2CPayload::encode,
                    DetonateGuidanceS2CPayload::decode
            );

    /**
     * Writes the id and then x, y and z; decode must read the same fields in the same order, or
     * every later value shifts.
     */
    private static void encode(class_9129 buf, DetonateGuidanceS2CPayload p)
    {
        buf.method_53002(p.entityId);
        buf.method_52940(p.x);
        buf.method_52940(p.y);
        buf.method_52940(p.z);
    }

    private static DetonateGuidanceS2CPayload decode(class_9129 buf)
    {
        // Java evaluates arguments left to right, so the reads happen in constructor parameter
        // order.
        return new DetonateGuidanceS2CPayload(
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        return TYPE;
    }
}
