// Stand-in for Minecraft's text: literal or translatable, with a formatting; its string is resolved through the
// English lang file of the key's namespace on the class path.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class class_2561 implements Message {
    private static final Map<String, JsonObject> LANGUAGES = new HashMap<>();
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_124 formatting;
    private class_2583 style = class_2583.PLAIN;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, new Object[0]);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    public class_2561 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    public String key() { return key; }
    public Object[] args() { return args.clone(); }
    public class_124 formatting() { return formatting; }
    public class_2583 style() { return style; }

    public class_2561 method_27694(java.util.function.UnaryOperator<class_2583> update) {
        this.style = update.apply(style);
        return this;
    }

    /** Whether the key is in the lang file of its namespace. */
    public boolean translated() {
        JsonObject language = language(key);
        return key == null || language != null && language.has(key);
    }

    @Override
    public String getString() {
        if (key == null) return literal;
        JsonObject language = language(key);
        if (language == null || !language.has(key)) return key;
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof class_2561 text ? text.getString() : arg).toArray();
        // String.format fills the arguments here, so a pattern with too few arguments throws and
        // conversions like %d work; Minecraft's translatable text accepts only %s, %n$s and %% and
        // falls back to the raw pattern on anything else.
        return String.format(language.get(key).getAsString(), shown);
    }

    private static synchronized JsonObject language(String key) {
        String[] parts = key.split("\\.");
        String namespace = parts.length > 1 ? parts[1] : "minecraft";
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            try (InputStream in = class_2561.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.io.IOException exception) {
                return null;
            }
        });
    }

    @Override
    public String toString() {
        return getString();
    }
}
