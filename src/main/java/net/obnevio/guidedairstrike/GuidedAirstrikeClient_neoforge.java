/*
 * Client-side glue that keeps the guided-missile camera view clean and wires up the client.
 * register adds renderer and key-mapping listeners to the mod bus and subscribes this class's
 * static handlers to the game bus. Each client tick drives the guidance controller. While the
 * controller reports a guidance view, the thermal overlay replaces the normal HUD, GUI layers,
 * hand and arm are cancelled, and terrain fog is pushed outward. Camera angles are handed to the
 * controller on every frame.
 */
package net.obnevio.guidedairstrike;

import net.obnevio.guidedairstrike.client.GuidanceClientController_neoforge;
import net.obnevio.guidedairstrike.client.GuidedMissileEntityRenderer_neoforge;
import net.obnevio.guidedairstrike.client.ThermalGuidanceOverlay_neoforge;
import net.obnevio.guidedairstrike.registry.ModEntities_neoforge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class GuidedAirstrikeClient_neoforge
{
    private GuidedAirstrikeClient_neoforge()
    {
    }

    /**
     * Expected to be called once on the client only, with the mod's own event bus.
     */
    public static void register(IEventBus modBus)
    {
        modBus.addListener(GuidedAirstrikeClient_neoforge::registerRenderers);
        modBus.addListener(GuidedAirstrikeClient_neoforge::registerKeyMappings);
        // Registering the class rather than an instance means only the static @SubscribeEvent
        // methods below receive game-bus events.
        NeoForge.EVENT_BUS.register(GuidedAirstrikeClient_neoforge.class);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event)
    {
        event.register(GuidanceClientController_neoforge.abortKey());
        event.register(GuidanceClientController_neoforge.detonateKey());
        event.register(GuidanceClientController_neoforge.boostKey());
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(ModEntities_neoforge.GUIDED_MISSILE.get(), GuidedMissileEntityRenderer_neoforge::new);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event)
    {
        GuidanceClientController_neoforge.tick(Minecraft.getInstance());
    }

    /**
     * Runs after the normal GUI on every frame, whether or not guidance is active, so the overlay
     * itself decides whether it has anything to draw.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event)
    {
        float tickDelta = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        ThermalGuidanceOverlay_neoforge.render(event.getGuiGraphics(), Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight(), tickDelta);
    }

    /**
     * During guidance the overlay is drawn here and the event is cancelled, which stops the
     * vanilla HUD from drawing.
     */
    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event)
    {
        if (!GuidanceClientController_neoforge.hasGuidanceView())
        {
            return;
        }
        ThermalGuidanceOverlay_neoforge.render(event.getGuiGraphics(), Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event)
    {
        if (GuidanceClientController_neoforge.hasGuidanceView())
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event)
    {
        if (GuidanceClientController_neoforge.hasGuidanceView())
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event)
    {
        if (GuidanceClientController_neoforge.hasGuidanceView())
        {
            event.setCanceled(true);
        }
    }

    /**
     * Called on every frame, guidance or not, so the controller must leave the angles alone when
     * it has no view.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event)
    {
        GuidanceClientController_neoforge.applyCameraAngles(event);
    }

    /**
     * Pushes fog farther out so a high missile camera can see the ground, and never brings fog
     * closer, because each value is raised with Math.max. For a camera at y=200 over a surface at
     * 64, start is max(320, 136+100) = 320 and end is max(512, 448) = 512. At y=500, start is 536
     * and end is 664.
     */
    @SubscribeEvent
    public static void onTerrainFog(ViewportEvent.RenderFog event)
    {
        // Without a guidance view, or with the camera inside a fluid, the existing fog is kept
        // unchanged.
        if (!GuidanceClientController_neoforge.hasGuidanceView()
                || event.getCamera().getFluidInCamera() != FogType.NONE)
        {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null)
        {
            return;
        }
        Vec3 origin = event.getCamera().position();
        // The height is read at the block column under the camera, and the floor of each
        // coordinate gives that column.
        int surface = client.level.getHeight(Heightmap.Types.WORLD_SURFACE, (int)Math.floor(origin.x), (int)Math.floor(origin.z));
        // Height above the surface is clamped at 0, so a camera below the surface still gets at
        // least 320.
        float start = Math.max(320.0F, (float)Math.max(0.0, origin.y - surface) + 100.0F);
        FogData fog = event.getFogData();
        fog.renderDistanceStart = Math.max(fog.renderDistanceStart, start);
        fog.renderDistanceEnd = Math.max(fog.renderDistanceEnd, Math.max(512.0F, start + 128.0F));
    }
}
