// Stand-in for Fabric Loader's ModInitializer, which no registry serves here.
package net.fabricmc.api

interface ModInitializer {
    fun onInitialize()
}
