package net.obnevio.guidedairstrike.client;

/**
 * Adds a sensor-highlight flag to a body render state.
 */
public interface SensorBodyRenderState {
    boolean predator$isSensorHighlighted();
    void predator$setSensorHighlighted(boolean highlighted);
}
