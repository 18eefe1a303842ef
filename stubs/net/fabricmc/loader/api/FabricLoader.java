// Stand-in for Fabric Loader: the config folder, and the entry points read from fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game folder is the working folder unless the system property fabric.gameDir names another. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.gameDir", System.getProperty("user.dir"))).resolve("config");
    }

    /** Creates the entry points listed under the key in every fabric.mod.json on the class path. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                JsonObject mod;
                try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) continue;
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException exception) {
            throw new RuntimeException("Could not create the " + key + " entry points", exception);
        }
        return entrypoints;
    }
}
