/*
 * Checks how PredatorConfig reads its JSON file, written through TestGame.config. Out-of-range
 * values are clamped and dependent values kept in order. The file is then rewritten with the
 * clamped values, the config version and any missing keys. A file that does not parse leaves the
 * defaults in force and is left untouched on disk.
 */
package net.obnevio.guidedairstrike.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import net.obnevio.guidedairstrike.TestGame;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PredatorConfigTest {
    /**
     * The same file the command tests write, in the loader's config directory.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("predator-missile.json");

    @AfterEach
    void restoreDefaults() {
        TestGame.config("{}");
    }

    @Test
    void readsClampsAndWritesBackTheFile() throws Exception {
        // Each value here is out of range or out of order, so every clamp rule is hit. 500 is cut
        // to the cap of 64, lost ticks of 10 rise to weak ticks 60 plus 1, and the warning range
        // of 600 falls to 512. The loss and guidance ranges are then pushed 16 and 32 past it.
        TestGame.config("{\"maximumConcurrentMissiles\": 500, \"commandWeakTicks\": 60, \"commandLostTicks\": 10,"
            + " \"signalWarningRange\": 600, \"connectionLossRange\": 100, \"cooldownMultiplier\": 1.5, \"enableCleanWarhead\": false}");
        PredatorConfig config = PredatorConfig.get();
        assertEquals(64, config.maximumConcurrentMissiles());
        assertEquals(61, config.commandLostTicks(), "lost stays above weak");
        assertEquals(512.0, config.signalWarningRange());
        assertEquals(528.0, config.connectionLossRange(), "loss range 16 past the warning range");
        assertEquals(544.0, config.maximumGuidanceRange(), "guidance range 16 past the loss range");
        // A multiplier of 1.5 scales a cooldown of 160 ticks to 240.
        assertEquals(240, config.scaleCooldown(160));
        assertTrue(!config.isWarheadEnabled(MissileWarhead.CLEAN) && config.isWarheadEnabled(MissileWarhead.STANDARD));
        // The file on disk must hold the clamped value, not the 500 that was written.
        JsonObject written = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        assertEquals(64, written.get("maximumConcurrentMissiles").getAsInt());
        assertEquals(3, written.get("configVersion").getAsInt());
        assertEquals(30, written.get("maximumPacketsPerSecond").getAsInt(), "missing keys are added with their defaults");
    }

    @Test
    void aFileThatIsNotJsonGivesDefaultsAndIsKept() throws Exception {
        // A valid file is loaded first, so the defaults seen afterwards can only come from the
        // broken file and not from values left from an earlier load.
        TestGame.config("{\"maximumConcurrentMissiles\": 3}");
        TestGame.config("{ not json");
        assertEquals(12, PredatorConfig.get().maximumConcurrentMissiles());
        assertEquals("mechanics v3, missile cap=12, snapshots=10/s, range=380, terrain damage=true, friendly fire=false", PredatorConfig.get().summary());
        assertEquals("{ not json", Files.readString(FILE), "the user's file is kept to be mended");
    }
}
