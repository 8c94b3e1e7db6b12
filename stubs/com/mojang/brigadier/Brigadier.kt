// Stand-in for Brigadier, Minecraft's command library, which no registry serves here: literal nodes
// with a requirement and a command, and a dispatcher that parses a typed command word by word.
package com.mojang.brigadier

class CommandSyntaxException : Exception("Unknown or incomplete command")

class CommandContext<S>(val source: S)

class LiteralArgumentBuilder<S>(val literal: String) {
    val children = mutableListOf<LiteralArgumentBuilder<S>>()
    var requirement: (S) -> Boolean = { true }
    var command: ((CommandContext<S>) -> Int)? = null

    fun requires(requirement: (S) -> Boolean) = apply { this.requirement = requirement }
    fun then(child: LiteralArgumentBuilder<S>) = apply { children += child }
    fun executes(command: (CommandContext<S>) -> Int) = apply { this.command = command }
}

class CommandDispatcher<S> {
    private val root = LiteralArgumentBuilder<S>("")

    fun register(command: LiteralArgumentBuilder<S>) = root.then(command)

    // A node whose requirement fails for the source is not there for it.
    fun execute(input: String, source: S): Int {
        var node = root
        for (word in input.trim().split(" ")) {
            node = node.children.find { it.literal == word && it.requirement(source) } ?: throw CommandSyntaxException()
        }
        return (node.command ?: throw CommandSyntaxException())(CommandContext(source))
    }
}
