// Replaces the com.trination.tnnet library (not served by any registry), written from the project's callers.
package com.trination.tnnet.codec;

/** A writer/reader pair for one value type; the reader must call the reader in the writer's order. */
public final class TnCodec<T> {
    @FunctionalInterface
    public interface Writer<T> {
        void write(TnWriter w, T value);
    }

    @FunctionalInterface
    public interface Reader<T> {
        T read(TnReader r);
    }

    private final Writer<T> writer;
    private final Reader<T> reader;

    private TnCodec(Writer<T> writer, Reader<T> reader) {
        this.writer = writer;
        this.reader = reader;
    }

    public static <T> TnCodec<T> of(Writer<T> writer, Reader<T> reader) {
        return new TnCodec<>(writer, reader);
    }

    public void write(TnWriter w, T value) {
        writer.write(w, value);
    }

    public T read(TnReader r) {
        return reader.read(r);
    }
}
