// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (not served by any registry).
package net.minecraft.network.codec;

public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
