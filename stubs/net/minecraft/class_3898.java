// Stand-in for Minecraft's server chunk loading manager, the target of the mod's ChunkMapMixin; it holds one
// tracker per entity (class_3208, the target of TrackedEntityMixin). Nothing here weaves mixins.
package net.minecraft;

public class class_3898 {
    public class class_3208 {
    }
}
