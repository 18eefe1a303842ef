// Stand-in for Minecraft's explosion behaviour: which entities an explosion hits, and with what damage.
package net.minecraft;

public class class_5362 {
    public boolean method_55504(class_1927 explosion, class_1297 entity) {
        return true;
    }

    /** Damage falls off linearly from four times the power at the centre to nothing at twice the power away. */
    public float method_55115(class_1927 explosion, class_1297 entity, float exposure) {
        double radius = explosion.power * 2.0;
        double falloff = 1.0 - entity.method_73189().method_1022(explosion.position) / radius;
        return falloff <= 0.0 ? 0.0F : (float) (explosion.power * 4.0 * falloff * exposure);
    }
}
