/*
 * Exercises the predatormissile commands through the server's command dispatcher, and the server
 * stop handling. status replies only to the sender, while reload rereads the config file and tells
 * every operator. A player at permission level 1 is refused both commands. Stopping the server
 * kills live missiles and unforces only the chunks they forced. The config is global, so each test
 * restores the defaults afterwards.
 */
package net.obnevio.guidedairstrike.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_1923;
import net.minecraft.class_3222;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PredatorCommandsTest {
    @AfterEach
    void restoreDefaults() {
        TestGame.config("{}");
    }

    @Test
    void operatorsGetStatusAndReload() throws Exception {
        TestGame game = new TestGame();
        class_3222 otherOperator = game.join(20.0, 0.0F);
        // Level 2 is enough for both commands, and the second operator at level 4 shows which
        // replies are broadcast and which are not.
        game.player.permissionLevel = 2;
        otherOperator.permissionLevel = 4;
        var dispatcher = game.server.method_3734().method_9235();
        dispatcher.execute("predatormissile status", game.player.method_64396());
        assertEquals("Predator Missile: " + net.obnevio.guidedairstrike.config.PredatorConfig.get().summary(), game.player.messages.get(0).text().getString());
        assertTrue(otherOperator.messages.isEmpty(), "status is not broadcast");

        // Writing a new cap to disk before reloading proves reload reads the file, because the
        // value 5 must appear in the reply.
        java.nio.file.Files.writeString(net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("predator-missile.json"), "{\"maximumConcurrentMissiles\": 5}");
        // Reload is given with a leading slash here and still runs.
        dispatcher.execute("/predatormissile reload", game.player.method_64396());
        String reply = game.player.messages.get(1).text().getString();
        assertTrue(reply.startsWith("Predator Missile configuration reloaded: ") && reply.contains("missile cap=5"), reply);
        assertEquals(reply, otherOperator.messages.get(0).text().getString(), "reload is broadcast to operators");
    }

    @Test
    void nonOperatorsAreRefused() {
        TestGame game = new TestGame();
        game.player.permissionLevel = 1;
        var dispatcher = game.server.method_3734().method_9235();
        // Both commands raise a syntax exception at level 1, and the player receives nothing.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("predatormissile status", game.player.method_64396()));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("predatormissile reload", game.player.method_64396()));
        assertTrue(game.player.messages.isEmpty());
    }

    @Test
    void serverStopClearsMissilesAndUnforcesTheirChunks() {
        TestGame game = new TestGame();
        // Chunk 5,5 is forced before the missile flies, so a chunk held for another reason can be
        // told apart from the ones the missile forced.
        game.world.method_17988(5, 5, true);
        GuidedMissileEntity missile = game.missile(game.player, MissileWarhead.STANDARD, 80.0, 200.0, 80.0, 0.0F, 70.0F);
        game.tick(3);
        assertTrue(game.world.method_17984().size() > 1, "the missile forced the chunks along its path");
        // After the stop, the missile must be dead, the global count must be zero and only chunk
        // 5,5 may remain forced.
        game.server.method_3782();
        assertFalse(missile.method_5805());
        assertEquals(0, GuidedMissileEntity.getActiveMissileCount());
        assertEquals(java.util.Set.of(class_1923.method_8331(5, 5)), game.world.method_17984(), "a chunk forced before stays forced");
    }
}
