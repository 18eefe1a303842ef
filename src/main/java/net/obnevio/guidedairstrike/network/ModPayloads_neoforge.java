/*
 * Registers five custom network payloads with NeoForge and provides thin send helpers for each
 * direction. registerCommon only adds a listener, so registration itself happens later, when the
 * mod bus fires RegisterPayloadHandlersEvent; it must be called while the bus still accepts
 * listeners. Four payloads go from server to client and the steering payload goes from client to
 * server, each wired from its own TYPE, STREAM_CODEC and handle.
 */
package net.obnevio.guidedairstrike.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads_neoforge {
    private ModPayloads_neoforge() {
    }

    public static void registerCommon(IEventBus modBus) {
        modBus.addListener(ModPayloads_neoforge::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The string is this registrar's protocol version, which NeoForge compares between client
        // and server when they connect, so it has to change whenever any codec's byte layout
        // changes.
        PayloadRegistrar registrar = event.registrar("predator-005");
        registrar.playToClient(StartGuidanceS2CPayload_neoforge.TYPE, StartGuidanceS2CPayload_neoforge.STREAM_CODEC, StartGuidanceS2CPayload_neoforge::handle);
        registrar.playToClient(EndGuidanceS2CPayload_neoforge.TYPE, EndGuidanceS2CPayload_neoforge.STREAM_CODEC, EndGuidanceS2CPayload_neoforge::handle);
        registrar.playToClient(MissileStateS2CPayload_neoforge.TYPE, MissileStateS2CPayload_neoforge.STREAM_CODEC, MissileStateS2CPayload_neoforge::handle);
        registrar.playToClient(DetonateGuidanceS2CPayload_neoforge.TYPE, DetonateGuidanceS2CPayload_neoforge.STREAM_CODEC, DetonateGuidanceS2CPayload_neoforge::handle);
        registrar.playToServer(MissileSteerC2SPayload_neoforge.TYPE, MissileSteerC2SPayload_neoforge.STREAM_CODEC, MissileSteerC2SPayload_neoforge::handle);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }
}
