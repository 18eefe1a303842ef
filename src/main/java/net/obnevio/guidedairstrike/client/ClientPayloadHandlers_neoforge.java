/*
 * Thin dispatch from the four server-to-client guidance payloads to the client guidance
 * controller. A start payload is passed whole, as is a state snapshot. End and detonate payloads
 * are unpacked into the missile's entity id, plus the detonation coordinates for detonate.
 */
package net.obnevio.guidedairstrike.client;

import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload_neoforge;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload_neoforge;

public final class ClientPayloadHandlers_neoforge
{
    private ClientPayloadHandlers_neoforge()
    {
    }

    public static void handleStartGuidance(StartGuidanceS2CPayload_neoforge payload)
    {
        GuidanceClientController_neoforge.start(payload);
    }

    public static void handleMissileState(MissileStateS2CPayload_neoforge payload)
    {
        GuidanceClientController_neoforge.acceptSnapshot(payload);
    }

    public static void handleEndGuidance(EndGuidanceS2CPayload_neoforge payload)
    {
        // Only the entity id is passed, so the controller can tell whether the end refers to the
        // missile it is currently following.
        GuidanceClientController_neoforge.stop(payload.entityId());
    }

    public static void handleDetonateGuidance(DetonateGuidanceS2CPayload_neoforge payload)
    {
        GuidanceClientController_neoforge.detonate(payload.entityId(), payload.x(), payload.y(), payload.z());
    }
}
