// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (not served by any registry).
package net.minecraft.network.codec;

public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
