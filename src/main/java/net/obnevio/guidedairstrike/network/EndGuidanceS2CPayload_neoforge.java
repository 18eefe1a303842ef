/*
 * Tells the client, by entity id alone, to end guidance for that entity on the end_guidance
 * channel. Decoding reads back the single fixed-width int that encoding writes, and handle
 * forwards the payload to ClientPayloadHandlers_neoforge.handleEndGuidance on the client main
 * thread.
 */
package net.obnevio.guidedairstrike.network;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.obnevio.guidedairstrike.client.ClientPayloadHandlers_neoforge;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EndGuidanceS2CPayload_neoforge(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EndGuidanceS2CPayload_neoforge> TYPE = new CustomPacketPayload.Type<>(
            GuidedAirstrikeMod_neoforge.id("end_guidance")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, EndGuidanceS2CPayload_neoforge> STREAM_CODEC = StreamCodec.of(
            EndGuidanceS2CPayload_neoforge::encode,
            EndGuidanceS2CPayload_neoforge::decode
    );

    /**
     * A plain writeInt always takes 4 bytes, so this is a 4-byte body; decode must use readInt,
     * not readVarInt, to stay aligned.
     */
    private static void encode(RegistryFriendlyByteBuf buf, EndGuidanceS2CPayload_neoforge payload) {
        buf.writeInt(payload.entityId);
    }

    private static EndGuidanceS2CPayload_neoforge decode(RegistryFriendlyByteBuf buf) {
        return new EndGuidanceS2CPayload_neoforge(buf.readInt());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Deferred with enqueueWork because payload handlers are called off the main thread; no check
     * of the id happens before the client handler sees it.
     */
    public static void handle(EndGuidanceS2CPayload_neoforge payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPayloadHandlers_neoforge.handleEndGuidance(payload));
    }
}
