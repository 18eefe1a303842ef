package net.obnevio.guidedairstrike.client;

/** Render state flag marking a body as highlighted by the guidance sensor. */
public interface SensorBodyRenderState_neoforge {
    boolean predator$isSensorHighlighted();
    void predator$setSensorHighlighted(boolean highlighted);
}
