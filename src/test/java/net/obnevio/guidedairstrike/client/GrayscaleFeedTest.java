/*
 * Tests when the grayscale feed applies the missile camera post effect. It is never applied
 * without guidance, once per render during a session and not while a screen is open. It is not
 * applied after the session stops, and stopping also empties its frame pool. A second test uses an
 * effect that cannot be loaded: the failure lasts for the rest of that session, clears when the
 * session stops, and the next launch grades again.
 */
package net.obnevio.guidedairstrike.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import net.minecraft.class_10156;
import net.minecraft.class_279;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.TestClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrayscaleFeedTest {
    /** Fresh resources before and after: the loader keeps the effects it loaded, with what was applied. */
    @BeforeEach
    @AfterEach
    void reset() {
        // Reloading from the game's own class loader puts the effects back and drops applications
        // earlier tests left; stopping any session and closing the feed keep one test's state out
        // of the next.
        class_310 client = class_310.method_1551();
        client.field_1755 = null;
        client.method_62887().reload(class_10156.class.getClassLoader());
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        GrayscaleFeed.close();
    }

    /** The missile camera effect, as the loader hands it out (the same instance the feed applies). */
    private static class_279 effect(TestClient test) {
        // The loader keeps what it loaded, so this is the same instance the feed applies, and its
        // recorded applications are the feed's.
        class_279 effect = test.client.method_62887().method_62941(GuidedAirstrikeMod.id("missile_camera"), Set.of(class_279.field_53104));
        assertNotNull(effect, "the post effect is on the class path");
        return effect;
    }

    @Test
    void theFeedIsGradedWhileGuidingAndTornDownAfter() {
        TestClient test = new TestClient();
        class_279 effect = effect(test);
        GrayscaleFeed.render();
        assertFalse(GrayscaleFeed.isActive(), "no guidance, no feed");
        assertTrue(effect.applications.isEmpty());

        test.launch("predator_tablet");
        GrayscaleFeed.render();
        GrayscaleFeed.render();
        assertTrue(GrayscaleFeed.isActive());
        // Two renders during the session give exactly two applications, each on the client's main
        // framebuffer.
        assertEquals(2, effect.applications.size(), "applied once a frame");
        assertSame(test.client.method_1522(), effect.applications.get(0).framebuffer());
        // While the session runs, the frame pool holds one frame.
        assertEquals(1, effect.applications.get(0).pool().held());

        test.client.field_1755 = new class_437();
        GrayscaleFeed.render();
        assertEquals(2, effect.applications.size(), "not applied under an open screen");
        test.client.field_1755 = null;

        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        assertFalse(GrayscaleFeed.isActive());
        // Stopping the session empties the pool of the effect that was applied; a later render
        // adds nothing.
        assertEquals(0, effect.applications.get(0).pool().held(), "ending the session empties the frame pool");
        GrayscaleFeed.render();
        assertEquals(2, effect.applications.size());
    }

    @Test
    void aMissingEffectFailsForTheRestOfTheSessionOnly() {
        TestClient test = new TestClient();
        test.launch("predator_tablet");
        // A loader with no parent and no URLs finds no resources, so the effect is missing when
        // the feed first tries it.
        test.client.method_62887().reload(new URLClassLoader(new URL[0], null));
        GrayscaleFeed.render();
        assertTrue(GrayscaleFeed.hasFailed());
        assertFalse(GrayscaleFeed.isActive());

        // Restoring the resources does not help within the session: hasFailed stays true and
        // nothing is applied.
        test.client.method_62887().reload(class_10156.class.getClassLoader());
        class_279 effect = effect(test);
        GrayscaleFeed.render();
        assertTrue(GrayscaleFeed.hasFailed(), "no retry within the session");
        assertTrue(effect.applications.isEmpty());

        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        assertFalse(GrayscaleFeed.hasFailed(), "the failure ends with the session");
        // A fresh TestClient launches a new session that sees the restored resources.
        new TestClient().launch("predator_tablet");
        GrayscaleFeed.render();
        assertTrue(GrayscaleFeed.isActive(), "the next session grades again");
        assertEquals(1, effect.applications.size());
    }
}
