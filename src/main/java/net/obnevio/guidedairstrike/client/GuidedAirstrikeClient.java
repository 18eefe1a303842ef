/*
 * Client side of a remote-guided missile camera feed. A kind-0 snapshot starts a session: start()
 * saves the player's view settings, puts a FeedCamera in as the view entity and swaps in a
 * MouseHelper that turns mouse motion into steering yaw and pitch. Kind-1 snapshots replace
 * `newest`, and kinds 2 and 3 end the session through stop(), which restores what start() saved.
 * While `newest` is non-null, each end-phase client tick moves the camera and sends a Control
 * packet, input and vanilla HUD events are cancelled, and the overlay handlers draw a post shader,
 * reticle, telemetry and target markers.
 */
package net.obnevio.guidedairstrike.client;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.GuidanceLinkState;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.obnevio.guidedairstrike.entity.MissileWarhead;
import net.obnevio.guidedairstrike.item.PredatorTabletItem;
import net.obnevio.guidedairstrike.mechanics.MissileFlightModel;
import net.obnevio.guidedairstrike.network.GuidanceNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.resources.I18n;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.shader.ShaderGroup;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.MouseHelper;
import net.minecraft.util.MovementInput;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.InputUpdateEvent;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class GuidedAirstrikeClient extends GuidedAirstrikeMod.Proxy {
    /**
     * The single client instance; every handler reads and writes settings and the view entity
     * through it.
     */
    private static final Minecraft MC = Minecraft.func_71410_x();
    // -100 is the key code of the left mouse button
    private static final KeyBinding BOOST = new KeyBinding("key.guided_airstrike.boost", -100, "key.categories.guided_airstrike");
    /**
     * Key code 0 leaves detonate unbound until the player assigns a key.
     */
    private static final KeyBinding DETONATE = new KeyBinding("key.guided_airstrike.detonate", 0, "key.categories.guided_airstrike");
    /**
     * Local ticks before the feed counts as acquired. Until then the overlay is a blackout
     * message, boost and detonate input is ignored and no markers are drawn. At exactly this tick
     * the acquire sound and guidance loop start.
     */
    private static final int ACQUIRE_TICKS = 6;
    /**
     * Render distance forced as a floor during the feed. stop() only puts the old value back if
     * the setting still holds this number.
     */
    private static final int LEGACY_FEED_RADIUS = 12;
    /**
     * Set in preInit so the static helpers and MissileRenderer can reach the live handler; each
     * helper checks it for null.
     */
    private static GuidedAirstrikeClient instance;
    /**
     * Latest accepted snapshot. Non-null means a session is active, and its id and session must
     * match every follow-up packet.
     */
    private GuidanceNetwork.Snapshot newest;
    private FeedCamera camera;
    private Entity savedView;
    /**
     * ageSincePacket counts ticks since the last accepted update, and the session ends above 50.
     * sequence rises by one per Control sent. queuedAction collects action bits (4 boost, 2
     * detonate) until the next tick sends and clears them.
     */
    private int savedPerspective, ageSincePacket, localAge, sequence, queuedAction, savedClouds, savedRenderDistance;
    /**
     * boostSound limits the ignition sound to once per session. shaderFailed stops shader attempts
     * after the first exception until stop() clears it.
     */
    private boolean savedHud, savedDebug, boostSound, shaderFailed;
    /**
     * Steering angles written by the feed mouse and sent every tick; start() seeds them from the
     * first snapshot.
     */
    private float yaw, pitch;
    private MouseHelper originalMouse, feedMouse;
    private ShaderGroup shader;
    /**
     * shaderWidth and shaderHeight remember the last size given to the shader. armingProgress is
     * the last tablet use count seen. impactTicks drives the white flash after an impact packet.
     */
    private int shaderWidth, shaderHeight, armingProgress, impactTicks;
    /**
     * Non-positional loop for the operator, restarted by tick() if it stops.
     */
    private Loop guidanceLoop;
    /**
     * Weak keys let missiles that are gone drop out, as each loop holds its missile weakly; the
     * containsKey check stops a rejoining missile from getting a second loop.
     */
    private final Map<GuidedMissileEntity, Loop> spatialLoops = new WeakHashMap<>();

    @Override
    public void preInit() {
        // instance is assigned before the bus registration, so the static helpers work as soon as
        // events arrive.
        instance = this;
        RenderingRegistry.registerEntityRenderingHandler(GuidedMissileEntity.class, MissileRenderer::new);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public void init() {
        ClientRegistry.registerKeyBinding(BOOST);
        ClientRegistry.registerKeyBinding(DETONATE);
        for (PredatorTabletItem item : GuidedAirstrikeMod.ITEMS.all()) {
            // Item property that reports the fraction of the use time elapsed. For example, 10
            // ticks into a 40-tick use gives 0.25, and any other stack or an idle user gives 0.
            // Math.max avoids division by zero when the use duration is 0.
            item.func_185043_a(GuidedAirstrikeMod.id("opening"), (stack, world, user) -> {
                if (user != null && user.func_184587_cr() && user.func_184607_cu() == stack) {
                    return (float) user.func_184612_cw() / Math.max(1, item.func_77626_a(stack));
                }
                return 0.0F;
            });
        }
    }

    @SubscribeEvent
    public void models(ModelRegistryEvent event) {
        for (PredatorTabletItem item : GuidedAirstrikeMod.ITEMS.all()) {
            // Metadata 0 of each tablet maps to its registry name's inventory model.
            ModelLoader.setCustomModelResourceLocation(item, 0, new ModelResourceLocation(item.getRegistryName(), "inventory"));
        }
    }

    @Override
    public void receive(GuidanceNetwork.Snapshot packet) {
        // Packets are handed to the client thread, so accept() and the session state are only
        // touched there.
        MC.func_152344_a(() -> accept(packet));
    }

    public static boolean isGuiding() { return instance != null && instance.newest != null; }
    public static boolean isGrayscaleActive() { return instance != null && instance.shader != null && !instance.shaderFailed; }
    public static int sessionAge() { return instance == null ? 0 : instance.localAge; }
    public static void abortForInput() { if (instance != null) instance.abort(); }
    /**
     * Unlike the mouse and key paths, this queues boost without waiting for ACQUIRE_TICKS.
     */
    public static void requestBoost() { if (instance != null && isGuiding()) instance.queuedAction |= 4; }

    private void accept(GuidanceNetwork.Snapshot packet) {
        // Without a world and player there is nothing to switch the view for, so the packet is
        // dropped.
        if (MC.field_71441_e == null || MC.field_71439_g == null) return;
        // Kind 0 always begins a fresh session and replaces any current one.
        if (packet.kind == 0) {
            start(packet);
            return;
        }
        // Packets for another missile or session, or arriving with no session, are dropped.
        if (newest == null || packet.id != newest.id || !packet.session.equals(newest.session)) return;
        if (packet.kind == 2) {
            stop();
            return;
        }
        if (packet.kind == 3) {
            // The impact tone plays before stop(), and impactTicks = 7 starts the overlay's fading
            // white flash.
            oneShot("impact_tone", 0.62F);
            impactTicks = 7;
            stop();
            return;
        }
        // Updates older than the current one are ignored, so a late packet cannot move the camera
        // backwards; an equal age is still accepted.
        if (packet.kind == 1 && packet.age >= newest.age) {
            // Detects boost turning on between two updates, which triggers the ignition sound.
            boolean armedBoost = packet.boosted && !newest.boosted;
            newest = packet;
            ageSincePacket = 0;
            if (armedBoost && !boostSound) {
                boostSound = true;
                oneShot("boost_ignition", 0.54F);
            }
        }
    }

    private void start(GuidanceNetwork.Snapshot start) {
        // The previous session is restored first so the values saved below are the player's own
        // and not the feed's forced ones.
        stop();
        newest = start;
        yaw = start.yaw;
        pitch = start.pitch;
        queuedAction = sequence = ageSincePacket = localAge = 0;
        boostSound = false;
        savedView = MC.func_175606_aa();
        savedPerspective = MC.field_71474_y.field_74320_O;
        savedHud = MC.field_71474_y.field_74319_N;
        savedDebug = MC.field_71474_y.field_74330_P;
        savedClouds = MC.field_71474_y.field_74345_l;
        savedRenderDistance = MC.field_71474_y.field_151451_c;
        MC.field_71474_y.field_74345_l = 0;
        // Render distance is only raised, never lowered. A player at 16 keeps 16, and one at 8
        // gets 12.
        if (savedRenderDistance < LEGACY_FEED_RADIUS) MC.field_71474_y.field_151451_c = LEGACY_FEED_RADIUS;
        MC.field_71474_y.field_74320_O = 0;
        MC.field_71474_y.field_74319_N = false;
        MC.field_71474_y.field_74330_P = false;
        camera = new FeedCamera(MC.field_71441_e);
        // Camera is placed at the launch snapshot's position and angles before it becomes the view
        // entity.
        camera.func_70080_a(start.x, start.y, start.z, start.yaw, start.pitch);
        MC.func_175607_a(camera);
        originalMouse = MC.field_71417_B;
        // Mouse movement steers the missile instead of turning the player
        feedMouse = new MouseHelper() {
            @Override public void func_74374_c() {
                // The original helper still reads the raw deltas; this override then spends them
                // on steering.
                originalMouse.func_74374_c();
                // The setting is mapped to 0.2–0.8 and cubed, times 1.2. A setting of 0.5 gives
                // 0.5, cubed 0.125, times 1.2 = 0.15 degrees per delta unit, so a 10-unit move
                // turns 1.5 degrees.
                float slider = MC.field_71474_y.field_74341_c * 0.6F + 0.2F;
                float turn = slider * slider * slider * 8.0F * 0.15F;
                yaw = (float) MissileFlightModel.wrapDegrees(yaw + originalMouse.field_74377_a * turn);
                // The boolean setting flips the sign of pitch input.
                int invert = MC.field_71474_y.field_74338_d ? 1 : -1;
                pitch = (float) MissileFlightModel.clampDivePitch(pitch + originalMouse.field_74375_b * turn * invert);
                // Clearing the deltas here leaves nothing for the player's own rotation to use.
                field_74377_a = field_74375_b = 0;
            }
            // Grab and ungrab still go to the original helper so cursor capture behaves normally.
            @Override public void func_74372_a() { originalMouse.func_74372_a(); }
            @Override public void func_74373_b() { originalMouse.func_74373_b(); }
        };
        MC.field_71417_B = feedMouse;
        oneShot("feed_start", 0.55F);
    }

    private void stop() {
        // Restoration only runs for an active session, so stop() with no session only clears
        // fields.
        if (newest != null) {
            if (MC.func_175606_aa() == camera && MC.field_71439_g != null) {
                // The view goes back to the saved entity only if it is still in the current world;
                // otherwise it goes to the player.
                MC.func_175607_a(savedView != null && savedView.field_70170_p == MC.field_71441_e ? savedView : MC.field_71439_g);
            }
            MC.field_71474_y.field_74320_O = savedPerspective;
            MC.field_71474_y.field_74319_N = savedHud;
            MC.field_71474_y.field_74330_P = savedDebug;
            // Clouds and render distance are only put back if they still hold the feed's values,
            // so changes the player made meanwhile are kept.
            if (MC.field_71474_y.field_74345_l == 0) MC.field_71474_y.field_74345_l = savedClouds;
            if (savedRenderDistance < LEGACY_FEED_RADIUS && MC.field_71474_y.field_151451_c == LEGACY_FEED_RADIUS) {
                MC.field_71474_y.field_151451_c = savedRenderDistance;
            }
            // The mouse is only swapped back if the feed helper is still installed.
            if (MC.field_71417_B == feedMouse && originalMouse != null) MC.field_71417_B = originalMouse;
        }
        if (guidanceLoop != null) {
            MC.func_147118_V().func_147683_b(guidanceLoop);
            guidanceLoop = null;
        }
        newest = null;
        camera = null;
        savedView = null;
        feedMouse = null;
        originalMouse = null;
        closeShader();
        // A failed shader is retried in the next session.
        shaderFailed = false;
    }

    private void abort() {
        if (newest == null) return;
        // The abort bit is sent before stop() because send() reads `newest`, which stop() clears.
        send(1);
        stop();
    }

    private void send(int actions) {
        // sequence is post-incremented so each Control carries a higher number; localAge goes
        // along as the client's session time.
        GuidanceNetwork.command(new GuidanceNetwork.Control(newest.id, newest.session, sequence++, localAge, yaw, pitch, actions));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void movement(InputUpdateEvent evt) {
        // Highest priority zeroes the player's movement before other handlers see it.
        if (newest == null || evt.getEntityPlayer() != MC.field_71439_g) return;
        MovementInput m = evt.getMovementInput();
        m.field_192832_b = m.field_78902_a = 0.0F;
        m.field_78901_c = m.field_78899_d = m.field_187255_c = m.field_187256_d = m.field_187257_e = m.field_187258_f = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void mouse(MouseEvent evt) {
        if (newest == null) return;
        // Button presses and wheel turns are consumed during the feed; plain motion (button -1, no
        // wheel) passes so the feed mouse can steer.
        if (evt.getButton() >= 0) {
            // Mouse buttons are bound as key codes offset by -100
            if (evt.isButtonstate() && BOOST.func_151463_i() == evt.getButton() - 100 && localAge >= ACQUIRE_TICKS) {
                queuedAction |= 4;
            }
            evt.setCanceled(true);
        } else if (evt.getDwheel() != 0) {
            evt.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void gui(GuiOpenEvent evt) {
        if (newest != null && evt.getGui() instanceof GuiIngameMenu) {
            // The pause menu never opens during a feed; Escape ends the session instead.
            evt.setCanceled(true);
            abort();
        }
    }

    /**
     * Hides the held item and the operator's own model while viewing from the camera.
     */
    @SubscribeEvent public void hand(RenderHandEvent evt) { if (newest != null) evt.setCanceled(true); }
    @SubscribeEvent public void renderOperator(RenderPlayerEvent.Pre evt) { if (newest != null && evt.getEntityPlayer() == MC.field_71439_g) evt.setCanceled(true); }

    @SubscribeEvent
    public void tick(TickEvent.ClientTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        // The flash counter runs down whether or not a session is active.
        if (impactTicks > 0) impactTicks--;
        if (newest == null) {
            if (MC.field_71439_g != null && MC.field_71439_g.func_184587_cr() && MC.field_71439_g.func_184607_cu().func_77973_b() instanceof PredatorTabletItem) {
                int elapsed = MC.field_71439_g.func_184612_cw();
                // Clicks at 8, 16, 24 and 32 ticks of tablet use; comparing with armingProgress
                // stops a repeat when the count holds for two ticks.
                if (elapsed != armingProgress && (elapsed == 8 || elapsed == 16 || elapsed == 24 || elapsed == 32)) {
                    oneShot("tablet_tick", 0.42F);
                }
                armingProgress = elapsed;
            } else armingProgress = 0;
            return;
        }
        // Ends the session if the player is gone or dead, the world changed, or 50 ticks pass
        // without an update. ++ageSincePacket only runs when the earlier checks pass.
        if (MC.field_71439_g == null || !MC.field_71439_g.func_70089_S() || MC.field_71441_e == null || camera.field_70170_p != MC.field_71441_e || ++ageSincePacket > 50) {
            stop();
            return;
        }
        localAge++;
        if (localAge == ACQUIRE_TICKS) {
            oneShot("feed_acquired", 0.65F);
            guidanceLoop = new Loop(null);
            MC.func_147118_V().func_147682_a(guidanceLoop);
        }
        // Once a second after acquisition, the guidance loop is restarted if the sound handler no
        // longer reports it playing.
        if (localAge > ACQUIRE_TICKS && localAge % 20 == 0 && (guidanceLoop == null || !MC.func_147118_V().func_147692_c(guidanceLoop))) {
            guidanceLoop = new Loop(null);
            MC.func_147118_V().func_147682_a(guidanceLoop);
        }
        // Weak or lost link beeps once every 20 ticks.
        if ((newest.link == GuidanceLinkState.WEAK.ordinal() || newest.link == GuidanceLinkState.LOST.ordinal()) && localAge % 20 == 0) {
            oneShot("warning_beep", 0.65F);
        }
        if (localAge >= ACQUIRE_TICKS) {
            // Only positive keyboard codes are read here; a mouse-bound boost arrives through
            // mouse().
            if (BOOST.func_151463_i() > 0 && BOOST.func_151468_f()) queuedAction |= 4;
            if (DETONATE.func_151468_f()) queuedAction |= 2;
        }
        // Three of the game's key bindings are forced up each tick so a held key cannot act on the
        // player.
        KeyBinding.func_74510_a(MC.field_71474_y.field_74312_F.func_151463_i(), false);
        KeyBinding.func_74510_a(MC.field_71474_y.field_74313_G.func_151463_i(), false);
        KeyBinding.func_74510_a(MC.field_71474_y.field_74322_I.func_151463_i(), false);
        // Perspective, HUD and debug are forced every tick so toggles during the feed do not
        // stick.
        MC.field_71474_y.field_74320_O = 0;
        MC.field_71474_y.field_74319_N = false;
        MC.field_71474_y.field_74330_P = false;
        // If anything else took over the view entity, the feed is aborted rather than left running
        // unseen.
        if (MC.func_175606_aa() != camera) {
            abort();
            return;
        }
        // Extrapolate the last known position along its velocity for up to two ticks
        int lead = Math.min(2, ageSincePacket);
        // With ageSincePacket 3, lead is 2, so x becomes x + 2·vx; a fresh packet gives lead 0 and
        // the exact position.
        camera.advance(newest.x + lead * newest.vx, newest.y + lead * newest.vy, newest.z + lead * newest.vz, newest.yaw, newest.pitch);
        // Sent even with no actions so the server gets the steering angles every tick.
        send(queuedAction);
        queuedAction = 0;
    }

    @SubscribeEvent
    public void joining(EntityJoinWorldEvent evt) {
        // Only client-world missiles get a positional engine loop; the map stops a second loop for
        // the same entity.
        if (evt.getWorld().field_72995_K && evt.getEntity() instanceof GuidedMissileEntity) {
            GuidedMissileEntity missile = (GuidedMissileEntity) evt.getEntity();
            if (!spatialLoops.containsKey(missile)) {
                Loop sound = new Loop(missile);
                spatialLoops.put(missile, sound);
                MC.func_147118_V().func_147682_a(sound);
            }
        }
    }

    @SubscribeEvent
    public void unload(WorldEvent.Unload evt) {
        // Only the unload of the camera's own client world ends the session; stop() runs now on
        // the client thread or is queued to it.
        if (newest != null && camera.field_70170_p == evt.getWorld() && evt.getWorld().field_72995_K) {
            if (MC.func_152345_ab()) stop();
            else MC.func_152344_a(this::stop);
        }
    }

    private void oneShot(String name, float volume) {
        // Plays the named mod sound once, not tied to any position.
        MC.func_147118_V().func_147682_a(PositionedSoundRecord.func_184371_a(GuidedAirstrikeMod.sound(name), volume));
    }

    private void closeShader() {
        if (shader != null) {
            // Releases the shader's resources; the null makes the next overlay frame build it
            // again.
            shader.func_148021_a();
            shader = null;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void processWorld(RenderGameOverlayEvent.Pre evt) {
        // The post shader runs once per frame at the ALL stage, and only when the platform
        // supports shaders and it has not failed before.
        if (newest == null || evt.getType() != RenderGameOverlayEvent.ElementType.ALL || shaderFailed || !OpenGlHelper.func_148822_b()) return;
        try {
            if (shader == null) {
                shader = new ShaderGroup(MC.func_110434_K(), MC.func_110442_L(),
                        MC.func_147110_a(), GuidedAirstrikeMod.id("shaders/post/legacy_missile_camera.json"));
                // Zeroed sizes force the resize below on the first frame after creation.
                shaderWidth = shaderHeight = 0;
            }
            if (shaderWidth != MC.field_71443_c || shaderHeight != MC.field_71440_d) {
                shaderWidth = MC.field_71443_c;
                shaderHeight = MC.field_71440_d;
                shader.func_148026_a(shaderWidth, shaderHeight);
            }
            shader.func_148018_a(evt.getPartialTicks());
        } catch (Exception failure) {
            closeShader();
            // Any exception turns the shader off for the rest of the session and logs the cause.
            shaderFailed = true;
            GuidedAirstrikeMod.LOGGER.warn("Legacy Predator monochrome framebuffer unavailable.", failure);
        } finally {
            // Runs even after a failure: the main framebuffer is bound again and the render state
            // reset so the HUD draws normally.
            MC.func_147110_a().func_147610_a(true);
            MC.field_71460_t.func_78478_c();
            GlStateManager.func_179141_d();
            GlStateManager.func_179147_l();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void vanillaHud(RenderGameOverlayEvent.Pre evt) {
        if (newest == null) return;
        switch (evt.getType()) {
            // Only these vanilla elements are hidden; the rest still draw.
            case CROSSHAIRS: case HOTBAR: case HEALTH: case ARMOR: case FOOD: case AIR:
            case EXPERIENCE: case HEALTHMOUNT: case JUMPBAR:
                evt.setCanceled(true);
                break;
            default:
        }
    }

    @SubscribeEvent
    public void overlay(RenderGameOverlayEvent.Post evt) {
        if (evt.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        ScaledResolution resolution = evt.getResolution();
        int w = resolution.func_78326_a(), h = resolution.func_78328_b();
        if (newest == null) {
            // Flash alpha is impactTicks × 13: 7 gives 91 and falls by 13 each tick to 0.
            if (impactTicks > 0) Gui.func_73734_a(0, 0, w, h, (impactTicks * 13 << 24) | 0xFFFFFF);
            return;
        }
        if (localAge < ACQUIRE_TICKS) {
            // A 0xB9 alpha blackout covers the screen until acquisition.
            Gui.func_73734_a(0, 0, w, h, 0xB9000000);
            centered(I18n.func_135052_a("message.guided_airstrike.missile_away"), w, h / 2, 0xFFEDF8F0);
            return;
        }
        // Reticle: a 26×16 outlined box with horizontal lines out to 38 pixels each side.
        int cx = w / 2, cy = h / 2, col = 0xC8EDF8F1;
        Gui.func_73734_a(cx - 13, cy - 8, cx + 13, cy - 7, col);
        Gui.func_73734_a(cx - 13, cy + 7, cx + 13, cy + 8, col);
        Gui.func_73734_a(cx - 13, cy - 7, cx - 12, cy + 7, col);
        Gui.func_73734_a(cx + 12, cy - 7, cx + 13, cy + 7, col);
        Gui.func_73734_a(cx - 38, cy, cx - 13, cy + 1, col);
        Gui.func_73734_a(cx + 13, cy, cx + 38, cy + 1, col);
        double dx = newest.x - newest.launchX, dy = newest.y - newest.launchY, dz = newest.z - newest.launchZ;
        MC.field_71466_p.func_175063_a(String.format(Locale.ROOT, "X %d  Y %d  Z %d", (int) newest.x, (int) newest.y, (int) newest.z), 12, 12, col);
        // Yaw is normalized to 0–359: -90 gives (-90 + 360) % 360 = 270.
        MC.field_71466_p.func_175063_a(String.format(Locale.ROOT, "CRS %03d", (((int) newest.yaw % 360) + 360) % 360), 12, 24, col);
        // Straight-line distance from the launch point, whole blocks.
        MC.field_71466_p.func_175063_a(String.format(Locale.ROOT, "RNG [%04d]", (int) Math.sqrt(dx * dx + dy * dy + dz * dz)), 12, 36, col);
        if (newest.link == GuidanceLinkState.LOST.ordinal()) centered(I18n.func_135052_a("hud.guided_airstrike.signal_lost"), w, 10, 0xFFFF6767);
        else if (newest.link == GuidanceLinkState.WEAK.ordinal()) centered("WEAK SIGNAL", w, 10, 0xFFFFCD70);
        drawMarkers(w, h, evt.getPartialTicks());
        // Steer and boost hints are wrapped to HudHintLayout's width and stacked 15 pixels apart
        // at its position.
        List<String> lines = new ArrayList<>(MC.field_71466_p.func_78271_c(
                I18n.func_135052_a("hud.guided_airstrike.steer"), HudHintLayout.wrapWidth(w)));
        lines.addAll(MC.field_71466_p.func_78271_c(newest.boosted
                ? I18n.func_135052_a("hud.guided_airstrike.boosting")
                : I18n.func_135052_a("hud.guided_airstrike.boost", GameSettings.func_74298_c(BOOST.func_151463_i())),
                HudHintLayout.wrapWidth(w)));
        int textWidth = 0;
        for (String line : lines) textWidth = Math.max(textWidth, MC.field_71466_p.func_78256_a(line));
        int textY = HudHintLayout.y(h, lines.size(), MC.field_71466_p.field_78288_b);
        int textX = HudHintLayout.x(w, textWidth);
        for (String line : lines) {
            MC.field_71466_p.func_175063_a(line, textX, textY, col);
            textY += 15;
        }
    }

    private void centered(String text, int w, int y, int c) {
        MC.field_71466_p.func_175063_a(text, (w - MC.field_71466_p.func_78256_a(text)) / 2.0F, y, c);
    }

    // Projects visible living entities near the camera onto the screen and draws a box around each
    private void drawMarkers(int w, int h, float partial) {
        if (camera == null || localAge < ACQUIRE_TICKS) return;
        // Camera position is interpolated with the partial tick so markers line up with the
        // rendered frame.
        Vec3d eye = new Vec3d(camera.field_70142_S + (camera.field_70165_t - camera.field_70142_S) * partial,
                camera.field_70137_T + (camera.field_70163_u - camera.field_70137_T) * partial,
                camera.field_70136_U + (camera.field_70161_v - camera.field_70136_U) * partial);
        Vec3d forward = Vec3d.func_189986_a(camera.field_70125_A, camera.field_70177_z).func_72432_b();
        Vec3d right = forward.func_72431_c(new Vec3d(0, 1, 0)).func_72432_b();
        Vec3d up = right.func_72431_c(forward).func_72432_b();
        // Pinhole projection. With h = 240 and a 70-degree setting, focal = 240 / (2 · tan 35°) ≈
        // 171. An entity 10 ahead and 2 right lands about 34 pixels right of centre.
        double focal = h / (2.0 * Math.tan(Math.toRadians(MC.field_71474_y.field_74334_X) / 2.0));
        int budget = 32;
        for (EntityLivingBase entity : MC.field_71441_e.func_72872_a(EntityLivingBase.class, new AxisAlignedBB(eye, eye).func_186662_g(110))) {
            if (entity == MC.field_71439_g || !entity.func_70089_S() || entity.func_82150_aj()) continue;
            // Aims at about half the entity's height.
            Vec3d target = entity.func_174791_d().func_72441_c(0, entity.field_70131_O * 0.52, 0);
            Vec3d local = target.func_178788_d(eye);
            double depth = local.func_72430_b(forward);
            // Skips targets behind or under 0.5 ahead, and those beyond 110 in depth or distance
            // (12100 = 110²).
            if (depth < 0.5 || depth > 110.0 || local.func_189985_c() > 12100.0) continue;
            int x = (int) (w * 0.5 + local.func_72430_b(right) * focal / depth);
            int y = (int) (h * 0.5 - local.func_72430_b(up) * focal / depth);
            // Points within 4 pixels of an edge are skipped so the 8-pixel box stays on screen.
            if (x < 4 || x > w - 4 || y < 4 || y > h - 4) continue;
            // At most 32 on-screen candidates reach the ray trace each frame.
            if (budget-- <= 0) break;
            RayTraceResult wall = MC.field_71441_e.func_147447_a(eye, target, false, true, false);
            // Hidden when a block is hit more than one block (squared distance 1) short of the
            // target.
            if (wall != null && wall.field_72313_a == RayTraceResult.Type.BLOCK && wall.field_72307_f.func_72436_e(target) > 1.0) continue;
            int c = 0xA6E9A570;
            Gui.func_73734_a(x - 4, y - 4, x + 4, y - 3, c);
            Gui.func_73734_a(x - 4, y + 3, x + 4, y + 4, c);
            Gui.func_73734_a(x - 4, y - 3, x - 3, y + 3, c);
            Gui.func_73734_a(x + 3, y - 3, x + 4, y + 3, c);
        }
    }

    /**
     * With no source it is the operator's guidance loop, unattenuated and finishing once the
     * session ends. With a missile it is a linearly attenuated engine loop that follows the
     * missile, held only weakly so it never keeps the entity alive.
     */
    private final class Loop extends MovingSound {
        private final WeakReference<GuidedMissileEntity> sourceRef;
        Loop(GuidedMissileEntity src) {
            super(GuidedAirstrikeMod.sound(src == null ? "guidance_loop" : "engine_loop"), SoundCategory.PLAYERS);
            sourceRef = src == null ? null : new WeakReference<>(src);
            field_147659_g = true;
            field_147665_h = 0;
            field_147666_i = src == null ? ISound.AttenuationType.NONE : ISound.AttenuationType.LINEAR;
            field_147662_b = 0.24F;
        }
        @Override public void func_73660_a() {
            if (sourceRef == null) {
                field_147668_j = newest == null;
                return;
            }
            GuidedMissileEntity source = sourceRef.get();
            // The engine loop finishes once its missile is collected, dead or in another world.
            if (source == null || source.field_70128_L || source.field_70170_p != MC.field_71441_e) {
                field_147668_j = true;
                return;
            }
            field_147660_d = (float) source.field_70165_t;
            field_147661_e = (float) source.field_70163_u;
            field_147658_f = (float) source.field_70161_v;
            // 0 for the missile currently being guided, 0.64 while boosting and 0.32 otherwise;
            // the next value rises to 1.16 while boosting.
            field_147662_b = newest != null && newest.id == source.func_145782_y() ? 0.0F : source.isBoosting() ? 0.64F : 0.32F;
            field_147663_c = source.isBoosting() ? 1.16F : 1.0F;
        }
    }

    /**
     * Invisible view entity with no synced data or saved NBT; eye height 0 puts the view exactly
     * at its position.
     */
    private static final class FeedCamera extends Entity {
        FeedCamera(World world) {
            super(world);
            field_70145_X = true;
            func_70105_a(0.01F, 0.01F);
        }
        @Override protected void func_70088_a() {}
        @Override protected void func_70037_a(NBTTagCompound tag) {}
        @Override protected void func_70014_b(NBTTagCompound tag) {}
        @Override public float func_70047_e() { return 0.0F; }
        void advance(double x, double y, double z, float yaw, float pitch) {
            // Current position and angles are copied to the previous fields before moving, so
            // rendering interpolates from the last tick to the new one.
            field_70142_S = field_70169_q = field_70165_t;
            field_70137_T = field_70167_r = field_70163_u;
            field_70136_U = field_70166_s = field_70161_v;
            field_70126_B = field_70177_z;
            field_70127_C = field_70125_A;
            func_70107_b(x, y, z);
            field_70177_z = yaw;
            field_70125_A = pitch;
        }
    }

    /**
     * Draws missiles as untextured quads, so the texture lookup returns null.
     */
    private static final class MissileRenderer extends Render<GuidedMissileEntity> {
        MissileRenderer(RenderManager manager) { super(manager); field_76989_e = 0.0F; }
        @Override protected ResourceLocation func_110775_a(GuidedMissileEntity e) { return null; }
        @Override public void func_76986_a(GuidedMissileEntity e, double x, double y, double z, float yaw, float partial) {
            // The missile being viewed from is skipped so its body does not block the feed.
            if (GuidedAirstrikeClient.isGuiding() && GuidedAirstrikeClient.instance.newest.id == e.func_145782_y()) return;
            GlStateManager.func_179094_E();
            GlStateManager.func_179137_b(x, y + 0.18, z);
            GlStateManager.func_179114_b(-yaw, 0, 1, 0);
            // Pitch is interpolated with the partial tick, while yaw comes from the render call.
            GlStateManager.func_179114_b(e.field_70127_C + (e.field_70125_A - e.field_70127_C) * partial, 1, 0, 0);
            GlStateManager.func_179090_x();
            GlStateManager.func_179140_f();
            GlStateManager.func_179129_p();
            BufferBuilder b = Tessellator.func_178181_a().func_178180_c();
            // Mode 7 is quads with position and colour, so each face takes four vertices (12
            // floats).
            b.func_181668_a(7, DefaultVertexFormats.field_181706_f);
            mesh(b, MissileVisualMesh.SOLID, e.getWarhead());
            mesh(b, MissileVisualMesh.CHAMBER, e.getWarhead());
            Tessellator.func_178181_a().func_78381_a();
            GlStateManager.func_179089_o();
            GlStateManager.func_179145_e();
            GlStateManager.func_179098_w();
            GlStateManager.func_179121_F();
        }
        private static void mesh(BufferBuilder b, List<MissileVisualMesh.Face> faces, MissileWarhead w) {
            for (MissileVisualMesh.Face face : faces) {
                int color = MissileVisualMesh.color(face.material(), w.ordinal());
                // Upward faces get full colour; faces with ny ≤ 0 get 72%, and ny = 0.5 gives 86%.
                double lighting = 0.72 + 0.28 * Math.max(0.0F, face.ny());
                float[] xyz = face.xyz();
                for (int i = 0; i < 12; i += 3) {
                    // Each channel of the 0xRRGGBB colour is scaled by the lighting factor; alpha
                    // is always opaque.
                    b.func_181662_b(xyz[i], xyz[i + 1], xyz[i + 2])
                            .func_181669_b((int) (((color >> 16) & 255) * lighting), (int) (((color >> 8) & 255) * lighting), (int) ((color & 255) * lighting), 255)
                            .func_181675_d();
                }
            }
        }
    }
}
