/*
 * Applies the mod's missile_camera post-processing chain to the main render target on each frame
 * while a guidance camera is active. Two static flags hold its state. active records that at least
 * one frame was processed, and failed records that the chain could not be run. After a failure,
 * processing stops until the guidance camera ends. At that point close resets both flags, so the
 * next guidance session tries again.
 */
package net.obnevio.guidedairstrike.client;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;

import java.util.Set;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod_neoforge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;

public final class GrayscaleFeed_neoforge
{
    /**
     * Holds the intermediate render targets the post chain uses across frames. It is emptied by
     * close.
     */
    private static final CrossFrameResourcePool TARGETS = new CrossFrameResourcePool(3);
    private static boolean active;
    private static boolean failed;

    private GrayscaleFeed_neoforge()
    {
    }

    public static boolean isActive()
    {
        return active && !failed;
    }

    public static boolean hasFailed()
    {
        return failed;
    }

    public static void render()
    {
        // When guidance ends, the pooled targets are released once, and the flags are cleared.
        if (!GuidanceClientController_neoforge.hasGuidanceCamera())
        {
            if (active || failed)
            {
                close();
            }
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn while a screen is open or no level is loaded, and nothing is retried
        // after a failure in the current session.
        if (failed || client.level == null || client.screen != null)
        {
            return;
        }
        try
        {
            PostChain effect = client.getShaderManager().getPostChain(
                    GuidedAirstrikeMod_neoforge.id("missile_camera"), Set.of(PostChain.MAIN_TARGET_ID));
            if (effect == null)
            {
                throw new IllegalStateException("Missile camera post chain not loaded");
            }
            effect.process(client.getMainRenderTarget(), TARGETS);
            TARGETS.endFrame();
            active = true;
        }
        catch (RuntimeException unavailable)
        {
            // close clears failed, so failed must be set after it or the failure would be
            // forgotten at once.
            close();
            failed = true;
            GuidedAirstrikeMod_neoforge.LOGGER.warn("Missile camera post chain unavailable for this session", unavailable);
        }
    }

    public static void close()
    {
        TARGETS.clear();
        active = false;
        failed = false;
    }
}
