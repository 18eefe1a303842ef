// Stand-in for Minecraft's sound manager: records what plays and what was stopped, and ticks moving sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> playing = new ArrayList<>();
    public final List<class_1113> started = new ArrayList<>();
    public final List<class_1113> stopped = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        started.add(sound);
        if (!playing.contains(sound)) playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) stopped.add(sound);
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Stand-in hook: one tick of the sound engine; moving sounds update, and those done stop. */
    public void tick() {
        for (class_1113 sound : List.copyOf(playing)) {
            if (sound instanceof class_1101 moving) {
                if (!moving.method_4793()) moving.method_16896();
                if (moving.method_4793()) method_4870(sound);
            } else {
                method_4870(sound);
            }
        }
    }
}
