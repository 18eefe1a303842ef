/*
 * Checks the chunk map and tracked-entity redirect handlers that move a guiding player's tracking
 * to the missile's position. With no active missile the handlers return the player's own chunk and
 * position. Once a missile flies they return the missile's chunk, section and position, while
 * another player keeps its own section, and the view falls back to the player when the missile is
 * removed.
 */
package net.obnevio.guidedairstrike.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4076;
import net.minecraft.class_5568;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import org.junit.jupiter.api.Test;

/** Nothing weaves the mixins here, so their redirect handlers are called as the woven chunk map would call them. */
class ChunkMapMixinTest {
    /**
     * Searches the superclass, which is the mixin class itself because callers pass an anonymous
     * subclass, and invokes the first declared method with that name on the one argument. An
     * absent name raises NoSuchMethodException.
     */
    private static Object redirect(Object mixin, String name, Object argument) throws Exception {
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(mixin, argument);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void serverTrackingFollowsTheActiveMissile() throws Exception {
        TestGame game = new TestGame();
        ChunkMapMixin chunkMap = new ChunkMapMixin() {};
        TrackedEntityMixin tracker = new TrackedEntityMixin() {};
        class_3222 other = game.join(500.0, 0.0F);
        assertEquals(game.player.method_31476(), redirect(chunkMap, "guidedAirstrike$useGuidanceChunkForTracking", game.player));
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 300.0, 200.0, 300.0, 0.0F, 70.0F);
        // The missile sits at x 300, z 300, and 300 / 16 = 18.75 floors to chunk 18 on both axes.
        assertEquals(new class_1923(18, 18), redirect(chunkMap, "guidedAirstrike$useGuidanceChunkForTracking", game.player));
        assertEquals(class_4076.method_42614(missile), redirect(chunkMap, "guidedAirstrike$useGuidanceSectionForMove", (class_5568) game.player));
        // Only the guiding player is redirected, so the other player's section is its own.
        assertEquals(class_4076.method_42614(other), redirect(chunkMap, "guidedAirstrike$useGuidanceSectionForTracking", (class_5568) other));
        assertEquals(0.0, ((class_243) redirect(tracker, "guidedAirstrike$trackFromGuidanceView", game.player)).method_1022(missile.method_73189()));
        // After method_31472 the missile no longer counts, and the tracking view returns to the
        // player's own position.
        missile.method_31472();
        assertEquals(0.0, ((class_243) redirect(tracker, "guidedAirstrike$trackFromGuidanceView", game.player)).method_1022(game.player.method_73189()));
    }
}
