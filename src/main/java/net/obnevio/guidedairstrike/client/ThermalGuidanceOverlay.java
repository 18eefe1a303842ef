/*
 * Paints the guidance camera HUD each frame. When there is no guidance view it shows only an
 * impact flash, and while the feed is acquiring it shows a dark screen with moving static.
 * Otherwise it draws a centre reticle, telemetry text, red boxes around visible hostile or player
 * targets, control hints and a signal-lost warning. render reads all its state from
 * GuidanceClientController and gets hint placement from HudHintLayout. It hands marking to
 * targets, which projects each candidate's box with project and keeps it only if a block ray
 * reaches it. Everything is recomputed per call, so no state carries over between frames.
 */
package net.obnevio.guidedairstrike.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.obnevio.guidedairstrike.entity.GuidanceLinkState;
import net.minecraft.class_11719;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_5481;

/**
 * Guidance seeker display.
 */
public final class ThermalGuidanceOverlay {
    /**
     * Colour shared by the hint lines and the signal-lost message.
     */
    private static final int WHITE = 0xBFD9DDDA;
    /**
     * Outline colour for the target markers drawn by targets.
     */
    private static final int RED = 0xDCD47498;
    
    private ThermalGuidanceOverlay() {
    }
    
    /**
     * The stages run in order behind early returns, so the reticle and targets never appear when
     * there is no world, a screen is open, only impact feedback applies, or the feed is still
     * acquiring.
     */
    public static void render(class_332 draw, int width, int height, float delta) {
        class_310 client = class_310.method_1551();
        
        if (client.field_1687 == null || client.field_1724 == null || client.field_1755 != null) {
            return;
        }
        
        if (!GuidanceClientController.hasGuidanceView()) {
            if (GuidanceClientController.hasImpactFeedback()) {
                float strength = GuidanceClientController.getImpactFlashStrength();
                // Above 0.75 the flash uses a fixed alpha over a light colour. Below that, alpha
                // falls with strength over a dark colour, so strength 0.5 gives (int) 122.5 = 122.
                int alpha = strength > 0.75F ? 0xEB : (int) (strength * 245);
                int rgb = strength > 0.75F ? 0xE8EEE9 : 0x030706;
                // The alpha sits in the top byte, above the 24-bit colour.
                draw.method_25294(0, 0, width, height, (alpha << 24) | rgb);
            }
            return;
        }
        
        if (GuidanceClientController.isFeedAcquiring()) {
            draw.method_25294(0, 0, width, height, 0xEE020403);
            staticLines(draw, width, height, GuidanceClientController.getGuidanceTicks(), 0x283F4641);
            return;
        }
        
        int cx = width / 2;
        int cy = height / 2;
        // Reticle sizes scale from a 1280x720 reference, with floors for small windows. Width 1920
        // gives halfWidth round(47.25) = 47, while width 320 gives round(7.875) = 8, which is
        // raised to 12.
        int halfWidth = Math.max(12, Math.round(width * 31.5F / 1280.0F));
        int halfHeight = Math.max(7, Math.round(height * 19.5F / 720.0F));
        int extension = Math.max(34, Math.round(width * 100.0F / 1280.0F));
        outline(draw, cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight, 0x86D7DDD8);
        
        // Two one-pixel lines run outward along the centre row. The right one starts one column
        // past cx + halfWidth because outline already paints that column.
        draw.method_25294(cx - halfWidth - extension, cy, cx - halfWidth, cy + 1, 0x86D7DDD8);
        draw.method_25294(cx + halfWidth + 1, cy, cx + halfWidth + extension + 1, cy + 1, 0x86D7DDD8);
        
        int x = Math.max(12, width / 30);
        int y = Math.max(12, height / 28);
        
        class_243 missilePosition = GuidanceClientController.getGuidanceCameraPosition(delta);
        // Yaw is rounded and then wrapped into 0..359 with floorMod, so -90.4 becomes -90 and then
        // 270, which prints as CRS 270.
        int heading = Math.floorMod(Math.round(GuidanceClientController.getGuidanceCameraYaw(delta)), 360);
        // Straight-line distance from the launch point to the interpolated camera position,
        // rounded. The %04d format zero-pads it, so 57 prints as RNG [0057].
        long range = Math.round(missilePosition.method_1022(new class_243(
                GuidanceClientController.getLaunchX(),
                GuidanceClientController.getLaunchY(),
                GuidanceClientController.getLaunchZ())));
        String[] lines = {
                String.format(Locale.ROOT, "X %d  Y %d  Z %d",
                        (int) Math.floor(missilePosition.field_1352),
                        (int) Math.floor(missilePosition.field_1351),
                        (int) Math.floor(missilePosition.field_1350)),
                String.format(Locale.ROOT, "CRS %03d", heading),
                String.format(Locale.ROOT, "RNG [%04d]", range)
        };
        
        // Each line is drawn four times, offset by one pixel in the lighter colour, then once in
        // place in the darker colour, which outlines the text. Rows are 10 pixels apart.
        for (int i = 0; i < lines.length; i++) {
            class_2561 line = class_2561.method_43470(lines[i])
                    .method_27694(style -> style.method_27704(new class_11719.class_11721(class_2960.method_60656("uniform"))));
            int lineY = y + i * 10;
            draw.method_51439(client.field_1772, line, x - 1, lineY, 0x70D8DDD8, false);
            draw.method_51439(client.field_1772, line, x + 1, lineY, 0x70D8DDD8, false);
            draw.method_51439(client.field_1772, line, x, lineY - 1, 0x70D8DDD8, false);
            draw.method_51439(client.field_1772, line, x, lineY + 1, 0x70D8DDD8, false);
            draw.method_51439(client.field_1772, line, x, lineY, 0xE0161817, false);
        }
        
        // Markers are drawn after the telemetry and before the hints, so the hints and the warning
        // paint over any marker they overlap.
        targets(draw, client, width, height, delta);
        
        class_2561 steer = class_2561.method_43471("hud.guided_airstrike.steer");
        class_2561 boost = class_2561.method_43469(
                GuidanceClientController.isBoosting()
                        ? "hud.guided_airstrike.boosting"
                        : "hud.guided_airstrike.boost",
                GuidanceClientController.boostLabel());

        // Both hints wrap to the same width and are merged into one list, so their widest line
        // sets the block width passed to HudHintLayout.x.
        int wrapWidth = HudHintLayout.wrapWidth(width);
        List<class_5481> hintLines = new ArrayList<>();
        hintLines.addAll(client.field_1772.method_1728(steer, wrapWidth));
        hintLines.addAll(client.field_1772.method_1728(boost, wrapWidth));

        int hintBlockWidth = 0;
        for (class_5481 line : hintLines) {
            hintBlockWidth = Math.max(hintBlockWidth, client.field_1772.method_30880(line));
        }

        int hintX = HudHintLayout.x(width, hintBlockWidth);
        int hintY = HudHintLayout.y(height, hintLines.size(), client.field_1772.field_2000);

        for (class_5481 line : hintLines) {
            draw.method_51430(client.field_1772, line, hintX, hintY, WHITE, false);
            // Hint lines advance a fixed ROW_STEP, whatever font line height was passed to the
            // layout.
            hintY += HudHintLayout.ROW_STEP;
        }
        
        GuidanceLinkState link = GuidanceClientController.getLinkState();
        // The warning is centred horizontally, 7 pixels above the first telemetry row.
        if (link == GuidanceLinkState.LOST || link == GuidanceLinkState.FAILSAFE) {
            draw.method_27534(client.field_1772, class_2561.method_43471("hud.guided_airstrike.signal_lost"),
                    cx, y - 7, WHITE);
        }
    }
    
    /**
     * Draws nine one-pixel rows whose positions shift each tick: row i sits at (tick*37 + i*83)
     * mod height. At tick 2 and height 720, rows 0 and 1 land on 74 and 157. floorMod keeps a row
     * non-negative, and max(1, height) avoids a zero divisor.
     */
    private static void staticLines(class_332 draw, int width, int height, int tick, int color) {
        for (int i = 0; i < 9; i++) {
            int y = Math.floorMod(tick * 37 + i * 83, Math.max(1, height));
            draw.method_25294(0, y, width, Math.min(height, y + 1), color);
        }
    }
    
    private static void corner(class_332 draw, int x, int y, int size, int dx, int dy, int color) {
        draw.method_25294(Math.min(x, x + size * dx), y, Math.max(x, x + size * dx) + 1, y + 1, color);
        draw.method_25294(x, Math.min(y, y + size * dy), x + 1, Math.max(y, y + size * dy) + 1, color);
    }
    
    /**
     * The right and bottom strips include column x2 and row y2, so the box covers x2 - x1 + 1
     * columns.
     */
    private static void outline(class_332 draw, int x1, int y1, int x2, int y2, int color) {
        draw.method_25294(x1, y1, x2 + 1, y1 + 1, color);
        draw.method_25294(x1, y2, x2 + 1, y2 + 1, color);
        draw.method_25294(x1, y1, x1 + 1, y2 + 1, color);
        draw.method_25294(x2, y1, x2 + 1, y2 + 1, color);
    }
    
    /**
     * Builds a basis from the camera, then walks the rendered entities. For each one it applies
     * the cheap filters first, projects its box, and casts the block ray last, so only on-screen
     * candidates pay for a ray.
     */
    private static void targets(class_332 draw, class_310 client, int width, int height, float delta) {
        class_4184 camera = client.field_1773.method_19418();
        class_243 origin = camera.method_71156();
        class_243 forward = new class_243(camera.method_19335());
        // The camera supplies a left-pointing vector, so it is negated to get screen-right.
        class_243 right = new class_243(camera.method_35689()).method_1021(-1.0);
        class_243 up = new class_243(camera.method_19336());
        // This is half of the fixed OPTICAL_FOV (vertical), not a value read from the camera.
        double tan = Math.tan(Math.toRadians(GuidanceClientController.OPTICAL_FOV) * 0.5);
        double aspect = (double) width / Math.max(1, height);
        int drawn = 0;
        
        for (class_1297 candidate : client.field_1687.method_18112()) {
            if (!(candidate instanceof class_1309 entity) || !entity.method_5805() || entity == client.field_1724
                    || !(entity instanceof class_1569 || entity instanceof class_1657)
                    || entity.method_5756(client.field_1724)
                    || client.field_1724.method_5722(entity)) {
                continue;
            }
            
            class_243 aim = entity.method_73189().method_1031(0.0D, entity.method_17682() * 0.65D, 0.0D);
            
            // Cutoff at 180 blocks, measured to an aim point 65% of the way up the entity.
            if (origin.method_1025(aim) > 180.0D * 180.0D) {
                continue;
            }
            
            // Shifts the box by the offset between the partial-tick position and the current one,
            // so the marker tracks the drawn entity between ticks. It is then padded by 0.12 on
            // every side.
            class_243 rendered = entity.method_30950(delta);
            class_238 box = entity.method_5829()
                    .method_997(rendered.method_1020(entity.method_73189()))
                    .method_1014(0.12D);
            int[] rectangle = project(box, origin, forward, right, up, tan, aspect, width, height);
            
            if (rectangle == null) {
                continue;
            }
            
            class_239 hit = client.field_1687.method_17742(new class_3959(
                    origin,
                    aim,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    client.field_1724));
            // The target counts as visible when nothing is hit, or when the hit's squared distance
            // plus 0.30 reaches the aim's. With the aim 10 blocks away (100), a hit at 9.99 gives
            // 99.80 + 0.30 >= 100 and passes, while a hit at 9.9 gives 98.31 and fails.
            boolean visible = hit.method_17783() == class_239.class_240.field_1333
                    || origin.method_1025(hit.method_17784()) + 0.30D >= origin.method_1025(aim);
                    
            if (!visible) {
                continue;
            }
            
            // Enforce a minimum marker size around the projected center.
            int x1 = rectangle[0];
            int y1 = rectangle[1];
            int x2 = rectangle[2];
            int y2 = rectangle[3];
            // A projected span of 100..103 is widened to 8, centred on 101, giving x1 = 97 and x2
            // = 105.
            int rectangleWidth = Math.max(8, x2 - x1);
            int rectangleHeight = Math.max(10, y2 - y1);
            int centerX = (x1 + x2) / 2;
            int centerY = (y1 + y2) / 2;
            x1 = centerX - rectangleWidth / 2;
            x2 = x1 + rectangleWidth;
            y1 = centerY - rectangleHeight / 2;
            y2 = y1 + rectangleHeight;
            outline(draw, x1, y1, x2, y2, RED);
            drawn++;
            
            // Stops at 16 markers per frame; any remaining entities are not examined.
            if (drawn == 16) {
                break;
            }
        }
    }
    
    /**
     * Projects the box corners onto the screen; returns null when any corner is
     * behind the camera or the box reaches the screen edge.
     */
    private static int[] project(
            class_238 box,
            class_243 origin,
            class_243 forward,
            class_243 right,
            class_243 up,
            double tan,
            double aspect,
            int width,
            int height) {
        double minimumX = 2.0D;
        double minimumY = 2.0D;
        double maximumX = -2.0D;
        double maximumY = -2.0D;
        
        // Bits 0, 1 and 2 of i choose min or max on x, y and z, so the loop visits all eight
        // corners, each taken relative to the camera origin.
        for (int i = 0; i < 8; i++) {
            class_243 point = new class_243(
                    (i & 1) == 0 ? box.field_1323 : box.field_1320,
                    (i & 2) == 0 ? box.field_1322 : box.field_1325,
                    (i & 4) == 0 ? box.field_1321 : box.field_1324).method_1020(origin);
            double depth = point.method_1026(forward);
            
            // Depth is the corner's distance along the forward axis. The 0.20 floor also rejects
            // corners barely in front of the camera, where dividing by depth would give huge
            // screen values.
            if (depth < 0.20D) {
                return null;
            }
            
            // Normalised so that -1 and 1 are the screen edges. x is also divided by aspect
            // because the OPTICAL_FOV angle is vertical.
            double screenX = point.method_1026(right) / (depth * tan * aspect);
            double screenY = point.method_1026(up) / (depth * tan);
            minimumX = Math.min(minimumX, screenX);
            maximumX = Math.max(maximumX, screenX);
            minimumY = Math.min(minimumY, screenY);
            maximumY = Math.max(maximumY, screenY);
        }
        
        // Boxes that come within 0.02 of any edge get no marker, so partly off-screen targets are
        // skipped rather than clipped.
        if (minimumX < -0.98D || maximumX > 0.98D || minimumY < -0.98D || maximumY > 0.98D) {
            return null;
        }
        
        // Maps -1..1 to 0..width on x. Rows grow downward, so y is flipped and maximumY gives the
        // top edge. A screenX of 0.327 on a 1280-wide screen becomes (int) 849.28 = 849.
        return new int[] {
                (int) ((minimumX + 1.0D) * 0.5D * width),
                (int) ((1.0D - maximumY) * 0.5D * height),
                (int) ((maximumX + 1.0D) * 0.5D * width),
                (int) ((1.0D - minimumY) * 0.5D * height)
        };
    }
}
