/*
 * Carries a dimension's map rows, which come in ten kinds, inside a custom network payload as a
 * keyed-delta frame. On send, the rows are keyed by a hash of each row's identity and turned into
 * a sender frame. ENTRY writes every row as a one-byte kind tag followed by its fields, and the
 * encoded frame is embedded as a length-capped byte blob. On receive, the blob is first parsed
 * into a throwaway receiver as a check, then applied to the receiver kept in the encode-context
 * state, and that receiver's snapshot becomes the entry list. withinBudget lets a caller estimate
 * a list's encoded size against fixed caps before sending it.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.Lists;
import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.codec.TnReader;
import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.codec.TnWriter;
import com.trination.tnnet.delta.KeyedDelta;
import com.trination.tnnet.proto.TnEncodeContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

final class MapSnapshot {
    private MapSnapshot() {}

    /**
     * Sealing Entry to these ten records makes the switches in ENTRY, withinBudget and keyed
     * exhaustive without a default branch, so adding a kind forces all three to change and needs a
     * new tag on both the write and read side of ENTRY.
     */
    public sealed interface Entry
            permits Info,
                    Territory,
                    City,
                    Mark,
                    War,
                    Siege,
                    Route,
                    Ping,
                    Order,
                    Raid {}

    /**
     * Fields carry no names on the wire, so each reader lambda must call the reader in exactly the
     * writer's field order. Strings here and in every row are capped at 4096 on both sides.
     */
    public record Info(int cell, boolean manage, String country, long treasury, double base, double step, double max, int owned)
            implements Entry { static final TnCodec<Info> CODEC = TnCodec.of((w, v) -> {
        w.zigInt(v.cell);
        w.bool(v.manage);
        w.str(v.country, 4096);
        w.zigLong(v.treasury);
        w.f64(v.base);
        w.f64(v.step);
        w.f64(v.max);
        w.zigInt(v.owned);
    }, r -> new Info(r.zigInt(), r.bool(), r.str(4096), r.zigLong(), r.f64(), r.f64(), r.f64(), r.zigInt())); }

    /**
     * cells is written and read with the same 65536-element cap, which MAX_CELLS_PER_ROW repeats
     * for the budget estimate.
     */
    public record Territory(String id, int rgb, String name, List<Long> cells) implements Entry {
        static final TnCodec<Territory> CODEC = TnCodec.of((w, v) -> {
            w.str(v.id, 4096);
            w.zigInt(v.rgb);
            w.str(v.name, 4096);
            Lists.writeVLongs(w, v.cells, 65536);
        }, r -> new Territory(
                r.str(4096), r.zigInt(), r.str(4096),
                Lists.readVLongs(r, 65536)));
    }

    public record City(String id, String name, String country, int x, int z) implements Entry {
        static final TnCodec<City> CODEC = TnCodec.of((w, v) -> {
            w.str(v.id, 4096);
            w.str(v.name, 4096);
            w.str(v.country, 4096);
            w.zigInt(v.x);
            w.zigInt(v.z);
        }, r -> new City(r.str(4096), r.str(4096), r.str(4096), r.zigInt(), r.zigInt()));
    }

    public record Mark(String id, String scope, String type, String name, int x, int z, String author, boolean mine)
            implements Entry { static final TnCodec<Mark> CODEC = TnCodec.of((w, v) -> {
        w.str(v.id, 4096);
        w.str(v.scope, 4096);
        w.str(v.type, 4096);
        w.str(v.name, 4096);
        w.zigInt(v.x);
        w.zigInt(v.z);
        w.str(v.author, 4096);
        w.bool(v.mine);
    }, r -> new Mark(r.str(4096), r.str(4096), r.str(4096), r.str(4096), r.zigInt(), r.zigInt(), r.str(4096), r.bool())); }

    /**
     * keyed builds the identity from a then b in order, so a war listed as A,B and one listed as
     * B,A are distinct rows.
     */
    public record War(String a, String b) implements Entry {
        static final TnCodec<War> CODEC = TnCodec.of((w, v) -> {
            w.str(v.a, 4096);
            w.str(v.b, 4096);
        }, r -> new War(r.str(4096), r.str(4096)));
    }

    /**
     * keyed identifies a siege by city alone, so a second siege of the same city is still kept,
     * under the next free key after the first.
     */
    public record Siege(String city, String attacker, String defender, long remaining, int percent) implements Entry {
        static final TnCodec<Siege> CODEC = TnCodec.of((w, v) -> {
            w.str(v.city, 4096);
            w.str(v.attacker, 4096);
            w.str(v.defender, 4096);
            w.zigLong(v.remaining);
            w.zigInt(v.percent);
        }, r -> new Siege(r.str(4096), r.str(4096), r.str(4096), r.zigLong(), r.zigInt()));
    }

    /**
     * points uses a 128-element cap on both sides, the same value as MAX_POINTS_PER_ROUTE.
     */
    public record Route(String id, String scope, String name, int rgb, String author, boolean mine, List<Long> points)
            implements Entry {
        static final TnCodec<Route> CODEC = TnCodec.of((w, v) -> {
            w.str(v.id, 4096);
            w.str(v.scope, 4096);
            w.str(v.name, 4096);
            w.zigInt(v.rgb);
            w.str(v.author, 4096);
            w.bool(v.mine);
            Lists.writeVLongs(w, v.points, 128);
        }, r -> new Route(
                r.str(4096), r.str(4096), r.str(4096), r.zigInt(), r.str(4096),
                r.bool(), Lists.readVLongs(r, 128)));
    }

    public record Ping(String id, int x, int z, String name, long remaining) implements Entry {
        static final TnCodec<Ping> CODEC = TnCodec.of((w, v) -> {
            w.str(v.id, 4096);
            w.zigInt(v.x);
            w.zigInt(v.z);
            w.str(v.name, 4096);
            w.zigLong(v.remaining);
        }, r -> new Ping(r.str(4096), r.zigInt(), r.zigInt(), r.str(4096), r.zigLong()));
    }

    public record Order(
            String id, String type, int x, int z, int radius, String text, long until,
            String author, int acks, boolean mine, boolean acked)
            implements Entry { static final TnCodec<Order> CODEC = TnCodec.of((w, v) -> {
        w.str(v.id, 4096);
        w.str(v.type, 4096);
        w.zigInt(v.x);
        w.zigInt(v.z);
        w.zigInt(v.radius);
        w.str(v.text, 4096);
        w.zigLong(v.until);
        w.str(v.author, 4096);
        w.zigInt(v.acks);
        w.bool(v.mine);
        w.bool(v.acked);
    }, r -> new Order(
            r.str(4096), r.str(4096), r.zigInt(), r.zigInt(), r.zigInt(), r.str(4096),
            r.zigLong(), r.str(4096), r.zigInt(), r.bool(), r.bool())); }

    public record Raid(String id, String defender, String attacker, int x, int z, long remaining, int percent)
            implements Entry { static final TnCodec<Raid> CODEC = TnCodec.of((w, v) -> {
        w.str(v.id, 4096);
        w.str(v.defender, 4096);
        w.str(v.attacker, 4096);
        w.zigInt(v.x);
        w.zigInt(v.z);
        w.zigLong(v.remaining);
        w.zigInt(v.percent);
    }, r -> new Raid(r.str(4096), r.str(4096), r.str(4096), r.zigInt(), r.zigInt(), r.zigLong(), r.zigInt())); }

    /**
     * The tag numbers 0 to 9 are the wire format shared by the writer and reader switches below.
     * Renumbering one side, or only this peer, makes the other decode rows as the wrong kind.
     */
    static final TnCodec<Entry> ENTRY = TnCodec.of((w, value) -> {
        switch (value) {
            case Info v -> {
                w.u8(0);
                Info.CODEC.write(w, v);
            }
            case Territory v -> {
                w.u8(1);
                Territory.CODEC.write(w, v);
            }
            case City v -> {
                w.u8(2);
                City.CODEC.write(w, v);
            }
            case Mark v -> {
                w.u8(3);
                Mark.CODEC.write(w, v);
            }
            case War v -> {
                w.u8(4);
                War.CODEC.write(w, v);
            }
            case Siege v -> {
                w.u8(5);
                Siege.CODEC.write(w, v);
            }
            case Route v -> {
                w.u8(6);
                Route.CODEC.write(w, v);
            }
            case Ping v -> {
                w.u8(7);
                Ping.CODEC.write(w, v);
            }
            case Order v -> {
                w.u8(8);
                Order.CODEC.write(w, v);
            }
            case Raid v -> {
                w.u8(9);
                Raid.CODEC.write(w, v);
            }
        }
    }, r -> switch (r.u8()) {
        case 0 -> Info.CODEC.read(r);
        case 1 -> Territory.CODEC.read(r);
        case 2 -> City.CODEC.read(r);
        case 3 -> Mark.CODEC.read(r);
        case 4 -> War.CODEC.read(r);
        case 5 -> Siege.CODEC.read(r);
        case 6 -> Route.CODEC.read(r);
        case 7 -> Ping.CODEC.read(r);
        case 8 -> Order.CODEC.read(r);
        case 9 -> Raid.CODEC.read(r);
        // An unknown tag aborts the whole read. In read() this surfaces during the check pass,
        // before any shared receiver state is used.
        default -> throw new TnReject("unknown map row");
    });

    /**
     * These limits only feed withinBudget. The codecs repeat the same values as literals, so a
     * change here must be mirrored there.
     */
    private static final int MAX_VALUE_BYTES = 4096;
    private static final int MAX_CELLS_PER_ROW = 65536;
    private static final int MAX_POINTS_PER_ROUTE = 128;
    /**
     * The 800,000 total stays below the 1,000,000-byte blob cap used by the encoder and by read,
     * leaving room for frame overhead.
     */
    private static final long MAX_TOTAL_BYTES = 800_000L;

    /**
     * Charges 5 plus three per character, capped at the string limit. A 10-character string costs
     * 5 + 30 = 35, a 2000-character one costs 5 + 4096 = 4101, and null costs 5.
     */
    private static long stringCost(String s) {
        return 5L + Math.min((long) MAX_VALUE_BYTES, s == null ? 0L : 3L * s.length());
    }

    /**
     * Sums a per-row estimate whose constants follow each codec's fields in order: 5 for an int,
     * 10 for a long, 8 for a double, 1 for a boolean and stringCost for a string. Each row also
     * carries a common 11 of overhead.
     */
    static boolean withinBudget(List<Entry> entries) {
        // 16384 is the same row cap passed to the delta sender and receiver, so a longer list is
        // refused before any sizing.
        if (entries.size() > 16384) return false;
        long total = 0;
        for (Entry entry : entries) {
            total += switch (entry) {
                // Info starts at 17 rather than the common 11 because its leading cell int and
                // manage boolean (5 + 1) are folded in.
                case Info v -> 17L + stringCost(v.country) + 10 + 8 + 8 + 8 + 5;
                // A list over its cap is charged 1,000,000, which alone exceeds MAX_TOTAL_BYTES,
                // so that row always fails the budget.
                case Territory v ->
                        11L + stringCost(v.id) + 5 + stringCost(v.name) + (v.cells.size() > MAX_CELLS_PER_ROW ? 1_000_000L : (5L + 10L * v.cells.size()));
                case City v -> 11L + stringCost(v.id) + stringCost(v.name) + stringCost(v.country) + 5 + 5;
                case Mark v ->
                        11L + stringCost(v.id) + stringCost(v.scope) + stringCost(v.type) + stringCost(v.name) + 5 + 5 + stringCost(v.author) + 1;
                case War v -> 11L + stringCost(v.a) + stringCost(v.b);
                case Siege v -> 11L + stringCost(v.city) + stringCost(v.attacker) + stringCost(v.defender) + 10 + 5;
                case Route v ->
                        11L + stringCost(v.id) + stringCost(v.scope) + stringCost(v.name) + 5 + stringCost(v.author) + 1 + (v.points.size() > MAX_POINTS_PER_ROUTE ? 1_000_000L : (5L + 10L * v.points.size()));
                case Ping v -> 11L + stringCost(v.id) + 5 + 5 + stringCost(v.name) + 10;
                case Order v ->
                        11L + stringCost(v.id) + stringCost(v.type) + 5 + 5 + 5 + stringCost(v.text) + 10 + stringCost(v.author) + 5 + 1 + 1;
                case Raid v -> 11L + stringCost(v.id) + stringCost(v.defender) + stringCost(v.attacker) + 5 + 5 + 10 + 5;
            };
            // Checked after every row, so a huge list stops at the first row that pushes the
            // running total past 800,000.
            if (total > MAX_TOTAL_BYTES) return false;
        }
        return true;
    }

    /**
     * Gives every row a long key for the delta sender. The key is derived from a string identity
     * of kind plus id, so an unchanged row keeps its key between snapshots. The LinkedHashMap
     * keeps the input order.
     */
    static Map<Long, Entry> keyed(List<Entry> entries) {
        Map<Long, Entry> out = new LinkedHashMap<>();
        for (Entry entry : entries) {
            String id = switch (entry) {
                // Every Info row shares the identity "info", so several Info rows get consecutive
                // probed keys.
                case Info ignored -> "info";
                case Territory v -> "territory:" + v.id;
                case City v -> "city:" + v.id;
                case Mark v -> "mark:" + v.id;
                case War v -> "war:" + v.a + ":" + v.b;
                case Siege v -> "siege:" + v.city;
                case Route v -> "route:" + v.id;
                case Ping v -> "ping:" + v.id;
                case Order v -> "order:" + v.id;
                case Raid v -> "raid:" + v.id;
            };
            // FNV-1a over the row identity; collisions shift to the next free key
            long key = 0xcbf29ce484222325L;
            for (int i = 0; i < id.length(); i++) key = (key ^ id.charAt(i)) * 0x100000001b3L;
            while (out.containsKey(key)) key++;
            out.put(key, entry);
        }
        return out;
    }

    /**
     * Used whenever the context lookup in read yields null, so every such read shares and advances
     * this one receiver.
     */
    private static final KeyedDelta.Receiver<Entry> FALLBACK =
            new KeyedDelta.Receiver<>();

    /**
     * Returns the receiver's current snapshot after applying one frame, or null when the receiver
     * produces none.
     */
    private static List<Entry> read(TnReader r) {
        byte[] frame = r.bytes(1_000_000);
        // end() on the outer reader fails the read if anything trails the blob in the payload.
        r.end();
        ByteBuf check = Unpooled.wrappedBuffer(frame);
        try {
            TnReader reader = new TnReader(check);
            // Decodes the frame into a fresh receiver that is then discarded, so a malformed row
            // or an unread tail throws here before the kept receiver sees the frame.
            new KeyedDelta.Receiver<Entry>().read(reader, ENTRY, 16384);
            reader.end();
        } finally {
            check.release();
        }
        // The kept receiver lives under this name in the encode-context state and is created on
        // first use. Later frames are applied on top of it.
        KeyedDelta.Receiver<Entry> state = TnEncodeContext.state("map_snapshot_recv", KeyedDelta.Receiver<Entry>::new);
        if (state == null) state = FALLBACK;

        ByteBuf buf = Unpooled.wrappedBuffer(frame);
        try {
            // The frame bytes are wrapped a second time because the check pass consumed its own
            // buffer. Copying the values gives the caller an immutable list that later frames
            // cannot alter.
            Map<Long, Entry> snap = state.read(new TnReader(buf), ENTRY, 16384);
            return snap == null ? null : List.copyOf(snap.values());
        } finally {
            buf.release();
        }
    }

    /**
     * frame is only set by a sender that has already built a delta frame. When it is null the
     * encoder builds a full frame from entries, and decoded payloads always have frame null.
     */
    public record Data(String dimension, List<Entry> entries, KeyedDelta.Frame<Entry> frame) implements CustomPacketPayload {
        public static final Type<Data> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("serveconomy", "tmap_snapshot"));
        /**
         * Shared instance the decoder returns in place of a payload when the receiver yields no
         * snapshot.
         */
        static final Data SKIP = new Data("", List.of(), null);
        /**
         * The channel caps the whole payload at 1 << 20 = 1,048,576 bytes and is given a default
         * payload plus a sample holding one row of each of the ten kinds.
         */
        public static final TnChannel<Data> CH = TnCodecs.channel("serveconomy:tmap_snapshot", 1 << 20, TnCodec.of(
                (w, v) -> {
                    w.str(v.dimension, 256);
                    ByteBuf tmp = Unpooled.buffer();
                    try {
                        // Without a supplied frame, a new single-use Sender produces the frame
                        // from the keyed map of entries.
                        KeyedDelta.Frame<Entry> frame = v.frame != null
                                ? v.frame
                                : new KeyedDelta.Sender<Entry>(1, 0L).next(keyed(v.entries), false);
                        frame.write(new TnWriter(tmp), ENTRY, 16384);
                        // Rejected here because the reader's bytes(1_000_000) would refuse a
                        // larger blob anyway. The frame is encoded into tmp first so its size is
                        // known before anything goes into w.
                        if (tmp.readableBytes() > 1_000_000) throw new TnReject("map snapshot too large");
                        byte[] bytes = new byte[tmp.readableBytes()];
                        tmp.readBytes(bytes);
                        w.bytes(bytes, 1_000_000);
                    } finally {
                        tmp.release();
                    }
                },
                r -> {
                    String dimension = r.str(256);
                    List<Entry> entries = read(r);
                    // A payload decoded normally keeps the sender's dimension and the receiver's
                    // full snapshot, not just the rows changed by this frame.
                    return entries == null ? SKIP : new Data(dimension, entries, null);
                }
        ), new Data("", List.of(), null))
                .sample(new Data("minecraft:overworld", List.of(
                        new Info(1, true, "Info|text", 5L, 2.0, 2.0, 2.0, 1),
                        new Territory("Territory|text", 1, "Territory|text", List.of(0L, -1L)),
                        new City("City|text", "City|text", "City|text", 1, 1),
                        new Mark("Mark|text", "Mark|text", "Mark|text", "Mark|text", 1, 1, "Mark|text", true),
                        new War("War|text", "War|text"),
                        new Siege("Siege|text", "Siege|text", "Siege|text", 5L, 1),
                        new Route("Route|text", "Route|text", "Route|text", 1, "Route|text", true, List.of(0L, -1L)),
                        new Ping("Ping|text", 1, 1, "Ping|text", 5L),
                        new Order("Order|text", "Order|text", 1, 1, 1, "Order|text", 5L, "Order|text", 1, true, true),
                        new Raid("Raid|text", "Raid|text", "Raid|text", 1, 1, 5L, 1)
                ), null));
        /**
         * Adapts the channel to the StreamCodec form Minecraft's custom payload registration
         * takes.
         */
        public static final StreamCodec<ByteBuf, Data> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
