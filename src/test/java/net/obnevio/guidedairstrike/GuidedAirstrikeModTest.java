/*
 * Checks what the mod's main entry point registers when run through TestGame. It expects eleven
 * registry entries in the guided_airstrike namespace, the missile entity and four tablets. It also
 * expects a creative-tab listing that gains the debug tablet only when the config asks for it, a
 * server-to-client loopback and a command dispatcher. A second test compares the mixin config
 * against the mixin classes actually built.
 */
package net.obnevio.guidedairstrike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload;
import net.obnevio.guidedairstrike.registry.ModEntities;
import org.junit.jupiter.api.Test;

class GuidedAirstrikeModTest {
    @Test
    void mainEntryPointRegistersTheModsContent() {
        TestGame game = new TestGame();
        // Counts ids under the guided_airstrike namespace in one registry; adding or removing an
        // entry there changes the 11.
        assertEquals(11, class_7923.field_41172.method_10235().stream().filter(id -> id.method_12836().equals("guided_airstrike")).count());
        assertEquals(ModEntities.GUIDED_MISSILE.get(), class_7923.field_41177.method_10223(GuidedAirstrikeMod.id("guided_missile")));
        for (String id : List.of("predator_tablet", "high_yield_predator_tablet", "clean_predator_tablet", "debug_predator_tablet")) {
            assertNotNull(TestGame.item(id), id);
        }
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).invoker().modifyEntries(entries);
        // Defaults add three entries; once the config turns showDebugItemInCreativeTab on, the
        // debug tablet follows them at index 3.
        assertEquals(3, entries.getItems().size());
        // config writes the file and reloads it, so the next invocation of the event sees the new
        // setting.
        TestGame.config("{\"showDebugItemInCreativeTab\": true}");
        entries = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).invoker().modifyEntries(entries);
        assertEquals(TestGame.item("debug_predator_tablet"), entries.getItems().get(3));
        // A payload sent to the player is read back, decoded, through received.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(game.player, new EndGuidanceS2CPayload(7));
        assertEquals(new EndGuidanceS2CPayload(7), TestGame.received(game.player).get(0));
        assertNotNull(game.server.method_3734().method_9235());
    }

    @Test
    void theMixinConfigListsEveryMixinInTheBuild() throws Exception {
        com.google.gson.JsonObject config;
        try (var in = getClass().getResourceAsStream("/guided_airstrike.mixins.json")) {
            config = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in)).getAsJsonObject();
        }
        java.util.Set<String> listed = new java.util.TreeSet<>();
        // Names from the common and client arrays go into one sorted set, so a name listed in both
        // counts once.
        for (String side : List.of("mixins", "client")) config.getAsJsonArray(side).forEach(name -> listed.add(name.getAsString()));
        java.util.Set<String> built = new java.util.TreeSet<>();
        // The mixin package directory is found from one known mixin's class file; every file under
        // it, subfolders included, ending in Mixin.class counts as built, named relative to that
        // directory with dots.
        java.nio.file.Path root = java.nio.file.Path.of(net.obnevio.guidedairstrike.mixin.ChunkMapMixin.class.getResource("ChunkMapMixin.class").toURI()).getParent();
        try (var files = java.nio.file.Files.walk(root)) {
            files.filter(file -> file.toString().endsWith("Mixin.class"))
                .forEach(file -> built.add(root.relativize(file).toString().replace('/', '.').replace(".class", "")));
        }
        assertEquals(built, listed);
        // Each listed name must also load under the config's package; one that can't be found
        // throws ClassNotFoundException.
        for (String name : listed) Class.forName(config.get("package").getAsString() + "." + name);
    }
}
