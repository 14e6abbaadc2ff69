// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (not served by any registry).
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
