/*
 * Carries only a missile entity id from server to client; encode writes it as a single value and
 * decode reads it back.
 */
package net.obnevio.guidedairstrike.network;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Ends the guidance session for the given missile. */
public record EndGuidanceS2CPayload(int entityId) implements class_8710
{
    /**
     * Registered under end_guidance in ModPayloads; method_56479 returns this same TYPE.
     */
    public static final class_9154<EndGuidanceS2CPayload> TYPE =
            new class_9154<>(GuidedAirstrikeMod.id("end_guidance"));

    public static final class_9139<class_9129, EndGuidanceS2CPayload> STREAM_CODEC =
            class_9139.method_56437(
                    EndGuidanceS2CPayload::encode,
                    EndGuidanceS2CPayload::decode
            );

    /**
     * Writes exactly one value, matching the single readInt in decode.
     */
    private static void encode(class_9129 buf, EndGuidanceS2CPayload p)
    {
        buf.method_53002(p.entityId);
    }

    private static EndGuidanceS2CPayload decode(class_9129 buf)
    {
        return new EndGuidanceS2CPayload(buf.readInt());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        return TYPE;
    }
}
