/*
 * Adds the server command predatormissile, gated on a permission check of the command source:
 * reload re-reads the JSON config and reports its summary, and status only reports the summary. It
 * also clears the missile entity's server state when the server stops. register wires both into
 * Fabric events, while registerCommands can be handed a dispatcher directly.
 */
package net.obnevio.guidedairstrike.command;

import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_12099;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Registered through Fabric API's command registration callback and server-stopping event.
 */
public final class PredatorCommands {
    private PredatorCommands() {}

    /**
     * Meant to be called once during mod initialization, since each call adds another listener to
     * both events.
     */
    public static void register() {
        // registryAccess and environment are ignored, so the command is added in every environment
        // the callback reports.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
        ServerLifecycleEvents.SERVER_STOPPING.register(PredatorCommands::onServerStopping);
    }

    public static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("predatormissile")
                        .requires(source -> source.method_75004().hasPermission(class_12099.field_63210))
                        .then(class_2170.method_9247("reload")
                                .executes(context -> {
                                    // load catches its own failures and falls back to defaults, so
                                    // the reply below reports whichever settings ended up active
                                    // and never signals an error.
                                    PredatorConfig.load();
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("Predator Missile configuration reloaded: " + PredatorConfig.get().summary()),
                                            true);
                                    // Brigadier treats the returned count as the result, and 1
                                    // marks success.
                                    return 1;
                                }))
                        .then(class_2170.method_9247("status")
                                .executes(context -> {
                                    context.getSource().method_9226(
                                            () -> class_2561.method_43470("Predator Missile: " + PredatorConfig.get().summary()),
                                            false);
                                    return 1;
                                }))
        );
    }

    public static void onServerStopping(MinecraftServer server) {
        GuidedMissileEntity.clearServerState();
    }
}
