/*
 * Network payload carrying a single int version, identified by the guidance_protocol_005 id and
 * encoded by CODEC.
 */
package net.obnevio.guidedairstrike.network;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuidanceProtocolS2CPayload(int version) implements class_8710
{
    public static final class_8710.class_9154<GuidanceProtocolS2CPayload> ID =
        new class_8710.class_9154<>(GuidedAirstrikeMod.id("guidance_protocol_005"));
    /**
     * Writer and reader must stay in step: the encoder writes version and the decoder reads one
     * value back to rebuild the record.
     */
    public static final class_9139<class_9129, GuidanceProtocolS2CPayload> CODEC =
        class_9139.method_56438(
            (payload, buf) -> buf.method_10804(payload.version),
            buf -> new GuidanceProtocolS2CPayload(buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        return ID;
    }
}
