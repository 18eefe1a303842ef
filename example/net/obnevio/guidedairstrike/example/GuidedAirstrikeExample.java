/*
 * Runs a single scripted airstrike from the command line. It runs the mod's main and client entry
 * points, then joins one operator to a flat world at height 64 with a twin client player and runs
 * the status command. It then holds the chosen tablet for its use time and lets go. After that it
 * steps the game a tick at a time and prints each guidance payload delivered over the loopback and
 * every new chat or action-bar line. It stops when a guidance session has started and ended or 400
 * ticks have passed, and finally lists the explosions the world recorded.
 */
package net.obnevio.guidedairstrike.example;

import java.util.List;
import java.util.Locale;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.entity.GuidanceLinkState;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.network.DetonateGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.EndGuidanceS2CPayload;
import net.obnevio.guidedairstrike.network.MissileStateS2CPayload;
import net.obnevio.guidedairstrike.network.StartGuidanceS2CPayload;

/**
 * Does the host's part, on the stand-ins: starts the mod as Fabric Loader does, puts an operator on a flat world with
 * a client beside the server, asks for the missile status, then launches from a tablet and follows the flight.
 */
public final class GuidedAirstrikeExample {
    /**
     * Accepted command-line tablet ids; the first is the default, and main rejects anything else
     * with exit status 2 before any entry point runs.
     */
    private static final List<String> TABLETS = List.of("predator_tablet", "high_yield_predator_tablet", "clean_predator_tablet", "debug_predator_tablet");
    /**
     * Ground height of the flat world, also the spawn y of both players so they stand on it.
     */
    private static final int GROUND = 64;

    private final MinecraftServer server = new MinecraftServer();
    private final class_3218 world = new class_3218(server, GROUND);
    private final class_3222 player = new class_3222(world);
    private final class_310 client = class_310.method_1551();
    /**
     * Ticks run so far, printed as the stamp on each payload line.
     */
    private int tick;
    /**
     * Index of the first player message not yet printed, so printMessages shows each message once
     * however often it is called.
     */
    private int messagesShown;
    /**
     * Snapshot payloads seen so far, used to print only one snapshot in ten.
     */
    private int snapshots;

    public static void main(String[] args) throws Exception {
        String tablet = args.length > 0 ? args[0] : "predator_tablet";
        if (!TABLETS.contains(tablet)) {
            System.err.println("usage: GuidedAirstrikeExample [" + String.join("|", TABLETS) + "]");
            System.exit(2);
        }
        // Main entry points run first, then client ones, the order TestClient also keeps.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        new GuidedAirstrikeExample().run(tablet);
    }

    private void run(String tablet) throws Exception {
        player.permissionLevel = 2;
        // The operator stands at the origin on the ground with pitch 25, and is added both to the
        // server's player list and to the world.
        player.method_5808(0.0, GROUND, 0.0, 0.0F, 25.0F);
        server.method_3760().addPlayer(player);
        world.method_8649(player);
        // The client shares the server and a view of the same world; its player copies the server
        // player's UUID and position so both sides refer to one player.
        client.server = server;
        client.field_1687 = new class_638(world);
        class_746 clientPlayer = new class_746(client.field_1687);
        clientPlayer.method_5826(player.method_5667());
        clientPlayer.method_5808(0.0, GROUND, 0.0, 0.0F, 25.0F);
        client.field_1724 = clientPlayer;
        client.method_1504(clientPlayer);

        System.out.println("> /predatormissile status");
        // Runs the command with the player as its source; the replies land in player.messages and
        // are printed on the next line.
        server.method_3734().method_9235().execute("predatormissile status", player.method_64396());
        printMessages();

        class_1792 item = class_7923.field_41178.method_10223(GuidedAirstrikeMod.id(tablet));
        class_1799 stack = new class_1799(item);
        player.method_6122(class_1268.field_5808, stack);
        // The use time comes from the item itself, so the hold below matches what this tablet
        // needs.
        int useTime = item.method_7881(stack, player);
        System.out.println("> hold " + tablet + " for " + useTime + " ticks");
        item.method_7836(world, player, class_1268.field_5808);
        while (player.method_6115() && player.method_6048() < useTime) tick();
        item.method_7861(stack, world, player);
        player.method_6021();

        boolean started = false;
        // started only becomes true after isGuiding has once reported true, so the loop ends on
        // the first tick after a session that began has ended; a session that never starts runs
        // all 400 ticks.
        for (int ticks = 0; ticks < 400 && !(started && !GuidanceClientController.isGuiding()); ++ticks) {
            tick();
            started |= GuidanceClientController.isGuiding();
        }
        // Each explosion the world recorded during the flight, with its position, power and
        // whether it breaks blocks.
        for (class_1927 explosion : world.explosions) {
            System.out.printf(Locale.ROOT, "explosion at %s, power %.1f, breaks blocks: %s%n", explosion.position, explosion.power, explosion.destroysBlocks());
        }
        if (!started) System.out.println("no guidance session started");
    }

    /** One tick: the server, the loopback to the client, the client's tasks, its tick event and its sounds. */
    private void tick() {
        // Order matters: the server ticks first so its payloads exist, delivery hands them to the
        // client's receivers and returns them for printing, and queued client tasks run before the
        // end-of-tick event.
        ++tick;
        server.tick();
        for (class_8710 payload : ClientPlayNetworking.deliver(player)) print(payload);
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.method_1483().tick();
        printMessages();
    }

    /**
     * One line per known payload type; any other payload type prints nothing.
     */
    private void print(class_8710 payload) {
        if (payload instanceof StartGuidanceS2CPayload start) {
            System.out.printf(Locale.ROOT, "[tick %d] guidance started: %s warhead, missile at (%.1f, %.1f, %.1f)%n",
                tick, MissileWarhead.byIndex(start.warheadIndex()).getId(), start.x(), start.y(), start.z());
        } else if (payload instanceof MissileStateS2CPayload state && snapshots++ % 10 == 0) {
            // The instanceof test comes first, so snapshots counts only snapshot payloads;
            // starting from 0 it prints the 1st, 11th, 21st and so on.
            System.out.printf(Locale.ROOT, "[tick %d] snapshot: missile at (%.1f, %.1f, %.1f), speed %.2f, link %s%s%n",
                tick, state.x(), state.y(), state.z(), state.speed(), GuidanceLinkState.byIndex(state.linkState()), state.armed() ? ", armed" : "");
        } else if (payload instanceof DetonateGuidanceS2CPayload detonate) {
            System.out.printf(Locale.ROOT, "[tick %d] detonation at (%.1f, %.1f, %.1f)%n", tick, detonate.x(), detonate.y(), detonate.z());
        } else if (payload instanceof EndGuidanceS2CPayload) {
            System.out.printf(Locale.ROOT, "[tick %d] guidance ended%n", tick);
        }
    }

    /**
     * Prints messages from messagesShown to the end of the list, tagging overlay messages as
     * action bar and the rest as chat.
     */
    private void printMessages() {
        for (; messagesShown < player.messages.size(); ++messagesShown) {
            class_1657.Message message = player.messages.get(messagesShown);
            System.out.println((message.overlay() ? "[action bar] " : "[chat] ") + message.text().getString());
        }
    }
}
