// Stand-in for Fabric API's Event, which no registry serves here: it keeps the registered listeners,
// which the stand-in server calls.
package net.fabricmc.fabric.api.event

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners += listener
    }
}
