package net.obnevio.guidedairstrike;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.network.MissileSteerC2SPayload;
import net.obnevio.guidedairstrike.registry.ModEntities;

/** Starts the mod as Fabric does, once per test run, on a flat stand-in world with one server player. */
public class TestGame {
    public static final int GROUND = 64;
    private static boolean started;
    public final MinecraftServer server;
    public final class_3218 world;
    public final class_3222 player;

    public TestGame() {
        this(GROUND);
    }

    /** Defaults for the config, and a player at x 0 looking down at the ground ahead. */
    public TestGame(int ground) {
        startMod();
        config("{}");
        GuidedMissileEntity.clearServerState();
        server = new MinecraftServer();
        world = new class_3218(server, ground);
        player = join(0.0, 25.0F);
    }

    public static synchronized void startMod() {
        if (started) return;
        started = true;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    }

    /** Writes the config file and loads it. */
    public static void config(String json) {
        try {
            Path path = FabricLoader.getInstance().getConfigDir().resolve("predator-missile.json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, json);
        } catch (java.io.IOException exception) {
            throw new RuntimeException(exception);
        }
        PredatorConfig.load();
    }

    public class_3222 join(double x, float pitch) {
        class_3222 joined = new class_3222(world);
        joined.method_5808(x, world.groundHeight, 0.0, 0.0F, pitch);
        server.method_3760().addPlayer(joined);
        world.method_8649(joined);
        return joined;
    }

    public static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(GuidedAirstrikeMod.id(id));
    }

    public static class_2960 itemId(class_1792 item) {
        return class_7923.field_41178.method_10221(item);
    }

    /** Holds the tablet for its use time and lets go, as the game does; returns the stack. */
    public class_1799 useTablet(class_3222 user, String id) {
        class_1792 tablet = item(id);
        class_1799 stack = new class_1799(tablet);
        user.method_6122(class_1268.field_5808, stack);
        tablet.method_7836(world, user, class_1268.field_5808);
        if (!user.method_6115()) return stack;
        int useTime = tablet.method_7881(stack, user);
        while (user.method_6048() < useTime) server.tick();
        tablet.method_7861(stack, world, user);
        user.method_6021();
        return stack;
    }

    /** A missile set up as the tablet sets one up, spawned at the given spot and orientation. */
    public GuidedMissileEntity missile(class_3222 controller, MissileWarhead warhead, double x, double y, double z, float yaw, float pitch) {
        GuidedMissileEntity missile = new GuidedMissileEntity(ModEntities.GUIDED_MISSILE.get(), world);
        missile.method_5808(x, y, z, yaw, pitch);
        missile.setController(controller);
        missile.setWarhead(warhead);
        missile.initializeFlight(yaw, pitch);
        world.method_8649(missile);
        missile.sendStartGuidance(controller);
        return missile;
    }

    /** Sends a steering command from the player's client through the loopback; the server runs it on its next tick. */
    public static void send(class_3222 sender, GuidedMissileEntity missile, int sequence, int clientTick, float yaw, float pitch, int actions) {
        ServerPlayNetworking.receive(sender, PayloadTypeRegistry.playC2S().encode(
            new MissileSteerC2SPayload(missile.method_5628(), missile.getSessionId(), sequence, clientTick, yaw, pitch, actions)));
    }

    /** Sends a steering command and runs the server tick. */
    public void steer(class_3222 sender, GuidedMissileEntity missile, int sequence, int clientTick, float yaw, float pitch, int actions) {
        send(sender, missile, sequence, clientTick, yaw, pitch, actions);
        server.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; ++i) server.tick();
    }

    /** Reads back, in order, the payloads the server sent to the player since the last call. */
    public static List<class_8710> received(class_3222 player) {
        List<class_8710> payloads = new ArrayList<>();
        for (byte[] bytes : player.field_13987.sentPayloads) payloads.add(PayloadTypeRegistry.playS2C().decode(bytes));
        player.field_13987.sentPayloads.clear();
        return payloads;
    }
}
