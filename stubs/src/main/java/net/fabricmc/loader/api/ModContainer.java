// Stand-in for the host: net.fabricmc.loader.api.ModContainer
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    /** The file or folder at this path inside the mod, if it has one. */
    Optional<Path> findPath(String file);
}
