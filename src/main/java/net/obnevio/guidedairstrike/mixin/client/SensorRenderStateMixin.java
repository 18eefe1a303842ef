/*
 * Adds a highlight flag to each class_10042 instance and exposes it through SensorBodyRenderState,
 * so code can cast an instance to that interface to read and set the flag.
 */
package net.obnevio.guidedairstrike.mixin.client;

import net.obnevio.guidedairstrike.client.SensorBodyRenderState;
import net.minecraft.class_10042;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10042.class)
public abstract class SensorRenderStateMixin implements SensorBodyRenderState
{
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
