package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload_neoforge;

/**
 * Client-side entry points from NeoForge payload handling into the guidance controller. Each
 * passes payload fields through unchanged.
 */
public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {
    }

    public static void handleStartGuidance(StartGuidanceS2CPayload_neoforge payload) {
        GuidanceClientController_neoforge.start(payload);
    }

    public static void handleMissileState(MissileStateS2CPayload_neoforge payload) {
        GuidanceClientController_neoforge.acceptSnapshot(payload);
    }

    public static void handleEndGuidance(EndGuidanceS2CPayload_neoforge payload) {
        GuidanceClientController_neoforge.stop(payload.entityId());
    }

    /**
     * The blast position is forwarded as received, together with the entity id.
     */
    public static void handleDetonateGuidance(DetonateGuidanceS2CPayload_neoforge payload) {
        GuidanceClientController_neoforge.detonate(payload.entityId(), payload.x(), payload.y(), payload.z());
    }
}
