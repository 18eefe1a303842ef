// Stand-in for Minecraft's living entity: health, damage, the two hands and the item in use.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private float health = 20.0F;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private class_1799 activeItem = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    private int itemUseTime;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5749(class_11368 view) { health = view.method_71423("Health", 20.0F); }
    @Override protected void method_5652(class_11372 view) { view.method_71464("Health", health); }

    public float method_6032() { return health; }
    /**
     * Not clamped here, unlike Minecraft, which keeps health between 0 and the maximum health.
     */
    public void method_6033(float health) { this.health = health; }

    @Override public boolean method_5805() { return super.method_5805() && health > 0.0F; }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805() || amount <= 0.0F) return false;
        // Takes off the full amount, unlike Minecraft, which first checks invulnerability and
        // lowers the amount for armor and resistance.
        health = Math.max(0.0F, health - amount);
        return true;
    }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : offHand; }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    /** Starts using the item in the hand. */
    public void method_6019(class_1268 hand) {
        activeItem = method_5998(hand);
        activeHand = hand;
        itemUseTime = 0;
    }

    public boolean method_6115() { return !activeItem.method_7960(); }
    public class_1799 method_6030() { return activeItem; }
    public class_1268 method_6058() { return activeHand; }
    public int method_6048() { return itemUseTime; }

    public void method_6021() {
        activeItem = class_1799.field_8037;
        itemUseTime = 0;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_6115()) ++itemUseTime;
    }
}
