// Stand-in for Minecraft's write view of saved entity data: named values in a map.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_11372 {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void method_71465(String key, int value) { values.put(key, value); }
    public void method_71472(String key, boolean value) { values.put(key, value); }
    public void method_71469(String key, String value) { values.put(key, value); }
    public void method_71463(String key, double value) { values.put(key, value); }
    public void method_71464(String key, float value) { values.put(key, value); }

    /**
     * This stub stores in the map whatever the codec's write returns, whereas the game encodes the
     * value through the codec into NBT.
     */
    public <T> void method_71468(String key, Codec<T> codec, T value) {
        values.put(key, codec.write(value));
    }
}
