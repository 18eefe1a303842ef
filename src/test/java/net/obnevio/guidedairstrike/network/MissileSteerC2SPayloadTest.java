/*
 * Tests the steer payload: its stream codec must read back an equal payload using every byte, and
 * the handler applies a command only with the right sender, session id, entity id and a number for
 * each angle. Rejection shows as the missile's last accepted sequence staying -1.
 */
package net.obnevio.guidedairstrike.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import java.util.UUID;
import net.minecraft.class_3222;
import net.minecraft.class_9129;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import org.junit.jupiter.api.Test;

class MissileSteerC2SPayloadTest {
    @Test
    void theCodecReadsBackWhatItWrites() {
        // Mixes a value above 65535, -1 and negative fractions, so a field written with the wrong
        // width, sign or order would not read back equal.
        MissileSteerC2SPayload payload = new MissileSteerC2SPayload(300, UUID.randomUUID(), 70000, -1, 12.5F, -88.25F, 6);
        class_9129 buf = new class_9129(Unpooled.buffer());
        MissileSteerC2SPayload.STREAM_CODEC.encode(buf, payload);
        assertEquals(payload, MissileSteerC2SPayload.STREAM_CODEC.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void onlyTheControllersWellFormedCommandsReachTheMissile() {
        TestGame game = new TestGame();
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 0.0, 200.0, 0.0, 0.0F, 70.0F);
        class_3222 stranger = game.join(10.0, 0.0F);
        // Rejected in turn: another player, a NaN angle, an unknown session id, and the player's
        // own entity id; each otherwise matches the accepted call.
        MissileSteerC2SPayload.handle(new MissileSteerC2SPayload(missile.method_5628(), missile.getSessionId(), 1, 1, 0.0F, 70.0F, 0), stranger);
        MissileSteerC2SPayload.handle(new MissileSteerC2SPayload(missile.method_5628(), missile.getSessionId(), 1, 1, Float.NaN, 70.0F, 0), game.player);
        MissileSteerC2SPayload.handle(new MissileSteerC2SPayload(missile.method_5628(), UUID.randomUUID(), 1, 1, 0.0F, 70.0F, 0), game.player);
        MissileSteerC2SPayload.handle(new MissileSteerC2SPayload(game.player.method_5628(), missile.getSessionId(), 1, 1, 0.0F, 70.0F, 0), game.player);
        assertEquals(-1, missile.getLastAcceptedSequence());
        game.steer(game.player, missile, 1, 1, 0.0F, 70.0F, 0);
        assertEquals(1, missile.getLastAcceptedSequence());
    }
}
