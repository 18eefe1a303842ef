/*
 * Client entry point that hooks the guidance feature into Fabric's client events. It registers the
 * missile entity renderer, the abort, detonate and boost key bindings, the laptop model properties
 * and a per-tick callback into GuidanceClientController. Each of the four server-to-client
 * guidance payloads gets a global receiver that passes it to ClientPayloadHandlers. Each receiver
 * wraps its handler in context.client().execute, so the handler runs on the client thread, where
 * the tick callback also reads the controller's static state, rather than on the thread that
 * delivered the packet.
 */
package net.obnevio.guidedairstrike;

import net.obnevio.guidedairstrike.client.ClientPayloadHandlers;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.client.GuidedMissileEntityRenderer;
import net.obnevio.guidedairstrike.client.LaptopModelProperties;
import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModEntities;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public final class GuidedAirstrikeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(ModEntities.GUIDED_MISSILE.get(), GuidedMissileEntityRenderer::new);
        KeyBindingHelper.registerKeyBinding(GuidanceClientController.abortKey());
        KeyBindingHelper.registerKeyBinding(GuidanceClientController.detonateKey());
        KeyBindingHelper.registerKeyBinding(GuidanceClientController.boostKey());
        LaptopModelProperties.register();
        // END_CLIENT_TICK fires once per client tick after the client's own tick work, so
        // prediction, steering packets and timeouts all advance at tick rate.
        ClientTickEvents.END_CLIENT_TICK.register(GuidanceClientController::tick);

        // Payload types must match what ModPayloads.registerCommon registers on both sides, or
        // these receivers never fire.
        ClientPlayNetworking.registerGlobalReceiver(
                StartGuidanceS2CPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientPayloadHandlers.handleStartGuidance(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                EndGuidanceS2CPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientPayloadHandlers.handleEndGuidance(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                MissileStateS2CPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientPayloadHandlers.handleMissileState(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                DetonateGuidanceS2CPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ClientPayloadHandlers.handleDetonateGuidance(payload))
        );
    }
}
