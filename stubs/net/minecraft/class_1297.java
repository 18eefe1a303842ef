// Stand-in for Minecraft's entity base class: id, uuid, world, position, motion, rotation, box, tracked data, removal.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 implements class_5568 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final class_1299<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean noGravity;
    private class_5529 removalReason;
    private final class_5819 random = new class_5819();
    protected final class_2945 field_6011;
    /** Stand-in state: whether the entity rides a vehicle, its scoreboard team, and whether it is invisible to players. */
    public boolean riding;
    public String team;
    public boolean invisible;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_11368 view);

    protected abstract void method_5652(class_11372 view);

    /**
     * Does nothing in this stub, whereas Minecraft's entity tick runs the entity's base tick.
     */
    public void method_5773() {
    }

    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public class_1937 method_73183() { return world; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_73189()); }
    public class_1923 method_31476() { return new class_1923(method_24515()); }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public boolean method_5740() { return noGravity; }
    public boolean method_5765() { return riding; }
    public boolean method_7325() { return false; }
    public class_5819 method_59922() { return random; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_238 method_5829() {
        double half = type.method_17685() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.method_17686(), z + half);
    }

    /** Where it is drawn at a point of the frame; entities here move in whole ticks, so that is where it is. */
    public class_243 method_30950(float tickDelta) {
        // tickDelta is ignored here, whereas Minecraft blends from the previous tick's position to
        // the current one.
        return method_73189();
    }

    public float method_17682() {
        return type.method_17686();
    }

    public double method_5858(class_1297 other) {
        return method_73189().method_1025(other.method_73189());
    }

    public boolean method_5756(class_1657 player) {
        // Ignores the player, unlike Minecraft, which lets a teammate see an invisible member when
        // their team allows it.
        return invisible;
    }

    public float method_5751() {
        return type.method_17686() * 0.85F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(pitch, yaw);
    }

    /** Looks along the entity's rotation from its eyes and reports the first block hit. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_33571();
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        // Fluid handling is fixed whatever includeFluids says, unlike Minecraft, which picks it
        // from that flag.
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
    }

    public boolean method_5722(class_1297 other) {
        return team != null && other != null && team.equals(other.team);
    }

    public boolean method_5805() { return removalReason == null; }
    public boolean method_31481() { return removalReason != null; }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) removalReason = reason;
        world.removeEntity(this);
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    /** Saves the entity: position, motion, rotation, uuid, then the entity's own data. */
    public void method_5647(class_11372 view) {
        // The keys differ from Minecraft, which saves position, motion and rotation as the lists
        // Pos, Motion and Rotation and also saves fire, air, fall distance and more.
        view.method_71463("X", x);
        view.method_71463("Y", y);
        view.method_71463("Z", z);
        view.method_71463("MotionX", velocity.field_1352);
        view.method_71463("MotionY", velocity.field_1351);
        view.method_71463("MotionZ", velocity.field_1350);
        view.method_71464("Yaw", yaw);
        view.method_71464("Pitch", pitch);
        view.method_71468("UUID", class_4844.field_25122, uuid);
        method_5652(view);
    }

    public void method_5651(class_11368 view) {
        method_5808(view.method_71422("X", 0), view.method_71422("Y", 0), view.method_71422("Z", 0), view.method_71423("Yaw", 0), view.method_71423("Pitch", 0));
        velocity = new class_243(view.method_71422("MotionX", 0), view.method_71422("MotionY", 0), view.method_71422("MotionZ", 0));
        uuid = view.method_71426("UUID", class_4844.field_25122).orElse(uuid);
        method_5749(view);
    }

    public enum class_5529 {
        field_26998,
        field_26999
    }
}
