// Stand-in for the host: net.fabricmc.loader.api.FabricLoader
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonParser;

/**
 * The loaded mods are the ones this stand-in provides plus every mod whose fabric.mod.json is on
 * the class path; the game folder is the working directory.
 */
public final class FabricLoader {
    /**
     * Ids listed here count as loaded even with no matching fabric.mod.json on the class path,
     * unlike Fabric Loader.
     */
    private static final Set<String> PROVIDED = Set.of("java", "minecraft", "fabricloader", "fabric-api",
            "cobblemon", "mcef", "fabric-permissions-api-v0", "cobbledollars");
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new LinkedHashSet<>(PROVIDED);

    private FabricLoader() {
        try {
            Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                try (Reader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject().get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        // The container for every loaded id searches the whole class path, not only that mod's own
        // files as in Fabric Loader.
        return mods.contains(id) ? Optional.of(FabricLoader::findOnClassPath) : Optional.empty();
    }

    /** A resource of the class path as a Path: a plain file, or an entry of a jar through its zip file system. */
    private static Optional<Path> findOnClassPath(String file) {
        String name = file.startsWith("/") ? file.substring(1) : file;
        URL url = FabricLoader.class.getClassLoader().getResource(name);
        if (url == null) {
            url = FabricLoader.class.getClassLoader().getResource(name + "/");
        }
        if (url == null) {
            return Optional.empty();
        }
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    // already open: Path.of below finds it
                }
            }
            return Optional.of(Path.of(uri));
        } catch (URISyntaxException | IOException e) {
            return Optional.empty();
        }
    }
}
