// Stand-in for Minecraft's chunk section position (16-block cubes).
package net.minecraft;

public record class_4076(int x, int y, int z) {
    public static class_4076 method_42614(class_5568 entity) {
        class_2338 pos = entity.method_24515();
        return new class_4076(pos.x() >> 4, pos.y() >> 4, pos.z() >> 4);
    }
}
