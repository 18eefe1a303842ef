// Stand-in for Minecraft's server play connection of a player: the packets and encoded payloads sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    public final class_3222 field_14140;
    public final List<class_2596> sentPackets = new ArrayList<>();
    public final List<byte[]> sentPayloads = new ArrayList<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596 packet) {
        sentPackets.add(packet);
    }
}
