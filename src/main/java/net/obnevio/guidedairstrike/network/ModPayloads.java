/*
 * Wires the five guidance payloads into Fabric networking and offers thin send helpers. Each type
 * is registered with its codec in registerCommon, which has to run before any payload is sent.
 * sendToPlayer goes from server to client and sendToServer from client to server.
 */
package net.obnevio.guidedairstrike.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ModPayloads
{
    private ModPayloads() {}

    /** Registers the payload types and the server-side steering receiver. */
    public static void registerCommon()
    {
        // Four server-to-client types, each paired with the codec that serializes it.
        PayloadTypeRegistry.playS2C().register(
                StartGuidanceS2CPayload.TYPE,
                StartGuidanceS2CPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                EndGuidanceS2CPayload.TYPE,
                EndGuidanceS2CPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                MissileStateS2CPayload.TYPE,
                MissileStateS2CPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                DetonateGuidanceS2CPayload.TYPE,
                DetonateGuidanceS2CPayload.STREAM_CODEC
        );

        // The one client-to-server type; its receiver is registered right after it.
        PayloadTypeRegistry.playC2S().register(
                MissileSteerC2SPayload.TYPE,
                MissileSteerC2SPayload.STREAM_CODEC
        );
        // The receiver does not handle the payload directly. It submits the call to
        // context.server() through execute, and handle then runs with the sending player.
        ServerPlayNetworking.registerGlobalReceiver(
                MissileSteerC2SPayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> MissileSteerC2SPayload.handle(payload, context.player())
                )
        );
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload)
    {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Uses client networking, so it is meant only for client-side callers.
     */
    public static void sendToServer(class_8710 payload)
    {
        ClientPlayNetworking.send(payload);
    }

}
