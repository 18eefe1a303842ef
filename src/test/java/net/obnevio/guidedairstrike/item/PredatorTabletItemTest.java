/*
 * Drives the predator tablet items through a TestGame server and checks each outcome of using one:
 * a launch, the debug and creative variants, every refusal, an obstructed target and the tooltip.
 * A launch is checked end to end, from the arming sound packet and the spent stack through the
 * cooldown and the StartGuidanceS2CPayload naming the missile and its warhead, to the missile's
 * start point and launch sound. TestGame.config is set statically and outlives a single test, so
 * restoreDefaults resets it to an empty object after each one.
 */
package net.obnevio.guidedairstrike.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_10712;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2767;
import net.minecraft.class_3222;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModSounds;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PredatorTabletItemTest {
    @AfterEach
    void restoreDefaults() {
        // Without this reset a permission level, limit or multiplier set by one test would still
        // apply in the next.
        TestGame.config("{}");
    }

    @Test
    void holdingTheTabletLaunchesAMissile() {
        TestGame game = new TestGame();
        class_1799 stack = game.useTablet(game.player, "predator_tablet");
        // The first packet sent to the player must be the arming sound, so arming has to come
        // before anything else the use sends.
        class_2767 armSound = assertInstanceOf(class_2767.class, game.player.field_13987.sentPackets.get(0));
        assertEquals(ModSounds.TABLET_ARM.get(), armSound.sound().comp_349());
        GuidedMissileEntity missile = GuidedMissileEntity.getActiveMissile(game.player);
        assertNotNull(missile);
        assertEquals(0, stack.method_7947(), "the tablet is used up");
        // At the default config the standard tablet leaves 160 ticks of cooldown, looked up by the
        // item's id.
        assertEquals(160, game.player.method_7357().remaining(TestGame.itemId(stack.method_7909())));
        StartGuidanceS2CPayload start = assertInstanceOf(StartGuidanceS2CPayload.class, TestGame.received(game.player).get(0));
        // The payload ties the client's guidance to this exact missile by entity id and carries
        // the warhead as its ordinal.
        assertEquals(missile.method_5628(), start.entityId());
        assertEquals(MissileWarhead.STANDARD.ordinal(), start.warheadIndex());
        // The missile starts about 160 above TestGame.GROUND, within half a block, and on the
        // negative z side of the target, along the line it will dive.
        assertEquals(TestGame.GROUND + 160.0, missile.method_23318(), 0.5, "launched the configured height above the target");
        assertTrue(missile.method_23321() < 0.0, "behind the target, on the dive line");
        assertEquals(ModSounds.MISSILE_LAUNCH.get(), game.world.sounds.get(0).sound());
    }

    @Test
    void theDebugTabletArmsQuicklyAndCostsNothing() {
        TestGame game = new TestGame();
        // Level 2 lets the debug tablet through; at the default level it is refused, as the
        // refusal test shows.
        game.player.permissionLevel = 2;
        class_1799 stack = game.useTablet(game.player, "debug_predator_tablet");
        // method_7881 gives 6 for the debug tablet, the quick arming the test name refers to.
        assertEquals(6, stack.method_7909().method_7881(stack, game.player));
        assertNotNull(GuidedMissileEntity.getActiveMissile(game.player));
        // The stack keeps its single item and no cooldown is left behind.
        assertEquals(1, stack.method_7947());
        assertEquals(0, game.player.method_7357().remaining(TestGame.itemId(stack.method_7909())));
    }

    @Test
    void creativePlayersKeepTheTabletAndTheCooldownScales() {
        TestGame game = new TestGame();
        // This is set before use, so the cooldown applied during use is scaled by 0.5 to the 65
        // asserted below.
        TestGame.config("{\"cooldownMultiplier\": 0.5}");
        // With field_7477 set, the player counts as creative here, which is why the stack is not
        // used up.
        game.player.method_31549().field_7477 = true;
        class_1799 stack = game.useTablet(game.player, "clean_predator_tablet");
        assertEquals(1, stack.method_7947());
        assertEquals(65, game.player.method_7357().remaining(TestGame.itemId(stack.method_7909())));
    }

    /**
     * Puts a fresh tablet in the main hand and calls its use method directly. A refusal must
     * return class_1269.field_5814, leave the player not using the item, make the matching
     * translated overlay message the latest one, set a 10-tick cooldown and keep the stack whole.
     * The message key is also the assertion label.
     */
    private static void assertRefused(TestGame game, class_3222 player, String tablet, String message) {
        class_1792 item = TestGame.item(tablet);
        class_1799 stack = new class_1799(item);
        player.method_6122(class_1268.field_5808, stack);
        assertEquals(class_1269.field_5814, item.method_7836(game.world, player, class_1268.field_5808), message);
        assertFalse(player.method_6115());
        class_2561 last = player.messages.get(player.messages.size() - 1).text();
        assertEquals("message.guided_airstrike." + message, last.key());
        assertTrue(last.translated() && player.messages.get(player.messages.size() - 1).overlay());
        assertEquals(10, player.method_7357().remaining(TestGame.itemId(item)));
        assertEquals(1, stack.method_7947());
    }

    @Test
    void eachRefusalTellsWhyAndWaitsTenTicks() {
        TestGame game = new TestGame();
        // All refusals share one game, so each state change is undone before the next check, and a
        // config or permission level set later stays in force for the checks after it.
        game.player.spectator = true;
        assertRefused(game, game.player, "predator_tablet", "permission_denied");
        game.player.spectator = false;
        game.player.riding = true;
        assertRefused(game, game.player, "predator_tablet", "dismount_first");
        game.player.riding = false;
        assertRefused(game, game.player, "debug_predator_tablet", "permission_denied");
        // From here a permission level of 1 is needed, the high-yield warhead is off and only one
        // missile may fly at once, so the player, still at level 0, is denied again.
        TestGame.config("{\"requiredPermissionLevel\": 1, \"enableHighYieldWarhead\": false, \"maximumConcurrentMissiles\": 1}");
        assertRefused(game, game.player, "predator_tablet", "permission_denied");
        game.player.permissionLevel = 1;
        assertRefused(game, game.player, "high_yield_predator_tablet", "warhead_disabled");
        // A second player at level 1 launches first and, after one tick, holds the single
        // concurrent slot, so the main player's clean tablet hits server_limit with the limit 1 as
        // its only argument.
        class_3222 other = game.join(40.0, 25.0F);
        other.permissionLevel = 1;
        game.useTablet(other, "predator_tablet");
        game.tick(1);
        assertRefused(game, game.player, "clean_predator_tablet", "server_limit");
        assertEquals(List.of(1), List.of(game.player.messages.get(game.player.messages.size() - 1).text().args()));
        // Dropping the concurrency limit lets the player launch, and using another tablet while
        // that missile is active is then refused as active_missile.
        TestGame.config("{\"requiredPermissionLevel\": 1}");
        game.useTablet(game.player, "predator_tablet");
        assertNotNull(GuidedMissileEntity.getActiveMissile(game.player));
        assertRefused(game, game.player, "clean_predator_tablet", "active_missile");
    }

    @Test
    void aTargetWithoutRoomAboveIsObstructedAndCostsNothing() {
        // In the world built by TestGame(290) no missile spawns: the player only gets
        // launch_obstructed, and neither the stack nor the cooldown is spent.
        TestGame game = new TestGame(290);
        class_1799 stack = game.useTablet(game.player, "predator_tablet");
        assertEquals("message.guided_airstrike.launch_obstructed", game.player.messages.get(0).text().key());
        assertNull(GuidedMissileEntity.getActiveMissile(game.player));
        assertEquals(1, stack.method_7947());
        assertEquals(0, game.player.method_7357().remaining(TestGame.itemId(stack.method_7909())));
    }

    @Test
    void theTooltipNamesRangesAndWarhead() {
        // startMod is called directly because this test needs the registered items but no TestGame
        // instance.
        TestGame.startMod();
        List<class_2561> lines = new ArrayList<>();
        Consumer<class_2561> tooltip = lines::add;
        TestGame.item("high_yield_predator_tablet").method_67187(new class_1799(TestGame.item("high_yield_predator_tablet")),
            class_1792.class_9635.field_51353, class_10712.field_56318, tooltip, class_1836.field_41070);
        // The lines come in a fixed order: the one-use note, the hold-to-arm hint, the range line,
        // then the warhead name for this tablet.
        assertEquals(List.of("tooltip.guided_airstrike.one_use", "tooltip.guided_airstrike.hold_to_arm", "tooltip.guided_airstrike.range",
            "tooltip.guided_airstrike.warhead.high_yield"), lines.stream().map(class_2561::key).toList());
        // The range line carries three numeric arguments, 210, 300 and 380, in that order.
        assertEquals(List.of(210, 300, 380), List.of(lines.get(2).args()));
        assertTrue(lines.stream().allMatch(class_2561::translated));
    }
}
