package net.obnevio.guidedairstrike;

import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.obnevio.guidedairstrike.client.GuidanceClientController;
import net.obnevio.guidedairstrike.client.PredatorWorldAudio;

/**
 * The client beside a TestGame, joined as the game joins them: the client entry point runs once after the main one,
 * the client player is the server player's twin, and each tick runs the server, the loopback, then the client.
 */
public class TestClient {
    private static boolean started;
    public final TestGame game = new TestGame();
    public final class_310 client = class_310.method_1551();
    public final class_746 player;

    public TestClient() {
        startClient();
        GuidanceClientController.stop(GuidanceClientController.getActiveEntityId());
        for (int flash = 0; flash < 8; ++flash) GuidanceClientController.tick(client);
        client.server = game.server;
        client.field_1755 = null;
        client.field_1690.field_1842 = false;
        client.field_1690.method_31043(class_5498.field_26664);
        client.field_1724 = null;
        PredatorWorldAudio.tick();
        client.field_1687 = new class_638(game.world);
        player = new class_746(client.field_1687);
        player.method_5826(game.player.method_5667());
        player.method_5808(game.player.method_23317(), game.player.method_23318(), game.player.method_23321(), game.player.method_36454(), game.player.method_36455());
        client.field_1724 = player;
        client.method_1504(player);
        client.method_1483().playing.clear();
        client.method_1483().started.clear();
        client.method_1483().stopped.clear();
        client.runTasks();
    }

    public static synchronized void startClient() {
        TestGame.startMod();
        if (started) return;
        started = true;
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /** One tick: the server, the loopback to the client, the client's tasks, its tick event and its sounds. */
    public List<class_8710> tick() {
        return tick(true);
    }

    /** One tick; without delivery, what the server sent this tick is lost on the way. */
    public List<class_8710> tick(boolean deliver) {
        game.server.tick();
        if (!deliver) game.player.field_13987.sentPayloads.clear();
        List<class_8710> delivered = ClientPlayNetworking.deliver(game.player);
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.method_1483().tick();
        return delivered;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; ++i) tick();
    }

    /** Launches from the tablet and delivers what the server sent, so the session starts. */
    public void launch(String tablet) {
        game.useTablet(game.player, tablet);
        tick();
    }
}
