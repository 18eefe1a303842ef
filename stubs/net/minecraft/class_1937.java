// Stand-in for Minecraft's world, as a flat world: solid below a ground height, air above, no fluids. Raycasts,
// the heightmap, empty-space and entity checks answer from that; sounds and explosions are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class class_1937 {
    private final boolean client;
    /** Stand-in state: blocks below this height are solid. */
    public final int groundHeight;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final class_2784 border = new class_2784();
    private final class_8109 damageSources = new class_8109();
    protected final Set<Long> loadedChunks = new HashSet<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<class_1927> explosions = new ArrayList<>();

    public record PlayedSound(class_3414 sound, class_3419 category, double x, double y, double z, float volume, float pitch) {
    }

    protected class_1937(boolean client, int groundHeight) {
        this.client = client;
        this.groundHeight = groundHeight;
    }

    public boolean method_8608() { return client; }
    public class_2784 method_8621() { return border; }
    public int method_31607() { return -64; }
    public int method_31600() { return 319; }
    public class_8109 method_48963() { return damageSources; }
    public class_3610 method_8316(class_2338 pos) { return class_3610.EMPTY; }
    public class_1297 method_8469(int id) { return entities.get(id); }
    public Iterable<class_1297> method_18112() { return List.copyOf(entities.values()); }

    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entity.method_73183() != this) return false;
        entities.put(entity.method_5628(), entity);
        return true;
    }

    /** Stand-in hook: a removed entity leaves the world. */
    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628(), entity);
    }

    /** Stand-in hook: one tick of every entity. */
    public void tickEntities() {
        for (class_1297 entity : method_18112()) {
            if (!entity.method_31481()) entity.method_5773();
        }
    }

    public void method_8497(int chunkX, int chunkZ) {
        loadedChunks.add(class_1923.method_8331(chunkX, chunkZ));
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return loadedChunks.contains(class_1923.method_8331(chunkX, chunkZ));
    }

    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return groundHeight;
    }

    /** A box is empty when it stays above the ground and inside the border. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        return box.field_1322 >= groundHeight
            && border.method_11952(class_2338.method_49638(new class_243(box.field_1323, box.field_1322, box.field_1321)))
            && border.method_11952(class_2338.method_49638(new class_243(box.field_1320, box.field_1322, box.field_1324)));
    }

    public boolean method_17892(class_1297 entity) {
        return method_8587(entity, entity.method_5829());
    }

    /** The first point of the segment that is in the ground, or a miss at its end. */
    public class_239 method_17742(class_3959 context) {
        class_243 start = context.start;
        class_243 end = context.end;
        if (start.field_1351 < groundHeight) return new class_239(start, class_239.class_240.field_1332);
        if (end.field_1351 >= groundHeight) return new class_239(end, class_239.class_240.field_1333);
        double fraction = (start.field_1351 - groundHeight) / (start.field_1351 - end.field_1351);
        return new class_239(start.method_1019(end.method_1020(start).method_1021(fraction)), class_239.class_240.field_1332);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, category, x, y, z, volume, pitch));
    }

    /** Records the explosion and hurts the living entities within twice its power that its behaviour lets it hit. */
    public void method_55117(class_1297 entity, class_1282 source, class_5362 behavior, double x, double y, double z, float power, boolean createFire, class_7867 sourceType) {
        class_1927 explosion = new class_1927(entity, new class_243(x, y, z), power, sourceType);
        explosions.add(explosion);
        for (class_1297 target : method_18112()) {
            if (target.method_73189().method_1022(explosion.position) > power * 2.0 || !behavior.method_55504(explosion, target)) continue;
            float exposure = target.method_5829().method_1005().field_1351 >= groundHeight ? 1.0F : 0.0F;
            float damage = behavior.method_55115(explosion, target, exposure);
            explosion.damaged.put(target, damage);
            if (target instanceof class_1309 living && this instanceof class_3218 serverWorld) living.method_64397(serverWorld, source, damage);
        }
    }

    public enum class_7867 {
        field_40888,
        field_40889,
        field_40890,
        field_40891
    }
}
