/*
 * Draws the wand selection and its scanned markers into the world after translucent geometry,
 * every frame that the main hand holds the wand item and DungeonWandClient has both corners.
 * onRender shifts the matrix stack by the negative camera position so absolute block coordinates
 * can be written straight into the buffers. It then builds two batches: filled quads for socket
 * doorways, then lines for the selection box, the per-marker boxes and the socket arrows. All
 * geometry reads DungeonWandClient's static pos1, pos2 and marks, so the picture reflects the last
 * rescan. A thrown error sets broken, and nothing resets it.
 */
package com.synolin.client.dungeon;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Renders the pos1/pos2 selection and the scanned marker blocks directly in the
 * world: the selection outline, colour-coded marker boxes, doorway planes and
 * direction arrows for socket markers.
 *
 * <p>The whole pipeline is wrapped so any render failure disables it rather than
 * breaking world rendering; a {@code [synolin/dungeon-preview]} line in the log
 * means it faulted.</p>
 */
@Environment(EnvType.CLIENT)
public final class DungeonSelectionRenderer {
    private DungeonSelectionRenderer() {}

    /**
     * Volatile so that a failure flagged in one render call is seen by later ones.
     */
    private static volatile boolean broken = false;

    /**
     * Colours are RGB triples in the range 0 to 1; each drawing call supplies its own alpha.
     */
    private static final float[] BOX = {0.62f, 0.42f, 1.0f};     // selection outline
    private static final float[] SOCKET = {0.3f, 0.8f, 1.0f};
    private static final float[] WALL = {0.05f, 0.05f, 0.07f};   // doorway plane
    private static final float[] SPAWN = {0.35f, 0.88f, 0.45f};
    private static final float[] CHEST = {1.0f, 0.8f, 0.2f};
    private static final float[] BOSSEXIT = {1.0f, 0.5f, 0.12f};
    private static final float[] ENDEXIT = {0.4f, 1.0f, 0.9f};
    private static final float[] POKEMON = {1.0f, 0.32f, 0.32f};

    public static void register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> {
            // Once broken is set, the callback returns at once on every frame.
            if (broken)
                return;
            try {
                onRender(ctx);
            } catch (Throwable t) {
                broken = true;
                System.err.println("[synolin/dungeon-preview] disabled after render error: " + t);
                t.printStackTrace();
            }
        });
    }

    private static void onRender(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null)
            return;
        // Checks only the main-hand stack, so the preview appears only while the wand is held
        // there.
        if (!mc.field_1724.method_6047().method_31574(class_1802.field_8894))
            return;
        if (!DungeonWandClient.hasSelection())
            return;

        class_2338 p1 = DungeonWandClient.pos1();
        class_2338 p2 = DungeonWandClient.pos2();
        // Corners may come in any order and min/max normalise them; for example, pos1 (5,70,-3)
        // and pos2 (2,64,1) give min (2,64,-3) and max (5,70,1).
        int minX = Math.min(p1.method_10263(), p2.method_10263()), minY = Math.min(p1.method_10264(), p2.method_10264()), minZ = Math.min(p1.method_10260(), p2.method_10260());
        int maxX = Math.max(p1.method_10263(), p2.method_10263()), maxY = Math.max(p1.method_10264(), p2.method_10264()), maxZ = Math.max(p1.method_10260(), p2.method_10260());

        class_4184 cam = ctx.camera();
        // Paired with the pop at the end of onRender; the translation below makes vertices given
        // in absolute block coordinates land relative to the camera.
        ctx.matrixStack().method_22903();
        ctx.matrixStack().method_22904(-cam.method_19326().field_1352, -cam.method_19326().field_1351, -cam.method_19326().field_1350);
        Matrix4f m = ctx.matrixStack().method_23760().method_23761();

        // Keep depth testing on so the outline reads as part of the world.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // The same shader serves both the quad batch and the line batch below.
        RenderSystem.setShader(class_757::method_34540);

        List<DungeonWandClient.Mark> marks = DungeonWandClient.marks();

        // 1) Doorway plane for every socket marker, drawn before the outlines.
        class_287 quads = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        // Tracks whether any vertex was written, because an empty buffer is closed rather than
        // drawn.
        boolean anyQuad = false;
        for (DungeonWandClient.Mark mk : marks) {
            if (mk.kind() == DungeonWandClient.MarkKind.SOCKET) {
                doorwayQuad(quads, m, mk.pos(), mk.dir());
                anyQuad = true;
            }
        }
        if (anyQuad) {
            class_286.method_43433(quads.method_60800());
        } else {
            try {
                quads.method_60800().close();
            } catch (Throwable ignored) {
            }
        }

        // 2) Selection outline, per-marker boxes and socket direction arrows.
        RenderSystem.lineWidth(2.5f);
        class_287 lines = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        // Adds 1 to each max because a block coordinate names the block's minimum corner; a
        // selection from x=2 to x=5 spans 2.0 to 6.0 and so covers four blocks.
        boxEdges(lines, m, minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1, BOX, 0.9f);
        // Every marker gets a unit box in its kind's colour, and sockets also get an arrow in the
        // same line buffer.
        for (DungeonWandClient.Mark mk : marks) {
            class_2338 p = mk.pos();
            float[] col = colorOf(mk.kind());
            boxEdges(lines, m, p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1, col, 0.95f);
            if (mk.kind() == DungeonWandClient.MarkKind.SOCKET)
                arrow(lines, m, p, mk.dir(), SOCKET);
        }
        class_286.method_43433(lines.method_60800());
        // Undoes the width, cull and blend changes made above before the matrix pop.
        RenderSystem.lineWidth(1f);

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        ctx.matrixStack().method_22909();
    }

    /**
     * The switch lists every MarkKind constant, so it needs no default; a new kind will not
     * compile until it is given a colour here.
     */
    private static float[] colorOf(DungeonWandClient.MarkKind k) {
        return switch (k) {
            case SOCKET -> SOCKET;
            case SPAWN -> SPAWN;
            case CHEST -> CHEST;
            case BOSS_EXIT -> BOSSEXIT;
            case END_EXIT -> ENDEXIT;
            case POKEMON -> POKEMON;
        };
    }

    /** A 4x3 semi-transparent plane at the marker's base, perpendicular to its facing. */
    private static void doorwayQuad(class_287 buf, Matrix4f m, class_2338 marker, class_2350 dir) {
        // The x and z step components of perp, scaled by half, give the corner offsets; if perp
        // steps x=1, z=0, a marker at (10,64,20) yields corners at x 8.5 and 12.5, z 20.5, y 64 to
        // 67.
        class_2350 perp = dir.method_10170();
        final double half = 2.0;   // half-width → 4 wide
        final double h = 3.0;      // 3 tall
        // Centered horizontally on the marker block, starting at its bottom face.
        double cx = marker.method_10263() + 0.5, cy = marker.method_10264(), cz = marker.method_10260() + 0.5;
        double px = perp.method_10148() * half, pz = perp.method_10165() * half;
        // An alpha of 0.45 lets the world show through the dark plane; blending was enabled in
        // onRender.
        float r = WALL[0], g = WALL[1], b = WALL[2], a = 0.45f;
        // Corners go bottom-left, bottom-right, top-right, top-left; culling is off, so the plane
        // is visible from both sides.
        buf.method_22918(m, (float) (cx - px), (float) cy, (float) (cz - pz)).method_22915(r, g, b, a);
        buf.method_22918(m, (float) (cx + px), (float) cy, (float) (cz + pz)).method_22915(r, g, b, a);
        buf.method_22918(m, (float) (cx + px), (float) (cy + h), (float) (cz + pz)).method_22915(r, g, b, a);
        buf.method_22918(m, (float) (cx - px), (float) (cy + h), (float) (cz - pz)).method_22915(r, g, b, a);
    }

    private static void arrow(class_287 buf, Matrix4f m, class_2338 marker, class_2350 dir, float[] c) {
        // Starts at the block centre, so the shaft runs 1.8 blocks along dir's x and z steps at
        // constant height.
        double cx = marker.method_10263() + 0.5, cy = marker.method_10264() + 0.5, cz = marker.method_10260() + 0.5;
        double dx = dir.method_10148(), dz = dir.method_10165();
        double len = 1.8;
        double tx = cx + dx * len, ty = cy, tz = cz + dz * len;
        line(buf, m, cx, cy, cz, tx, ty, tz, c);
        // arrowhead
        class_2350 perp = dir.method_10170();
        double px = perp.method_10148() * 0.35, pz = perp.method_10165() * 0.35;
        // The head's base sits 0.5 back from the tip; four barbs spread 0.35 to each side and 0.35
        // up and down, each as a separate two-vertex segment.
        double bx = tx - dx * 0.5, bz = tz - dz * 0.5;
        line(buf, m, tx, ty, tz, bx + px, ty, bz + pz, c);
        line(buf, m, tx, ty, tz, bx - px, ty, bz - pz, c);
        line(buf, m, tx, ty, tz, bx, ty + 0.35, bz, c);
        line(buf, m, tx, ty, tz, bx, ty - 0.35, bz, c);
    }

    /**
     * Emits exactly two vertices, which the line batch pairs into one segment; alpha is fixed at
     * 0.95 whatever colour is passed.
     */
    private static void line(class_287 buf, Matrix4f m, double x1, double y1, double z1, double x2, double y2, double z2, float[] c) {
        buf.method_22918(m, (float) x1, (float) y1, (float) z1).method_22915(c[0], c[1], c[2], 0.95f);
        buf.method_22918(m, (float) x2, (float) y2, (float) z2).method_22915(c[0], c[1], c[2], 0.95f);
    }

    /**
     * Takes floats although the callers pass ints; the twelve edges are four along x, then four
     * along z, then four vertical ones.
     */
    private static void boxEdges(class_287 buf, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, float[] c, float a) {
        // 12 edges
        edge(buf, m, x0, y0, z0, x1, y0, z0, c, a);
        edge(buf, m, x0, y0, z1, x1, y0, z1, c, a);
        edge(buf, m, x0, y1, z0, x1, y1, z0, c, a);
        edge(buf, m, x0, y1, z1, x1, y1, z1, c, a);
        edge(buf, m, x0, y0, z0, x0, y0, z1, c, a);
        edge(buf, m, x1, y0, z0, x1, y0, z1, c, a);
        edge(buf, m, x0, y1, z0, x0, y1, z1, c, a);
        edge(buf, m, x1, y1, z0, x1, y1, z1, c, a);
        edge(buf, m, x0, y0, z0, x0, y1, z0, c, a);
        edge(buf, m, x1, y0, z0, x1, y1, z0, c, a);
        edge(buf, m, x0, y0, z1, x0, y1, z1, c, a);
        edge(buf, m, x1, y0, z1, x1, y1, z1, c, a);
    }

    private static void edge(class_287 buf, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2, float[] c, float a) {
        buf.method_22918(m, x1, y1, z1).method_22915(c[0], c[1], c[2], a);
        buf.method_22918(m, x2, y2, z2).method_22915(c[0], c[1], c[2], a);
    }
}
