// Stand-in for Mojang's brigadier com.mojang.brigadier.context.CommandContext (not served by any registry).
package com.mojang.brigadier.context;

public class CommandContext<S> {
    public CommandContext(S source, String input) {
    }
}
