// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.RootCommandNode (not served by any registry).
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }
}
