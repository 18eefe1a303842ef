// Stand-in for Minecraft's thrown-item projectile, folded with the projectile base it extends: owner, hit rule,
// and a tick that checks the path for a block or entity hit, then moves, slows by drag and falls unless weightless.
package net.minecraft;

import java.util.UUID;

/**
 * Drag is always 0.99 here; Minecraft slows thrown items more in water.
 */
public abstract class class_3857 extends class_1297 {
    private UUID ownerUuid;

    public class_3857(class_1299<? extends class_3857> type, class_1937 world) {
        super(type, world);
    }

    protected abstract class_1792 method_16942();

    /**
     * Registers nothing; Minecraft's thrown item tracks the stack it shows.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public void method_7432(class_1297 owner) {
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    protected boolean method_26958(class_1297 entity) {
        return entity != this && entity.method_5805() && !entity.method_7325();
    }

    protected void method_7488(class_239 hitResult) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 start = method_73189();
        class_243 end = start.method_1019(method_18798());
        class_239 hit = method_73183().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) end = hit.method_17784();
        class_3966 entityHit = class_1675.method_18077(method_73183(), this, start, end, method_5829().method_18804(method_18798()).method_1014(1.0), this::method_26958);
        if (entityHit != null) hit = entityHit;
        if (hit.method_17783() != class_239.class_240.field_1333) method_7488(hit);
        if (method_31481()) return;
        method_33574(start.method_1019(method_18798()));
        class_243 slowed = method_18798().method_1021(0.99);
        method_18799(method_5740() ? slowed : slowed.method_1031(0.0, -0.03, 0.0));
    }

    @Override
    protected void method_5749(class_11368 view) {
        ownerUuid = view.method_71426("Owner", class_4844.field_25122).orElse(null);
    }

    @Override
    protected void method_5652(class_11372 view) {
        if (ownerUuid != null) view.method_71468("Owner", class_4844.field_25122, ownerUuid);
    }
}
