/*
 * Mod entry point. The constructor loads config first, then registers sounds, entities, items,
 * network payloads and commands, and adds the client hooks only when running on the client
 * distribution.
 */
package net.obnevio.guidedairstrike;

import com.mojang.logging.LogUtils;

import net.obnevio.guidedairstrike.command.PredatorCommands_neoforge;
import net.obnevio.guidedairstrike.config.PredatorConfig_neoforge;
import net.obnevio.guidedairstrike.network.ModPayloads_neoforge;
import net.obnevio.guidedairstrike.registry.ModEntities_neoforge;
import net.obnevio.guidedairstrike.registry.ModItems_neoforge;
import net.obnevio.guidedairstrike.registry.ModSounds_neoforge;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(GuidedAirstrikeMod_neoforge.MOD_ID)
public class GuidedAirstrikeMod_neoforge
{
    public static final String MOD_ID = "guided_airstrike";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GuidedAirstrikeMod_neoforge(IEventBus modBus, Dist dist)
    {
        PredatorConfig_neoforge.load();
        ModSounds_neoforge.register(modBus);
        ModEntities_neoforge.register(modBus);
        ModItems_neoforge.register(modBus);
        ModPayloads_neoforge.registerCommon(modBus);
        PredatorCommands_neoforge.register();
        // A dedicated server never reaches the client registration, so its rendering and input
        // handlers are not set up there.
        if (dist == Dist.CLIENT)
        {
            GuidedAirstrikeClient_neoforge.register(modBus);
        }
    }

    /**
     * Builds an identifier in this mod's namespace. For example, id("missile_camera") gives
     * guided_airstrike:missile_camera.
     */
    public static Identifier id(String path)
    {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
