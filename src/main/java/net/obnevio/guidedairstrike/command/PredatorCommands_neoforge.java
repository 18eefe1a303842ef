/*
 * Registers two NeoForge event-bus listeners: one adds an operator-only /predatormissile command
 * whose reload and status subcommands report the config summary, and the other clears missile
 * server state when the server stops. register() must run before these events are posted.
 */
package net.obnevio.guidedairstrike.command;

import net.obnevio.guidedairstrike.config.PredatorConfig_neoforge;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity_neoforge;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class PredatorCommands_neoforge {
    private PredatorCommands_neoforge() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(PredatorCommands_neoforge::registerCommands);
        NeoForge.EVENT_BUS.addListener(PredatorCommands_neoforge::onServerStopping);
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        // The requires check limits every subcommand to sources with permission level 2 or higher;
        // each handler returns 1 to signal success.
        event.getDispatcher().register(Commands.literal("predatormissile")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload").executes(ctx -> {
                    PredatorConfig_neoforge.load();
                    // The true flag also broadcasts the reload notice to other operators, while
                    // status below replies only to the caller.
                    ctx.getSource().sendSuccess(() -> Component.literal("Predator Missile configuration reloaded: " + PredatorConfig_neoforge.get().summary()), true);
                    return 1;
                }))
                .then(Commands.literal("status").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Predator Missile: " + PredatorConfig_neoforge.get().summary()), false);
                    return 1;
                })));
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // Runs during server shutdown, dropping missile state held on the server side.
        GuidedMissileEntity_neoforge.clearServerState();
    }
}
