// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.CommandNode (not served by any registry).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child with the same name is merged: its command (if any) and its children are taken over. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> have = children.get(node.getName());
        if (have == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) have.command = node.getCommand();
        for (CommandNode<S> child : node.getChildren()) have.addChild(child);
    }
}
