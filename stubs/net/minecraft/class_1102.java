// Stand-in for Minecraft's sound instance base: the sound, where it plays, volume, pitch, looping, attenuation.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;

    /**
     * The random source is ignored in this stub, whereas Minecraft's sound instance keeps it to
     * pick among the sound's variants.
     */
    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
        this.category = category;
    }

    @Override public class_2960 method_4775() { return sound.comp_3319(); }
    public float method_4781() { return field_5442; }
    public float method_4782() { return field_5441; }
    public double method_4784() { return field_5439; }
    public double method_4779() { return field_5450; }
    public double method_4778() { return field_5449; }
    public boolean method_4786() { return field_5446; }
    public boolean method_4787() { return field_18936; }
    public class_1113.class_1114 method_4777() { return field_5440; }
}
