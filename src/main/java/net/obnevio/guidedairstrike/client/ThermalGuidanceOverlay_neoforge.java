/*
 * Renders the guided-missile camera HUD through GuiGraphics, taking all guidance state from
 * GuidanceClientController_neoforge. Without a guidance view it can only flash on impact. While
 * the feed acquires it shows static. Once live, it draws the reticle, the position, course and
 * range text, and target boxes, then control hints placed by HudHintLayout_neoforge and, on a lost
 * or failsafe link, a warning. targets filters the rendered entities and projects each box with
 * project. It outlines a target only if Level.clip reaches it, and uses a fixed 38-degree vertical
 * view angle for the projection.
 */
package net.obnevio.guidedairstrike.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.obnevio.guidedairstrike.entity.GuidanceLinkState_neoforge;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ThermalGuidanceOverlay_neoforge {
    /**
     * Colour for the hint lines and the signal-lost message.
     */
    private static final int WHITE = 0xBFD9DDDA;
    /**
     * Outline colour for target boxes.
     */
    private static final int RED = 0xDCD47498;

    private ThermalGuidanceOverlay_neoforge() {
    }

    public static void render(GuiGraphics draw, int width, int height, float delta) {
        Minecraft client = Minecraft.getInstance();

        // Nothing is drawn without a level and a player, or while any GUI screen is open, so menus
        // are never covered.
        if (client.level == null || client.player == null || client.screen != null) {
            return;
        }

        // Without a guidance view only the impact flash can appear, and only while
        // hasImpactFeedback holds.
        if (!GuidanceClientController_neoforge.hasGuidanceView()) {
            if (GuidanceClientController_neoforge.hasImpactFeedback()) {
                float strength = GuidanceClientController_neoforge.getImpactFlashStrength();
                // Strength 0.8 gives the fixed alpha and the light colour. Strength 0.2 gives
                // alpha (int) 49.0 = 49 over the dark colour.
                int alpha = strength > 0.75F ? 0xEB : (int) (strength * 245);
                int rgb = strength > 0.75F ? 0xE8EEE9 : 0x030706;
                draw.fill(0, 0, width, height, (alpha << 24) | rgb);
            }

            return;
        }

        // While the feed acquires, the screen is filled and overlaid with moving static. The
        // reticle, telemetry, targets and hints are all skipped.
        if (GuidanceClientController_neoforge.isFeedAcquiring()) {
            draw.fill(0, 0, width, height, 0xEE020403);
            staticLines(draw, width, height, GuidanceClientController_neoforge.getGuidanceTicks(), 0x283F4641);
            return;
        }

        int cx = width / 2;
        int cy = height / 2;

        // On a 2560x1440 window these give halfWidth 63, halfHeight 39 and extension 200. The
        // floors of 12, 7 and 34 keep the reticle usable on small windows.
        int halfWidth = Math.max(12, Math.round(width * 31.5F / 1280.0F));
        int halfHeight = Math.max(7, Math.round(height * 19.5F / 720.0F));
        int extension = Math.max(34, Math.round(width * 100.0F / 1280.0F));

        outline(draw, cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight, 0x86D7DDD8);

        // Two one-pixel lines extend outward from the reticle along the centre row. The right one
        // begins one column past the outline's right edge.
        draw.fill(cx - halfWidth - extension, cy, cx - halfWidth, cy + 1, 0x86D7DDD8);
        draw.fill(cx + halfWidth + 1, cy, cx + halfWidth + extension + 1, cy + 1, 0x86D7DDD8);

        int x = Math.max(12, width / 30);
        int y = Math.max(12, height / 28);

        // Position and yaw are interpolated with delta, so the readouts move smoothly between
        // ticks.
        Vec3 missilePosition = GuidanceClientController_neoforge.getGuidanceCameraPosition(delta);

        // A yaw of 365.6 rounds to 366 and wraps to 6, which prints as CRS 006.
        int heading = Math.floorMod(Math.round(GuidanceClientController_neoforge.getGuidanceCameraYaw(delta)), 360);

        // Rounded distance from the launch coordinates to the camera, printed zero-padded to four
        // digits.
        long range = Math.round(
                missilePosition.distanceTo(
                        new Vec3(
                                GuidanceClientController_neoforge.getLaunchX(),
                                GuidanceClientController_neoforge.getLaunchY(),
                                GuidanceClientController_neoforge.getLaunchZ())));

        String[] lines = {

                String.format(
                        Locale.ROOT,
                        "X %d  Y %d  Z %d",
                        (int) Math.floor(missilePosition.x),
                        (int) Math.floor(missilePosition.y),
                        (int) Math.floor(missilePosition.z)),

                String.format(
                        Locale.ROOT,
                        "CRS %03d",
                        heading),

                String.format(
                        Locale.ROOT,
                        "RNG [%04d]",
                        range)
        };

        for (int i = 0; i < lines.length; i++) {

            // Telemetry uses the font resource named uniform in the default namespace.
            Component line = Component
                    .literal(lines[i])
                    .withStyle(

                            style -> style.withFont(
                                    new FontDescription.Resource(
                                            Identifier.withDefaultNamespace("uniform"))));

            int lineY = y + i * 10;

            // Four passes offset by one pixel in the lighter colour, then one centred pass in the
            // dark colour, give each line an outline. Rows are 10 pixels apart.
            draw.drawString(
                    client.font,
                    line,
                    x - 1,
                    lineY,
                    0x70D8DDD8,
                    false);

            draw.drawString(
                    client.font,
                    line,
                    x + 1,
                    lineY,
                    0x70D8DDD8,
                    false);

            draw.drawString(
                    client.font,
                    line,
                    x,
                    lineY - 1,
                    0x70D8DDD8,
                    false);

            draw.drawString(
                    client.font,
                    line,
                    x,
                    lineY + 1,
                    0x70D8DDD8,
                    false);

            draw.drawString(
                    client.font,
                    line,
                    x,
                    lineY,
                    0xE0161817,
                    false);
        }

        // Boxes are drawn before the hints and the warning, so those texts sit on top of any box
        // they overlap.
        targets(draw, client, width, height, delta);

        Component steer = Component.translatable(
                "hud.guided_airstrike.steer");

        // The boost hint switches translation key between the boosting and idle states. Both keys
        // take boostLabel as their argument.
        Component boost = Component.translatable(

                GuidanceClientController_neoforge.isBoosting()
                        ? "hud.guided_airstrike.boosting"
                        : "hud.guided_airstrike.boost",

                GuidanceClientController_neoforge.boostLabel());

        int wrapWidth = HudHintLayout_neoforge.wrapWidth(width);

        List<FormattedCharSequence> hintLines = new ArrayList<>();

        hintLines.addAll(
                client.font.split(steer, wrapWidth));

        hintLines.addAll(
                client.font.split(boost, wrapWidth));

        // The widest wrapped line across both hints sets the block width used for horizontal
        // placement.
        int hintBlockWidth = 0;

        for (FormattedCharSequence line : hintLines) {

            hintBlockWidth = Math.max(
                    hintBlockWidth,
                    client.font.width(line));
        }

        int hintX = HudHintLayout_neoforge.x(
                width,
                hintBlockWidth);

        // The layout receives the font's line height, but the drawing loop below advances a fixed
        // 15 pixels per line.
        int hintY = HudHintLayout_neoforge.y(

                height,
                hintLines.size(),
                client.font.lineHeight);

        for (FormattedCharSequence line : hintLines) {

            draw.drawString(
                    client.font,
                    line,
                    hintX,
                    hintY,
                    WHITE,
                    false);

            hintY += 15;
        }

        GuidanceLinkState_neoforge link = GuidanceClientController_neoforge.getLinkState();

        // The warning appears for both the LOST and FAILSAFE states, centred 7 pixels above the
        // telemetry block.
        if (link == GuidanceLinkState_neoforge.LOST
                || link == GuidanceLinkState_neoforge.FAILSAFE) {

            draw.drawCenteredString(

                    client.font,

                    Component.translatable(
                            "hud.guided_airstrike.signal_lost"),

                    cx,
                    y - 7,
                    WHITE);
        }
    }

    /**
     * Row i is drawn at (tick*37 + i*83) mod height, so the nine rows shift every tick. At tick 10
     * and height 480, rows 0, 1 and 2 land on 370, 453 and 56. floorMod keeps a row non-negative,
     * and max(1, height) prevents a zero divisor.
     */
    private static void staticLines(
            GuiGraphics draw,
            int width,
            int height,
            int tick,
            int color) {

        for (int i = 0; i < 9; i++) {

            int y = Math.floorMod(
                    tick * 37 + i * 83,
                    Math.max(1, height));

            draw.fill(
                    0,
                    y,
                    width,
                    Math.min(height, y + 1),
                    color);
        }
    }

    private static void corner(

            GuiGraphics draw,

            int x,
            int y,
            int size,

            int dx,
            int dy,

            int color) {

        draw.fill(
                Math.min(x, x + size * dx),
                y,
                Math.max(x, x + size * dx) + 1,
                y + 1,
                color);

        draw.fill(
                x,
                Math.min(y, y + size * dy),
                x + 1,
                Math.max(y, y + size * dy) + 1,
                color);
    }

    /**
     * Fills four one-pixel strips, each reaching one past x2 or y2, so a box from x1 to x2 covers
     * x2 - x1 + 1 columns.
     */
    private static void outline(

            GuiGraphics draw,

            int x1,
            int y1,
            int x2,
            int y2,

            int color) {

        draw.fill(x1, y1, x2 + 1, y1 + 1, color);
        draw.fill(x1, y2, x2 + 1, y2 + 1, color);

        draw.fill(x1, y1, x1 + 1, y2 + 1, color);
        draw.fill(x2, y1, x2 + 1, y2 + 1, color);
    }

    /**
     * Sets up the camera basis, then for each rendered entity runs the type and alliance filters,
     * the range check and the projection before the costlier clip. It stops after 16 boxes.
     */
    private static void targets(

            GuiGraphics draw,

            Minecraft client,

            int width,
            int height,

            float delta) {

        Camera camera = client.gameRenderer.getMainCamera();

        Vec3 origin = camera.position();
        Vec3 forward = new Vec3(camera.forwardVector());
        // The camera exposes a left vector, so scaling it by -1 gives screen-right.
        Vec3 right = new Vec3(camera.leftVector()).scale(-1.0);
        Vec3 up = new Vec3(camera.upVector());

        // Half of a fixed 38-degree vertical angle, so tan is about 0.344.
        double tan = Math.tan(
                Math.toRadians(38.0) * 0.5);

        // max(1, height) keeps the aspect finite if the window height is zero.
        double aspect = (double) width / Math.max(1, height);

        int drawn = 0;

        for (Entity candidate : client.level.entitiesForRendering()) {

            if (!(candidate instanceof LivingEntity entity)
                    || !entity.isAlive()
                    || entity == client.player

                    || !(entity instanceof Enemy
                            || entity instanceof Player)

                    || entity.isInvisibleTo(client.player)
                    || client.player.isAlliedTo(entity)) {

                continue;
            }

            Vec3 aim = entity
                    .position()
                    .add(
                            0.0,
                            entity.getBbHeight() * 0.65,
                            0.0);

            // Squared distance to a point 65% of the entity's height above its feet, against a
            // 180-block radius.
            if (origin.distanceToSqr(aim) > 180.0 * 180.0) {
                continue;
            }

            // Offsets the current bounding box to the partial-tick position so the box follows the
            // drawn entity, then pads it by 0.12.
            Vec3 rendered = entity.getPosition(delta);

            AABB box = entity

                    .getBoundingBox()

                    .move(
                            rendered.subtract(
                                    entity.position()))

                    .inflate(0.12);

            int[] rectangle = project(

                    box,

                    origin,
                    forward,
                    right,
                    up,

                    tan,
                    aspect,

                    width,
                    height);

            if (rectangle == null) {
                continue;
            }

            // Clips against block collision shapes, ignores fluids, and uses the player as the
            // context entity.
            HitResult hit = client.level.clip(

                    new ClipContext(

                            origin,
                            aim,

                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,

                            client.player));

            // For an aim 5 blocks away (25), a hit at 4.97 gives 24.70 + 0.30 >= 25 and counts as
            // visible. A hit at 4.9 gives 24.31 and the box is skipped.
            boolean visible = hit.getType() == HitResult.Type.MISS

                    || origin.distanceToSqr(
                            hit.getLocation())
                            + 0.30 >= origin.distanceToSqr(aim);

            if (!visible) {
                continue;
            }

            // Enforce a minimum marker size around the projected center.
            int x1 = rectangle[0];
            int y1 = rectangle[1];

            int x2 = rectangle[2];
            int y2 = rectangle[3];

            // A vertical span of 200..204 becomes height 10 centred on 202, giving y1 = 197 and y2
            // = 207.
            int rectangleWidth = Math.max(8, x2 - x1);
            int rectangleHeight = Math.max(10, y2 - y1);

            int centerX = (x1 + x2) / 2;
            int centerY = (y1 + y2) / 2;

            x1 = centerX - rectangleWidth / 2;

            x2 = x1 + rectangleWidth;

            y1 = centerY - rectangleHeight / 2;

            y2 = y1 + rectangleHeight;

            outline(
                    draw,
                    x1,
                    y1,
                    x2,
                    y2,
                    RED);

            drawn++;

            // At most 16 boxes are drawn per frame; later entities in the iteration are not
            // examined.
            if (drawn == 16) {
                break;
            }
        }
    }

    private static int[] project(

            AABB box,

            Vec3 origin,

            Vec3 forward,
            Vec3 right,
            Vec3 up,

            double tan,
            double aspect,

            int width,
            int height) {

        double minimumX = 2.0;
        double minimumY = 2.0;

        double maximumX = -2.0;
        double maximumY = -2.0;

        // Bits 0, 1 and 2 of i pick the min or max on each axis, so all eight corners are visited,
        // each relative to the camera.
        for (int i = 0; i < 8; i++) {

            Vec3 point = new Vec3(

                    (i & 1) == 0
                            ? box.minX
                            : box.maxX,

                    (i & 2) == 0
                            ? box.minY
                            : box.maxY,

                    (i & 4) == 0
                            ? box.minZ
                            : box.maxZ)

                    .subtract(origin);

            // Depth is the corner's projection on the forward axis.
            double depth = point.dot(forward);

            // Corners behind or too close to the camera cannot be projected.
            if (depth < 0.20) {
                return null;
            }

            // Dividing by aspect as well as tan maps the horizontal extent to -1..1, because the
            // 38-degree angle is vertical. A corner 2 right at depth 10 on a 16:9 screen gives 2 /
            // (10 * 0.344 * 1.778), which is about 0.327.
            double screenX = point.dot(right)
                    / (depth * tan * aspect);

            double screenY = point.dot(up)
                    / (depth * tan);

            minimumX = Math.min(
                    minimumX,
                    screenX);

            maximumX = Math.max(
                    maximumX,
                    screenX);

            minimumY = Math.min(
                    minimumY,
                    screenY);

            maximumY = Math.max(
                    maximumY,
                    screenY);
        }

        // Boxes within 0.02 of any screen edge return null, so partly off-screen targets get no
        // box.
        if (minimumX < -0.98
                || maximumX > 0.98
                || minimumY < -0.98
                || maximumY > 0.98) {

            return null;
        }

        // Maps -1..1 to pixel columns and rows. Y is inverted because rows grow downward, so
        // maximumY becomes the top edge. At width 1280, a screenX of 0.327 lands on column 849.
        return new int[] {

                (int) ((minimumX + 1.0)
                        * 0.5
                        * width),

                (int) ((1.0 - maximumY)
                        * 0.5
                        * height),

                (int) ((maximumX + 1.0)
                        * 0.5
                        * width),

                (int) ((1.0 - minimumY)
                        * 0.5
                        * height)
        };
    }
}
