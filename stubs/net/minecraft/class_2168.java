// Stand-in for Minecraft's server command source: who runs a command, with what operator level; feedback goes to
// that player (or the log) and, when broadcast, to the other operators.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import org.slf4j.LoggerFactory;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public class_12090 method_75004() { return new class_12090(level); }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        if (player != null) player.method_7353(text, false);
        else LoggerFactory.getLogger("Server").info(text.getString());
        if (!broadcastToOps) return;
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other != player && other.method_75004().hasPermission(class_12099.field_63210)) {
                other.method_7353(text, false);
            }
        }
    }
}
