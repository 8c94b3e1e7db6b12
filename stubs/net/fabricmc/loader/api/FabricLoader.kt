// Stand-in for Fabric Loader, which no registry serves here: only the config folder, config/ under
// the server's working folder.
package net.fabricmc.loader.api

import java.nio.file.Path

class FabricLoader {
    val configDir: Path = Path.of("config")

    companion object {
        fun getInstance() = FabricLoader()
    }
}
