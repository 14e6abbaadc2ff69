/*
 * Defines the records the client sends and receives over the wire, each with a TnCodec built from
 * a writer lambda and a reader lambda. The reader lambda calls the reader in constructor-argument
 * order, so its sequence of calls must match the order in which the writer emits fields. Adding,
 * removing or reordering a field means changing both lambdas together; otherwise every later field
 * is read from the wrong bytes. Every string passes the same 4096 argument on both sides.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.TnCodec;

final class EconomyRows {
    private EconomyRows() {
    }

    public record Border(String id, String name, int rgb, String dimension, int x, int z, int radius) {
        /**
         * The writer sends id, name, rgb, dimension, x, z, radius; the reader's str, str, zigInt,
         * str, zigInt, zigInt, zigInt calls follow that same order.
         */
        static final TnCodec<Border> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.id, 4096);
                    writer.str(value.name, 4096);
                    writer.zigInt(value.rgb);
                    writer.str(value.dimension, 4096);
                    writer.zigInt(value.x);
                    writer.zigInt(value.z);
                    writer.zigInt(value.radius);
                },
                reader -> new Border(reader.str(4096), reader.str(4096), reader.zigInt(), reader.str(4096),
                        reader.zigInt(), reader.zigInt(), reader.zigInt()));
    }

    public record Currency(String symbol, double rate) {
        /**
         * Two fields: symbol as a string, then rate through f64, the only floating-point field in
         * these records.
         */
        static final TnCodec<Currency> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.symbol, 4096);
                    writer.f64(value.rate);
                },
                reader -> new Currency(reader.str(4096), reader.f64()));
    }

    public record TabPlayer(String id, String name, String label, int rgb, String rank, String flags) {
        /**
         * Four strings, then rgb through zigInt, then the last two strings; the reader must put
         * zigInt fourth.
         */
        static final TnCodec<TabPlayer> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.id, 4096);
                    writer.str(value.name, 4096);
                    writer.str(value.label, 4096);
                    writer.zigInt(value.rgb);
                    writer.str(value.rank, 4096);
                    writer.str(value.flags, 4096);
                },
                reader -> new TabPlayer(reader.str(4096), reader.str(4096), reader.str(4096),
                        reader.zigInt(), reader.str(4096), reader.str(4096)));
    }

    public record Report(String at, String from, String target, String reason) {
        /**
         * Four strings in at, from, target, reason order, so a swap in either lambda shifts text
         * between fields without any decoding error.
         */
        static final TnCodec<Report> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.at, 4096);
                    writer.str(value.from, 4096);
                    writer.str(value.target, 4096);
                    writer.str(value.reason, 4096);
                },
                reader -> new Report(reader.str(4096), reader.str(4096), reader.str(4096), reader.str(4096)));
    }

    public record IncomeShare(String group, long value) {
        /**
         * The lambda parameter is named share because the record has its own component called
         * value; share.value reads that field.
         */
        static final TnCodec<IncomeShare> CODEC = TnCodec.of(
                (writer, share) -> {
                    writer.str(share.group, 4096);
                    writer.zigLong(share.value);
                },
                reader -> new IncomeShare(reader.str(4096), reader.zigLong()));
    }

    public record IncomeHead(boolean full, boolean canGov, long treasury, long periodIn, long periodOut,
                             long my, int myPermille, int activeSec, int needSec, long invLast,
                             long invCap, int qualified, String country) {
        /**
         * Thirteen fields in a mixed order: two booleans, four zigLong values, three zigInt
         * values, two zigLong values, one zigInt and the country string last. The reader repeats
         * the same order as constructor arguments.
         */
        static final TnCodec<IncomeHead> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.bool(value.full);
                    writer.bool(value.canGov);
                    writer.zigLong(value.treasury);
                    writer.zigLong(value.periodIn);
                    writer.zigLong(value.periodOut);
                    writer.zigLong(value.my);
                    writer.zigInt(value.myPermille);
                    writer.zigInt(value.activeSec);
                    writer.zigInt(value.needSec);
                    writer.zigLong(value.invLast);
                    writer.zigLong(value.invCap);
                    writer.zigInt(value.qualified);
                    writer.str(value.country, 4096);
                },
                reader -> new IncomeHead(reader.bool(), reader.bool(), reader.zigLong(), reader.zigLong(),
                        reader.zigLong(), reader.zigLong(), reader.zigInt(), reader.zigInt(), reader.zigInt(),
                        reader.zigLong(), reader.zigLong(), reader.zigInt(), reader.str(4096)));
    }

    public record Rank(String id, String name, long treasury, int members, long turnover) {
        /**
         * Order is id, name, treasury (zigLong), members (zigInt), turnover (zigLong).
         */
        static final TnCodec<Rank> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.id, 4096);
                    writer.str(value.name, 4096);
                    writer.zigLong(value.treasury);
                    writer.zigInt(value.members);
                    writer.zigLong(value.turnover);
                },
                reader -> new Rank(reader.str(4096), reader.str(4096), reader.zigLong(),
                        reader.zigInt(), reader.zigLong()));
    }

    public record Banner(String country, String hash, int width, int height,
                         String byName, int bytes, long at) {
        /**
         * Two strings, two zigInt size fields, byName, bytes through zigInt, and at through
         * zigLong last.
         */
        static final TnCodec<Banner> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.country, 4096);
                    writer.str(value.hash, 4096);
                    writer.zigInt(value.width);
                    writer.zigInt(value.height);
                    writer.str(value.byName, 4096);
                    writer.zigInt(value.bytes);
                    writer.zigLong(value.at);
                },
                reader -> new Banner(reader.str(4096), reader.str(4096), reader.zigInt(), reader.zigInt(),
                        reader.str(4096), reader.zigInt(), reader.zigLong()));
    }

    public record ModLog(String at, String moderator, String action, String target, String detail) {
        /**
         * Five strings in component order; the reader builds them positionally in the same order.
         */
        static final TnCodec<ModLog> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.at, 4096);
                    writer.str(value.moderator, 4096);
                    writer.str(value.action, 4096);
                    writer.str(value.target, 4096);
                    writer.str(value.detail, 4096);
                },
                reader -> new ModLog(reader.str(4096), reader.str(4096), reader.str(4096),
                        reader.str(4096), reader.str(4096)));
    }

    public record Check(String name, String moderator, long seconds) {
        /**
         * Two strings, then seconds through zigLong.
         */
        static final TnCodec<Check> CODEC = TnCodec.of(
                (writer, value) -> {
                    writer.str(value.name, 4096);
                    writer.str(value.moderator, 4096);
                    writer.zigLong(value.seconds);
                },
                reader -> new Check(reader.str(4096), reader.str(4096), reader.zigLong()));
    }
}
