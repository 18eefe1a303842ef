/*
 * Builds the missile geometry once, when the class loads, as immutable lists of quads. Each
 * Face_neoforge holds four corners as twelve floats, a unit normal and a material index. The
 * missile runs along z, from the tail at -0.890 to the nose tip at 1.205, with a body radius of
 * 0.105. build assembles the solid shell from sleeves, a cap disk, an annulus and fins, and the
 * renderer draws CHAMBER and PLUME separately. Every quad goes through face, which derives the
 * normal from the corner order.
 */
package net.obnevio.guidedairstrike.client;

import java.util.ArrayList;
import java.util.List;

/** Procedural low-poly missile mesh: solid body, exhaust chamber and boost plume. */
public final class MissileVisualMesh_neoforge {
    /**
     * Material indices stored on each face and turned into a colour by color.
     */
    public static final int BODY = 0;
    public static final int NOSE = 1;
    public static final int FIN = 2;
    public static final int METAL = 3;
    public static final int BAND = 4;
    public static final int RECESS = 5;
    public record Face_neoforge(float[] xyz, float nx, float ny, float nz, int material) {}

    public static final List<Face_neoforge> SOLID = build();
    public static final List<Face_neoforge> CHAMBER = disk(-0.821F, 0.050F, RECESS);
    public static final List<Face_neoforge> PLUME = plume();

    private MissileVisualMesh_neoforge() {}

    /**
     * Only BAND depends on variant: 1 and 2 get their own colours, and any other variant falls to
     * a third; an unknown material gets the body colour.
     */
    public static int color(final int material, final int variant) {
        return switch (material) {
            case NOSE -> 0xFF1D2422;
            case FIN -> 0xFF4C5550;
            case METAL -> 0xFF606862;
            case BAND -> variant == 1 ? 0xFF87654D : variant == 2 ? 0xFFA2A79A : 0xFF9A9270;
            case RECESS -> 0xFF181D1A;
            default -> 0xFF59645B;
        };
    }

    private static List<Face_neoforge> build() {
        final List<Face_neoforge> out = new ArrayList<>();
        sleeve(out, -0.850F, 0.780F, 0.105F, 0.105F, BODY);
        sleeve(out, 0.780F, 0.965F, 0.105F, 0.086F, NOSE);
        sleeve(out, 0.965F, 1.105F, 0.086F, 0.044F, NOSE);
        sleeve(out, 1.105F, 1.205F, 0.044F, 0.004F, NOSE);
        out.addAll(disk(1.205F, 0.004F, NOSE));
        // Bands use radius 0.1058, slightly wider than the 0.105 body, so they sit just outside
        // its surface.
        sleeve(out, 0.535F, 0.558F, 0.1058F, 0.1058F, BAND);
        sleeve(out, -0.600F, -0.582F, 0.1058F, 0.1058F, BAND);
        sleeve(out, -0.890F, -0.850F, 0.110F, 0.105F, METAL);
        // Closes the tail between the 0.110 rim and the 0.063 opening that the recess sleeve
        // lines.
        annulus(out, -0.890F, 0.110F, 0.063F, METAL);
        sleeve(out, -0.889F, -0.815F, 0.063F, 0.050F, RECESS);
        // Four angles a quarter turn apart, each with a large rear fin and a smaller forward one;
        // outlines are radius and z pairs.
        for (int i = 0; i < 4; i++) {
            final float angle = (float)(i * Math.PI / 2.0D);
            fin(out, angle, new float[][]{{0.092F,-0.330F},{0.310F,-0.545F},{0.310F,-0.860F},{0.092F,-0.795F}});
            fin(out, angle, new float[][]{{0.092F,0.510F},{0.215F,0.370F},{0.215F,0.190F},{0.092F,0.235F}});
        }
        return List.copyOf(out);
    }

    private static void sleeve(final List<Face_neoforge> out, final float z0, final float z1, final float r0, final float r1, final int material) {
        for (int i = 0; i < 8; i++) {
            // The half-step offset puts facet centres at 0, 90, 180 and 270 degrees, so each fin
            // meets a flat side.
            final float a = (float)((i + 0.5D) * Math.PI / 4.0D);
            final float b = (float)((i + 1.5D) * Math.PI / 4.0D);
            face(out, material, p(a, r0, z0), p(b, r0, z0), p(b, r1, z1), p(a, r1, z1));
        }
    }

    private static float[] p(final float angle, final float radius, final float z) {
        return new float[]{(float)Math.cos(angle) * radius, (float)Math.sin(angle) * radius, z};
    }

    private static void annulus(final List<Face_neoforge> out, final float z, final float outer, final float inner, final int material) {
        for (int i = 0; i < 8; i++) {
            final float a = (float)((i + 0.5D) * Math.PI / 4.0D);
            final float b = (float)((i + 1.5D) * Math.PI / 4.0D);
            face(out, material, p(a, outer, z), p(a, inner, z), p(b, inner, z), p(b, outer, z));
        }
    }

    private static List<Face_neoforge> disk(final float z, final float radius, final int material) {
        final List<Face_neoforge> out = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final float a = (float)((i + 0.5D) * Math.PI / 4.0D);
            final float b = (float)((i + 1.5D) * Math.PI / 4.0D);
            // Each wedge is the centre plus two rim points, with the last point repeated, so the
            // quad covers one triangle.
            face(out, material, new float[]{0.0F, 0.0F, z}, p(a, radius, z), p(b, radius, z), p(b, radius, z));
        }
        return List.copyOf(out);
    }

    private static void fin(final List<Face_neoforge> out, final float angle, final float[][] outline) {
        final float c = (float)Math.cos(angle);
        final float s = (float)Math.sin(angle);
        final float half = 0.0045F;
        final float[][] front = new float[4][];
        final float[][] back = new float[4][];
        for (int i = 0; i < 4; i++) {
            final float r = outline[i][0];
            final float z = outline[i][1];
            // Offsets by the half-thickness along the tangent (-sin, cos), giving a plate 0.009
            // thick centred on the radial line.
            front[i] = new float[]{r * c - half * s, r * s + half * c, z};
            back[i] = new float[]{r * c + half * s, r * s - half * c, z};
        }
        face(out, FIN, front[0], front[1], front[2], front[3]);
        // The back corners run in reverse, so face gives this side the opposite normal.
        face(out, FIN, back[3], back[2], back[1], back[0]);
        // Four edge strips join the front and back outlines and close the plate.
        for (int i = 0; i < 4; i++) {
            final int j = (i + 1) % 4;
            face(out, METAL, front[i], back[i], back[j], front[j]);
        }
    }

    private static List<Face_neoforge> plume() {
        final List<Face_neoforge> out = new ArrayList<>();
        // Two crossed quads, one in the x-z plane and one in the y-z plane, taper from half-width
        // 0.048 at the nozzle to 0.012 at -1.22.
        face(out, RECESS, new float[]{-0.048F,0,-0.891F}, new float[]{0.048F,0,-0.891F}, new float[]{0.012F,0,-1.22F}, new float[]{-0.012F,0,-1.22F});
        face(out, RECESS, new float[]{0,-0.048F,-0.891F}, new float[]{0,0.048F,-0.891F}, new float[]{0,0.012F,-1.22F}, new float[]{0,-0.012F,-1.22F});
        return List.copyOf(out);
    }

    private static void face(final List<Face_neoforge> out, final int material, final float[] a, final float[] b, final float[] c, final float[] d) {
        final float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        final float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
        // Cross product of b−a and c−a, so the corner order decides which side the normal faces; d
        // does not affect it.
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        final float length = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The negated test also rejects a NaN length.
        if (!(length > 1.0E-9F)) throw new IllegalArgumentException("Degenerate missile artwork");
        final float[] vertices = new float[12];
        for (int i = 0; i < 3; i++) {
            vertices[i] = a[i];
            vertices[3 + i] = b[i];
            vertices[6 + i] = c[i];
            vertices[9 + i] = d[i];
        }
        out.add(new Face_neoforge(vertices, nx / length, ny / length, nz / length, material));
    }
}
