/*
 * Checks the rules SensorTargets.visible applies to an entity. Nothing is a target before a
 * guidance view exists. After that, a target must be hostile or a player on another team, must not
 * be the operator or invisible, must be within 180 blocks of the guidance camera and must have no
 * ground in between. The camera position is written directly, so each case changes one fact at a
 * time.
 */
package net.obnevio.guidedairstrike.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.obnevio.guidedairstrike.TestClient;
import net.obnevio.guidedairstrike.TestGame;
import org.junit.jupiter.api.Test;

class SensorTargetsTest {
    /**
     * Hostile and Animal differ only in the interface Hostile implements, which is what separates
     * targets from animals below. Both are spawned at ground level when constructed.
     */
    static final class Hostile extends class_1309 implements class_1569 {
        Hostile(class_1937 world, double x, double z) {
            super(class_1299.field_6097, world);
            method_5814(x, TestGame.GROUND, z);
            world.method_8649(this);
        }
    }

    static final class Animal extends class_1309 {
        Animal(class_1937 world, double x, double z) {
            super(class_1299.field_6097, world);
            method_5814(x, TestGame.GROUND, z);
            world.method_8649(this);
        }
    }

    @Test
    void hostilesAndPlayersInClearViewAreTargets() {
        TestClient test = new TestClient();
        Hostile hostile = new Hostile(test.game.world, 10.0, 10.0);
        assertFalse(SensorTargets.visible(hostile), "no guidance view");
        test.launch("predator_tablet");
        // Puts the guidance camera high above the field, 10 blocks from the hostile along z,
        // giving it a clear view down.
        test.client.field_1773.method_19418().pos = new class_243(10.0, 150.0, 0.0);
        assertTrue(SensorTargets.visible(hostile));
        class_3222 stranger = test.game.join(20.0, 0.0F);
        assertTrue(SensorTargets.visible(stranger));
        // Giving both players the same team turns the stranger from a target into a teammate.
        stranger.team = "blue";
        test.player.team = "blue";
        assertFalse(SensorTargets.visible(stranger), "teammates are not targets");
        assertFalse(SensorTargets.visible(test.player), "nor is the operator");
        assertFalse(SensorTargets.visible(new Animal(test.game.world, 12.0, 10.0)), "nor animals");
        hostile.invisible = true;
        assertFalse(SensorTargets.visible(hostile));
        // At z 200, the horizontal gap to the camera alone is 200 blocks, already past the
        // 180-block limit.
        Hostile far = new Hostile(test.game.world, 10.0, 200.0);
        assertFalse(SensorTargets.visible(far), "past 180 blocks");
        // Dropping the camera 5 below ground level puts terrain between it and a hostile standing
        // on the surface.
        test.client.field_1773.method_19418().pos = new class_243(10.0, TestGame.GROUND - 5.0, 0.0);
        assertFalse(SensorTargets.visible(new Hostile(test.game.world, 10.0, 5.0)), "the ground is in the way");
    }
}
