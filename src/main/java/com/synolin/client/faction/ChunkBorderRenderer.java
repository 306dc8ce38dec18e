package com.synolin.client.faction;

import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1937;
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
 * Renders translucent vertical walls and corner lines around the outer
 * edges of the local player's own-faction chunks, as provided by
 * {@link OwnClaimsCache}.
 *
 * <p>Only chunks in the current world within {@link #RENDER_RADIUS_CHUNKS}
 * of the local player are drawn. Edges shared by two visible claimed
 * chunks are skipped, so adjacent claims render as one area.
 */
@Environment(EnvType.CLIENT)
public final class ChunkBorderRenderer {

    /**
     * One tint is shared by walls and lines; only the alpha differs between the two passes.
     */
    private static final float R = 1.00f;
    private static final float G = 0.85f;
    private static final float B = 0.10f;
    /** Alpha of the corner lines (0..1). */
    private static final float LINE_A = 0.85f;
    /** Alpha of the wall quads (0..1). */
    private static final float WALL_A = 0.50f;
    /**
     * Applied per axis, so the drawn area is a 17 x 17 square (2 * 8 + 1) centred on the player's
     * chunk, at most 289 chunks.
     */
    private static final int RENDER_RADIUS_CHUNKS = 8;

    /**
     * Set to {@code true} the first time the render callback throws, so
     * rendering stays off for the rest of the session instead of logging
     * a stacktrace every frame.
     */
    private static volatile boolean renderBroken = false;

    /**
     * Toggled by {@link ChunkBorderKeybind}. Volatile so the render path
     * sees the latest state.
     */
    private static volatile boolean enabled = true;
    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) { enabled = v; }
    public static boolean toggle() { enabled = !enabled; return enabled; }

    /**
     * Scratch collections rebuilt every frame with the visible chunks of
     * the current world, each packed as a 64-bit (chunkX, chunkZ) key.
     * The set answers neighbour lookups, the list keeps iteration order.
     */
    private static final LongOpenHashSet visibleSet = new LongOpenHashSet(256);
    /**
     * Capacity 256 is close to the 289 possible chunks, and both collections grow if needed.
     * onRender reuses them, so it is not reentrant.
     */
    private static final LongArrayList visibleList = new LongArrayList(256);

    private ChunkBorderRenderer() {}

    public static void register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> {
            // Once set, this is never cleared, so toggling the key does not bring rendering back
            // until the game restarts.
            if (renderBroken) {
                return;
            }
            try {
                onRender(ctx);
            } catch (Throwable t) {
                renderBroken = true;
                // Log once and then disable rendering for the rest of
                // the session; never let the exception leave the render
                // callback.
                System.err.println("[synolin/border] disabled after render error: " + t);
                t.printStackTrace();
            }
        });
    }

    /**
     * The high 32 bits hold chunkX and the low 32 hold chunkZ. The mask stops a negative chunkZ
     * from sign-extending over chunkX, e.g. (1, -1) packs to 0x00000001FFFFFFFF.
     */
    private static long packChunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    private static void onRender(WorldRenderContext ctx) {
        if (!enabled) return;
        Set<OwnClaimsCache.Key> cache = OwnClaimsCache.get();
        // Exits before touching the world. This also covers the initial empty set before any
        // claims payload arrives.
        if (cache.isEmpty()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        // Compared as text with Key.worldId, so the server must send the identifier in the same
        // string form.
        String currentWorldId = mc.field_1687.method_27983().method_29177().toString();
        class_4184 cam = ctx.camera();
        double camX = cam.method_19326().field_1352;
        double camY = cam.method_19326().field_1351;
        double camZ = cam.method_19326().field_1350;

        // Shifting right by 4 floors the division by 16, so block -1 maps to chunk -1, not 0 as /
        // 16 would give.
        int playerChunkX = mc.field_1724.method_31477() >> 4;
        int playerChunkZ = mc.field_1724.method_31479() >> 4;

        visibleSet.clear();
        visibleList.clear();
        for (OwnClaimsCache.Key k : cache) {
            if (!k.worldId().equals(currentWorldId)) continue;
            if (Math.abs(k.chunkX() - playerChunkX) > RENDER_RADIUS_CHUNKS) continue;
            if (Math.abs(k.chunkZ() - playerChunkZ) > RENDER_RADIUS_CHUNKS) continue;
            long packed = packChunkKey(k.chunkX(), k.chunkZ());
            visibleSet.add(packed);
            visibleList.add(packed);
        }
        int visibleCount = visibleList.size();
        // Returns before the matrix push, so no pop is owed on this path.
        if (visibleCount == 0) return;

        // Must pair with the pop at the end. An exception in between skips the pop, and the
        // callback then disables rendering for good.
        ctx.matrixStack().method_22903();
        // Vertices are given in world coordinates, so this shift makes them camera-relative.
        ctx.matrixStack().method_22904(-camX, -camY, -camZ);
        Matrix4f m = ctx.matrixStack().method_23760().method_23761();

        class_1937 w = mc.field_1687;
        // Walls span the world's full build height, from its lowest to its top Y.
        int yBottom = w.method_31607();
        int yTop = w.method_31600();

        // Pass 1 — vertical wall quads. POSITION_COLOR + QUADS so we
        // don't need a texture; quads are world-space.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Each wall is a single quad that must show from both sides, so culling stays off while
        // walls are drawn.
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);
        class_287 quads = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        boolean any = false;
        for (int i = 0; i < visibleCount; i++) {
            long packed = visibleList.getLong(i);
            // Mirrors packChunkKey. The arithmetic shift restores a signed chunkX, and the int
            // cast keeps the low 32 bits as a signed chunkZ.
            int cx = (int) (packed >> 32);
            int cz = (int) packed;
            // Chunk cx spans blocks cx*16 to cx*16+16, e.g. cx = -2 gives x0 = -32 and x1 = -16.
            float x0 = cx * 16f;
            float z0 = cz * 16f;
            float x1 = x0 + 16f;
            float z1 = z0 + 16f;

            // North face: skip if the neighbour at cz-1 is also in the set.
            if (!visibleSet.contains(packChunkKey(cx, cz - 1))) {
                wallQuad(quads, m, x0, yBottom, z0, x1, yTop, z0);
                any = true;
            }
            // South face (cz+1).
            if (!visibleSet.contains(packChunkKey(cx, cz + 1))) {
                wallQuad(quads, m, x0, yBottom, z1, x1, yTop, z1);
                any = true;
            }
            // West face (cx-1).
            if (!visibleSet.contains(packChunkKey(cx - 1, cz))) {
                wallQuad(quads, m, x0, yBottom, z0, x0, yTop, z1);
                any = true;
            }
            // East face (cx+1).
            if (!visibleSet.contains(packChunkKey(cx + 1, cz))) {
                wallQuad(quads, m, x1, yBottom, z0, x1, yTop, z1);
                any = true;
            }
        }
        if (any) {
            class_286.method_43433(quads.method_60800());
        } else {
            // The unused batch is finished and closed. Any throwable from that is swallowed so the
            // line pass still runs.
            try { quads.method_60800().close(); } catch (Throwable ignored) {}
        }

        // Pass 2 — vertical corner lines via DEBUG_LINES, drawn at every
        // corner touching an exposed face.
        RenderSystem.lineWidth(2.5f);
        class_287 lines = class_289.method_1348()
            .method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        boolean anyLine = false;
        for (int i = 0; i < visibleCount; i++) {
            long packed = visibleList.getLong(i);
            int cx = (int) (packed >> 32);
            int cz = (int) packed;
            float x0 = cx * 16f;
            float z0 = cz * 16f;
            float x1 = x0 + 16f;
            float z1 = z0 + 16f;
            boolean exposedN = !visibleSet.contains(packChunkKey(cx, cz - 1));
            boolean exposedS = !visibleSet.contains(packChunkKey(cx, cz + 1));
            boolean exposedW = !visibleSet.contains(packChunkKey(cx - 1, cz));
            boolean exposedE = !visibleSet.contains(packChunkKey(cx + 1, cz));
            // A corner is skipped only when both faces of this chunk that meet at it are covered
            // by neighbours.
            if (exposedN || exposedW) {
                verticalLine(lines, m, x0, yBottom, yTop, z0);
                anyLine = true;
            }
            if (exposedN || exposedE) {
                verticalLine(lines, m, x1, yBottom, yTop, z0);
                anyLine = true;
            }
            if (exposedS || exposedW) {
                verticalLine(lines, m, x0, yBottom, yTop, z1);
                anyLine = true;
            }
            if (exposedS || exposedE) {
                verticalLine(lines, m, x1, yBottom, yTop, z1);
                anyLine = true;
            }
        }
        if (anyLine) {
            class_286.method_43433(lines.method_60800());
        } else {
            try { lines.method_60800().close(); } catch (Throwable ignored) {}
        }
        // Restore render state once both batches have been submitted.
        RenderSystem.lineWidth(1f);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        // Balances the push made before the passes.
        ctx.matrixStack().method_22909();
    }

    private static void verticalLine(
        class_287 buf, Matrix4f m,
        float x, int y0, int y1, float z
    ) {
        buf.method_22918(m, x, y0, z).method_22915(R, G, B, LINE_A);
        buf.method_22918(m, x, y1, z).method_22915(R, G, B, LINE_A);
    }

    private static void wallQuad(
        class_287 buf, Matrix4f m,
        float x0, int y0, float z0, float x1, int y1, float z1
    ) {
        // The order traces the rectangle bottom-start, bottom-end, top-end, top-start. A crossed
        // order would draw a bow-tie. With culling off, winding direction does not matter.
        buf.method_22918(m, x0, y0, z0).method_22915(R, G, B, WALL_A);
        buf.method_22918(m, x1, y0, z1).method_22915(R, G, B, WALL_A);
        buf.method_22918(m, x1, y1, z1).method_22915(R, G, B, WALL_A);
        buf.method_22918(m, x0, y1, z0).method_22915(R, G, B, WALL_A);
    }
}
