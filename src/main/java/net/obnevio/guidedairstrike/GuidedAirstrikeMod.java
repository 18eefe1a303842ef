/*
 * Shared mod entry point. It loads the config and then registers sounds, entities, items, network
 * payloads and commands, in that order.
 */
package net.obnevio.guidedairstrike;

import com.mojang.logging.LogUtils;

import net.obnevio.guidedairstrike.command.PredatorCommands;
import net.obnevio.guidedairstrike.config.PredatorConfig;
import net.obnevio.guidedairstrike.network.ModPayloads;
import net.obnevio.guidedairstrike.registry.ModEntities;
import net.obnevio.guidedairstrike.registry.ModItems;
import net.obnevio.guidedairstrike.registry.ModSounds;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;

public final class GuidedAirstrikeMod implements ModInitializer {
    public static final String MOD_ID = "guided_airstrike";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds an identifier in the MOD_ID namespace, so id("missile_camera") names that resource
     * within this mod.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The config is loaded before any registration, so any registration that reads it sees
        // loaded values.
        PredatorConfig.load();
        ModSounds.register();
        ModEntities.register();
        ModItems.register();
        ModPayloads.registerCommon();
        PredatorCommands.register();
    }
}
