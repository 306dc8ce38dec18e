package com.synolin.client.nui;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts the bundled synolin web UI from the mod to disk so MCEF (which loads
 * URLs, not classpath resources) can serve it via {@code file://}. The target is
 * {@code <gameDir>/synolin/ui-cache}, which is wiped and re-filled on the first
 * extraction.
 */
@Environment(EnvType.CLIENT)
final class UiAssets {
    private static final Logger LOG = LoggerFactory.getLogger("SynoLin/Nui");
    /**
     * Set only after a complete copy. It stays null after a failure, so the next call retries.
     */
    private static Path baseDir;

    private UiAssets() {}

    /**
     * Ensures the UI assets are on disk and returns the cache directory, or {@code null}
     * if extraction failed. Once extracted, subsequent calls return the cached path.
     */
    static synchronized Path ensureExtracted() {
        // Cached after the first success, so the cache directory is wiped at most once per run.
        if (baseDir != null) {
            return baseDir;
        }

        try {
            ModContainer mod = FabricLoader.getInstance()
                    .getModContainer("synolin")
                    .orElseThrow(() -> new IllegalStateException("synolin mod container not found"));
            // Either missing lookup throws into the catch below, which logs the error and returns
            // null.
            Path src = mod.findPath("assets/synolin/ui")
                    .orElseThrow(() -> new IllegalStateException("assets/synolin/ui missing from mod"));

            Path dest = FabricLoader.getInstance().getGameDir().resolve("synolin").resolve("ui-cache");
            // Old files are removed first. Files that cannot be deleted are only logged, and
            // REPLACE_EXISTING then overwrites them.
            deleteRecursively(dest);
            Files.createDirectories(dest);

            copyTree(src, dest);

            baseDir = dest;
            LOG.info("[Nui] UI assets extracted to {}", dest);
        } catch (Exception e) {
            LOG.error("[Nui] UI asset extraction failed", e);
            return null;
        }
        return baseDir;
    }

    /** Returns the file URL of {@code relIndex} under {@code base}, with {@code #menuId=<menuId>} appended. */
    static String pageUrl(Path base, String relIndex, String menuId) {
        // Example: relIndex "shop/index.html" with menuId "shop" gives a file URI ending in
        // ui-cache/shop/index.html#menuId=shop.
        String uri = base.resolve(relIndex).toUri().toString();
        // menuId is appended without encoding.
        return uri + "#menuId=" + menuId;
    }

    // Copies every entry under {@code from} into {@code to}, preserving relative structure.
    private static void copyTree(Path from, Path to) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(from)) {
            for (Path child : ds) {
                String name = child.getFileName().toString();
                // Strip a trailing slash from directory names.
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                Path target = to.resolve(name);
                // Directories are created and recursed into. Anything else is copied, replacing a
                // file of the same name.
                if (Files.isDirectory(child)) {
                    Files.createDirectories(target);
                    copyTree(child, target);
                } else {
                    Files.copy(child, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteRecursively(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order deletes children before their parents, so each directory is empty by
            // the time it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.delete(p);
                } catch (IOException e) {
                    LOG.warn("[Nui] could not delete stale cache file {} ({})", p, e.toString());
                }
            });
        }
    }
}
