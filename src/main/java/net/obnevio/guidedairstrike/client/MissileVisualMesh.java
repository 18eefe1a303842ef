/*
 * Builds a fixed low-poly missile as lists of four-vertex faces, with the nose toward +z and the
 * tail toward −z, each face tagged with a material that color maps to an ARGB value. Class
 * initialisation calls build(), disk() and plume(), which stack octagonal sleeves, flat caps and
 * thin fin slabs. Every primitive goes through face(), which packs the corners and computes a unit
 * normal. The SOLID, CHAMBER and PLUME lists are exposed separately, so the nozzle interior and
 * exhaust can be drawn apart from the hull.
 */
package net.obnevio.guidedairstrike.client;

import java.util.ArrayList;
import java.util.List;

/** Compact missile mesh: body, nose cone, bands, tail nozzle, and two rings of four fins. */
public final class MissileVisualMesh {
    public static final int BODY = 0;
    public static final int NOSE = 1;
    public static final int FIN = 2;
    public static final int METAL = 3;
    public static final int BAND = 4;
    public static final int RECESS = 5;

    /**
     * xyz holds four corners as x,y,z triples in winding order; the normal comes from the first
     * three corners only.
     */
    public record Face(float[] xyz, float nx, float ny, float nz, int material) {
    }

    /**
     * 80 hull faces (ten sleeves or caps of 8) plus 48 fin faces (8 fins × 6).
     */
    public static final List<Face> SOLID = build();
    /**
     * A flat octagon inside the nozzle, with its normal along +z.
     */
    public static final List<Face> CHAMBER = disk(-0.821F, 0.05F, RECESS);
    public static final List<Face> PLUME = plume();

    private MissileVisualMesh() {
    }

    /**
     * Only BAND changes with variant; unknown materials and BODY share the default.
     */
    public static int color(int material, int variant) {
        return switch (material) {
            case NOSE -> 0xff1d2422;
            case FIN -> 0xff4c5550;
            case METAL -> 0xff606862;
            case BAND -> variant == 1 ? 0xff87654d : variant == 2 ? 0xffa2a79a : 0xff9a9270;
            case RECESS -> 0xff181d1a;
            default -> 0xff59645b;
        };
    }

    private static List<Face> build() {
        List<Face> out = new ArrayList<>();
        // Each sleeve starts at the radius where the previous one ends, so the body and three nose
        // sections join without gaps.
        sleeve(out, -0.85F, 0.78F, 0.105F, 0.105F, BODY);
        sleeve(out, 0.78F, 0.965F, 0.105F, 0.086F, NOSE);
        sleeve(out, 0.965F, 1.105F, 0.086F, 0.044F, NOSE);
        sleeve(out, 1.105F, 1.205F, 0.044F, 0.004F, NOSE);
        out.addAll(disk(1.205F, 0.004F, NOSE));

        // Bands around the body, then the tail nozzle.
        sleeve(out, 0.535F, 0.558F, 0.1058F, 0.1058F, BAND);
        sleeve(out, -0.600F, -0.582F, 0.1058F, 0.1058F, BAND);
        // Nozzle rim: slightly wider than the body and sitting just behind it.
        sleeve(out, -0.890F, -0.850F, 0.110F, 0.105F, METAL);
        annulus(out, -0.890F, 0.110F, 0.063F, METAL);
        // The nozzle's inner wall, narrowing from the rim toward the chamber disk.
        sleeve(out, -0.889F, -0.815F, 0.063F, 0.050F, RECESS);

        // Fins at 0°, 90°, 180° and 270° meet the centres of the octagon's flats. Their root
        // radius of 0.092 sits under the flat's apothem 0.105·cos(π/8) ≈ 0.097, so the fin roots
        // are buried in the body.
        for (int i = 0; i < 4; i++) {
            float angle = (float) (i * Math.PI / 2.0);
            fin(out, angle, new float[][]{
                    {0.092F, -0.330F}, {0.310F, -0.545F}, {0.310F, -0.860F}, {0.092F, -0.795F}
            });
            fin(out, angle, new float[][]{
                    {0.092F, 0.510F}, {0.215F, 0.370F}, {0.215F, 0.190F}, {0.092F, 0.235F}
            });
        }
        return List.copyOf(out);
    }

    private static void sleeve(List<Face> out, float z0, float z1,
                               float r0, float r1, int material) {
        for (int i = 0; i < 8; i++) {
            // Corners sit at odd multiples of π/8, e.g. 22.5° and 67.5° for i = 0, so the flats
            // face the axes.
            float a0 = (float) ((i + 0.5) * Math.PI / 4.0);
            float a1 = (float) ((i + 1.5) * Math.PI / 4.0);
            face(out, material,
                    point(a0, r0, z0), point(a1, r0, z0),
                    point(a1, r1, z1), point(a0, r1, z1));
        }
    }

    private static float[] point(float angle, float radius, float z) {
        return new float[]{(float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius, z};
    }

    /**
     * Outer-to-inner winding makes the ring's normal point toward −z at the tail.
     */
    private static void annulus(List<Face> out, float z, float outer, float inner, int material) {
        for (int i = 0; i < 8; i++) {
            float a0 = (float) ((i + 0.5) * Math.PI / 4.0);
            float a1 = (float) ((i + 1.5) * Math.PI / 4.0);
            face(out, material,
                    point(a0, outer, z), point(a0, inner, z),
                    point(a1, inner, z), point(a1, outer, z));
        }
    }

    private static List<Face> disk(float z, float radius, int material) {
        List<Face> out = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            float a0 = (float) ((i + 0.5) * Math.PI / 4.0);
            float a1 = (float) ((i + 1.5) * Math.PI / 4.0);
            // Repeating the last corner makes each quad a triangle fan slice, while the normal
            // stays valid from the first three points.
            face(out, material,
                    new float[]{0, 0, z}, point(a0, radius, z),
                    point(a1, radius, z), point(a1, radius, z));
        }
        return List.copyOf(out);
    }

    /**
     * outline gives (radial distance, z) pairs; both sides are offset by t along the tangent
     * (−sin, cos).
     */
    private static void fin(List<Face> out, float angle, float[][] outline) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        float t = 0.0045F;
        float[][] a = new float[4][];
        float[][] b = new float[4][];
        for (int i = 0; i < 4; i++) {
            float radial = outline[i][0];
            float z = outline[i][1];
            a[i] = new float[]{radial * c - t * s, radial * s + t * c, z};
            b[i] = new float[]{radial * c + t * s, radial * s - t * c, z};
        }
        face(out, FIN, a[0], a[1], a[2], a[3]);
        // Reversed order flips this side's normal to the opposite face of the fin.
        face(out, FIN, b[3], b[2], b[1], b[0]);
        for (int i = 0; i < 4; i++) {
            int next = (i + 1) % 4;
            // Four edge strips close the slab's thickness, each joining corner i to the next
            // around the outline.
            face(out, METAL, a[i], b[i], b[next], a[next]);
        }
    }

    /**
     * Two crossed quads in the xz and yz planes, tapering from half-width 0.048 to 0.012 behind
     * the nozzle.
     */
    private static List<Face> plume() {
        List<Face> out = new ArrayList<>();
        face(out, RECESS, new float[]{-0.048F, 0, -0.891F}, new float[]{0.048F, 0, -0.891F},
                new float[]{0.012F, 0, -1.220F}, new float[]{-0.012F, 0, -1.220F});
        face(out, RECESS, new float[]{0, -0.048F, -0.891F}, new float[]{0, 0.048F, -0.891F},
                new float[]{0, 0.012F, -1.220F}, new float[]{0, -0.012F, -1.220F});
        return List.copyOf(out);
    }

    private static void face(List<Face> out, int material,
                             float[] a, float[] b, float[] c, float[] d) {
        float ux = b[0] - a[0];
        float uy = b[1] - a[1];
        float uz = b[2] - a[2];
        float vx = c[0] - a[0];
        float vy = c[1] - a[1];
        float vz = c[2] - a[2];
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The negated test also rejects NaN. A throw here during class initialisation surfaces as
        // ExceptionInInitializerError.
        if (!(length > 1.0E-9F)) {
            throw new IllegalArgumentException("Degenerate missile artwork");
        }
        float[] points = new float[12];
        for (int i = 0; i < 3; i++) {
            points[i] = a[i];
            points[3 + i] = b[i];
            points[6 + i] = c[i];
            points[9 + i] = d[i];
        }
        out.add(new Face(points, nx / length, ny / length, nz / length, material));
    }
}
