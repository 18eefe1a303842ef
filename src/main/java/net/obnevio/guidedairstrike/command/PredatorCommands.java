package net.obnevio.guidedairstrike.command;

import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus through the annotation, so every handler here must stay public
 * static to be picked up.
 */
@Mod.EventBusSubscriber(modid = "guided_airstrike", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PredatorCommands {
    private PredatorCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root literal, so it gates both reload and status.
        event.getDispatcher().register(
                Commands.m_82127_("predatormissile")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(context -> {
                                    // load catches its own failures and falls back to defaults, so
                                    // this command always reports and returns 1; the summary then
                                    // shows whatever is in effect.
                                    PredatorConfig.load();
                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("Predator Missile configuration reloaded: " + PredatorConfig.get().summary()),
                                            true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("status")
                                .executes(context -> {
                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("Predator Missile: " + PredatorConfig.get().summary()),
                                            false);
                                    return 1;
                                }))
        );
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Missile state held by GuidedMissileEntity is dropped here so it does not carry over to
        // the next server started in the same process.
        GuidedMissileEntity.clearServerState();
    }
}
