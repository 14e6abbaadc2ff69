// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher (not served by any registry).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * A tree of literal commands. execute splits the line on spaces and walks the literals from the
 * root; the command of the node reached runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Runs a line such as "tnhud compact" (no leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        String trimmed = input.trim();
        if (trimmed.isEmpty()) throw new CommandSyntaxException("Unknown command");
        for (String word : trimmed.split(" +")) {
            CommandNode<S> next = node.getChild(word);
            if (next == null) {
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
