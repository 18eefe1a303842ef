/*
 * Routes four server-to-client guidance packets to GuidanceClientController, one static method per
 * packet type, with no ordering checks of its own.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;

/**
 * Client-side entry points from Fabric payload receivers into the guidance controller. Each
 * passes payload fields through unchanged.
 */
public final class ClientPayloadHandlers {
    /**
     * Private so the class only serves as a holder for static handlers.
     */
    private ClientPayloadHandlers() {
    }

    public static void handleStartGuidance(StartGuidanceS2CPayload payload) {
        GuidanceClientController.start(payload);
    }

    public static void handleMissileState(MissileStateS2CPayload payload) {
        // The whole snapshot payload goes through, while the end and detonate handlers pass only
        // selected fields.
        GuidanceClientController.acceptSnapshot(payload);
    }

    public static void handleEndGuidance(EndGuidanceS2CPayload payload) {
        GuidanceClientController.stop(payload.entityId());
    }

    public static void handleDetonateGuidance(DetonateGuidanceS2CPayload payload) {
        // Entity id and detonation coordinates are unpacked as separate arguments.
        GuidanceClientController.detonate(payload.entityId(), payload.x(), payload.y(), payload.z());
    }
}
