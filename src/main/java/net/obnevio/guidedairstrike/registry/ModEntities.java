/*
 * Builds the guided missile entity type, registers it under the id guided_missile, and hands it
 * out through a supplier that returns the one stored instance.
 */
package net.obnevio.guidedairstrike.registry;

import java.util.function.Supplier;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModEntities {
    private ModEntities() {}
    private static final class_1299<GuidedMissileEntity> TYPE = class_2378.method_10230(class_7923.field_41177, GuidedAirstrikeMod.id("guided_missile"), class_1299.class_1300.<GuidedMissileEntity>method_5903(GuidedMissileEntity::new, class_1311.field_17715).method_17687(0.35F, 0.35F).method_27299(768).method_27300(1).method_5905(class_5321.method_29179(class_7924.field_41266, GuidedAirstrikeMod.id("guided_missile"))));
    public static final Supplier<class_1299<GuidedMissileEntity>> GUIDED_MISSILE = () -> TYPE;
    /**
     * Has no body; calling it initializes the class, which runs the TYPE registration above, so it
     * must be called before the entity type is needed.
     */
    public static void register() { }
}
