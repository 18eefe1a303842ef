/*
 * Defines the server-to-client message that opens a guidance session, together with its wire
 * format. It carries the missile id, session id, aim angles, position, speed, a warhead index and
 * the launch position. encode writes those twelve fields in record order, and decode reads them
 * back the same way.
 */
package net.obnevio.guidedairstrike.network;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens a guidance session on the client with the missile's starting state
 * and launch position.
 */
public record StartGuidanceS2CPayload(
        int entityId,
        UUID sessionId,
        float yaw,
        float pitch,
        double x,
        double y,
        double z,
        float speed,
        int warheadIndex,
        double launchX,
        double launchY,
        double launchZ
) implements class_8710
{
    /**
     * Registered under start_guidance in ModPayloads and returned by method_56479.
     */
    public static final class_9154<StartGuidanceS2CPayload> TYPE =
            new class_9154<>(GuidedAirstrikeMod.id("start_guidance"));

    public static final class_9139<class_9129, StartGuidanceS2CPayload> STREAM_CODEC =
            class_9139.method_56437(
                    StartGuidanceS2CPayload::encode,
                    StartGuidanceS2CPayload::decode
            );

    /**
     * Integers use method_10804, the UUID uses method_10797, floats use method_52941 and doubles
     * use method_52940; each write must line up with its read in decode.
     */
    private static void encode(class_9129 buf, StartGuidanceS2CPayload p)
    {
        buf.method_10804(p.entityId);
        buf.method_10797(p.sessionId);
        buf.method_52941(p.yaw);
        buf.method_52941(p.pitch);
        buf.method_52940(p.x);
        buf.method_52940(p.y);
        buf.method_52940(p.z);
        buf.method_52941(p.speed);
        buf.method_10804(p.warheadIndex);
        buf.method_52940(p.launchX);
        buf.method_52940(p.launchY);
        buf.method_52940(p.launchZ);
    }

    private static StartGuidanceS2CPayload decode(class_9129 buf)
    {
        // Arguments evaluate left to right, so the read order equals the record order; moving a
        // field here requires moving it in encode too.
        return new StartGuidanceS2CPayload(
                buf.method_10816(),
                buf.method_10790(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat(),
                buf.method_10816(),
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
