// Stand-in for Minecraft's read view of saved entity data, reading what a write view stored.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;

public class class_11368 {
    private final Map<String, Object> values;

    public class_11368(class_11372 written) {
        this.values = Map.copyOf(written.values);
    }

    /**
     * Only a value stored as the same Java type is read here and any other kind gives the
     * fallback, whereas Minecraft converts between number types.
     */
    public int method_71424(String key, int fallback) { return values.get(key) instanceof Integer value ? value : fallback; }
    public String method_71428(String key, String fallback) { return values.get(key) instanceof String value ? value : fallback; }
    public double method_71422(String key, double fallback) { return values.get(key) instanceof Double value ? value : fallback; }
    public float method_71423(String key, float fallback) { return values.get(key) instanceof Float value ? value : fallback; }
    public boolean method_71433(String key, boolean fallback) { return values.get(key) instanceof Boolean value ? value : fallback; }

    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        Object stored = values.get(key);
        if (stored == null) return Optional.empty();
        try {
            return Optional.of(codec.read(stored));
        } catch (ClassCastException wrongKind) {
            return Optional.empty();
        }
    }
}
