// Stand-in for Minecraft's player: abilities, item cooldowns, spectator flag and the messages it was sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns = new class_1796();
    /** Stand-in state: spectator mode, and each message sent (text and whether it went to the action bar). */
    public boolean spectator;
    public final List<Message> messages = new ArrayList<>();

    public record Message(class_2561 text, boolean overlay) {
    }

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
    }

    @Override public float method_5751() { return 1.62F; }
    @Override public boolean method_7325() { return spectator; }
    public class_1656 method_31549() { return abilities; }
    public class_1796 method_7357() { return cooldowns; }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(new Message(message, overlay));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        cooldowns.method_7903();
    }
}
