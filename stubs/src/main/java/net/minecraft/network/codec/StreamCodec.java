// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec (not served by any registry).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
}
