// Stand-in for Minecraft's client world. In this in-process stand-in it shows the entities of the integrated
// server's world (by the same ids) over the same flat ground, with the local player in place of its server twin.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_1937 shown;

    public class_638(class_1937 shown) {
        super(true, shown.groundHeight);
        this.shown = shown;
    }

    @Override public class_1297 method_8469(int id) { return local(shown.method_8469(id)); }

    @Override public Iterable<class_1297> method_18112() {
        java.util.List<class_1297> entities = new java.util.ArrayList<>();
        for (class_1297 entity : shown.method_18112()) entities.add(local(entity));
        return entities;
    }

    private static class_1297 local(class_1297 entity) {
        class_746 player = class_310.method_1551().field_1724;
        return entity != null && player != null && entity.method_5667().equals(player.method_5667()) ? player : entity;
    }
}
