/*
 * Adds a per-instance highlight flag to LivingEntityRenderState behind
 * SensorBodyRenderState_neoforge. SensorBodyMixin_neoforge writes the flag during extraction and
 * reads it when it picks the render type.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.SensorBodyRenderState_neoforge;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class SensorRenderStateMixin_neoforge
implements SensorBodyRenderState_neoforge
{
    /**
     * Starts false and stays false until extraction sets it.
     */
    @Unique
    private boolean predator$sensorHighlighted;

    @Override
    public boolean predator$isSensorHighlighted()
    {
        return predator$sensorHighlighted;
    }

    @Override
    public void predator$setSensorHighlighted(boolean highlighted)
    {
        predator$sensorHighlighted = highlighted;
    }
}
