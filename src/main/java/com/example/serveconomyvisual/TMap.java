/*
 * Keeps the client-side copy of a territory map and its live overlays, and decodes the server's
 * messages into it. Text payloads arrive through onOut, which picks a branch by prefix: live
 * updates, other screens, roles, deeds, result messages, or a full map rebuild. Structured
 * snapshots arrive through onSnapshot. Both rebuild fresh collections, swap them into the static
 * fields, call reindex for cell lookups, and increment version so readers can detect a change.
 * ensureDimension runs every client tick and before each update; it wipes the state when the
 * level's dimension changes, and updates for any other dimension are dropped.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.Rows;
import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.delta.LineDelta;
import com.trination.tnnet.delta.RowStream;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class TMap {
    private TMap() {}

    /**
     * Carries server text for onOut. Decoding goes through RowStream.read, which uses the shared
     * STATE_RCV receiver and is handed requestResync as a callback.
     */
    record TOut(String data) implements CustomPacketPayload {
        static final Type<TOut> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("serveconomy", "tmap_out"));
        /**
         * The same limits are passed to both the writer and the reader, so both sides of the
         * channel enforce identical bounds.
         */
        static final Rows.Limits LIM = new Rows.Limits(16_384, 128, 262_144);

        static final TnChannel<TOut> CH = TnCodecs.channel("serveconomy:tmap_out", 1_000_000,
                TnCodec.of((w, p) -> RowStream.writePlainText(w, p.data, LIM),
                        r -> {
                            // A null result becomes "!". onOut sends that to onLive with an empty
                            // body, which matches no row and changes nothing.
                            List<String> d = RowStream.read(r, STATE_RCV, LIM, TMap::requestResync);
                            return new TOut(d == null ? "!" : Rows.join(d));
                        }),
                new TOut(""));
        static final StreamCodec<ByteBuf, TOut> CODEC = CH.stream();

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Raw tile bytes capped at 1_048_576 on both write and read. On the client they go straight to
     * TMapScreen.onTiles.
     */
    record TileOut(byte[] data) implements CustomPacketPayload {
        public static final Type<TileOut> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("serveconomy", "tmap_tiles"));
        public static final TnChannel<TileOut> CH = TnCodecs.channel("serveconomy:tmap_tiles",
                1_048_580,
                TnCodec.of((w, p) -> w.bytes(p.data, 1_048_576), r -> new TileOut(r.bytes(1_048_576))),
                new TileOut(new byte[0]));
        public static final StreamCodec<ByteBuf, TileOut> CODEC = CH.stream();

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * The client-to-server request built by send. op is capped at 32 characters and args is
     * bounded by LIM.
     */
    record TIn(String op, String args) implements CustomPacketPayload {
        static final Type<TIn> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("serveconomy", "tmap_in"));
        static final Rows.Limits LIM = new Rows.Limits(64, 64, 16_384);
        static final TnChannel<TIn> CH = TnCodecs.channel("serveconomy:tmap_in", 32_000,
                TnCodec.of((w, p) -> { w.str(p.op, 32); Rows.writeText(w, p.args, LIM); },
                        r -> new TIn(r.str(32), Rows.readText(r, LIM))),
                new TIn("", ""));
        static final StreamCodec<ByteBuf, TIn> CODEC = CH.stream();

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Every client handler is wrapped in TnGuard.client with its own channel and posts its work
     * through ctx.enqueueWork. As a result the static state below is only changed by that queued
     * work, never inside the packet callback itself.
     */
    static void register(PayloadRegistrar r) {
        r.playToClient(MapSnapshot.Data.TYPE, MapSnapshot.Data.CODEC,
                TnGuard.client(MapSnapshot.Data.CH, (p, ctx) -> {
                    // The SKIP sentinel is dropped before any work is queued.
                    if (p == MapSnapshot.Data.SKIP) return;
                    ctx.enqueueWork(() -> onSnapshot(p));
                }));
        r.playToClient(TOut.TYPE, TOut.CODEC,
                TnGuard.client(TOut.CH, (p, ctx) -> {
                    ctx.enqueueWork(() -> onOut(p.data()));
                }));
        // This registration is what lets send dispatch TIn. The handler given here ignores
        // whatever it receives.
        r.playToServer(TIn.TYPE, TIn.CODEC,
                (p, ctx) -> {});
        r.playToClient(TileOut.TYPE, TileOut.CODEC,
                TnGuard.client(TileOut.CH, (p, ctx) -> {
                    ctx.enqueueWork(() -> TMapScreen.onTiles(p.data()));
                }));
    }

    static long cellCost, cityCost, treasury;
    static double cBase = 0, cStep = 0, cMax = 0;
    static int owned;
    /**
     * Price of buying n more cells. When cBase <= 0 the price is flat: n * cellCost. Otherwise
     * each cell i costs min(cMax, cBase + cStep*(owned+i)), and the sum is scaled by 100 and
     * rounded. Example: cBase 1.5, cStep 0.25, cMax 2, owned 1, n 3 gives 1.75 + 2 + 2 = 5.75, so
     * the result is 575. Any n > 0 returns at least 1, and n = 0 returns 0.
     */
    static long cellsCost(int n) {
        if (cBase <= 0) return n * cellCost;
        double sum = 0;
        for (int i = 0; i < n; i++) sum += Math.min(cMax, cBase + cStep * (owned + i));
        return Math.max(n > 0 ? 1 : 0, Math.round(sum * 100.0));
    }
    static int cell = 32;
    static boolean manage;
    static String myCountry = "";
    static String dimension = "";
    static List<Terr> terr = new ArrayList<>();
    /**
     * Maps a packed cell key to its territory. It is rebuilt only by reindex and is always
     * replaced as a whole map.
     */
    static Map<Long, Terr> index = new HashMap<>();
    static long rev;
    static List<City> cities = new ArrayList<>();
    static List<Mark> marks = new ArrayList<>();
    /**
     * Incremented after every state swap or wipe, so readers can compare it with a stored value to
     * see whether anything changed.
     */
    static int version;
    static String lastMsg = "";
    static boolean lastOk;
    static long lastMsgAt;
    record Order(String id, String type, int x, int z, int r, String text,
                 long until, String author, int acks, boolean mine, boolean acked) {}
    static List<Order> orders = new ArrayList<>();
    /**
     * Holds "a|b" pair strings exactly as received. atWar only looks up the lexicographically
     * smaller name first, so a pair matches only when it was stored in that order.
     */
    static Set<String> wars = new HashSet<>();
    record Siege(String city, String att, String def, long endsAt, int pct) {}
    static List<Siege> sieges = new ArrayList<>();
    record Raid(String def, String att, int x, int z, long endsAt, int pct) {}
    static List<Raid> raids = new ArrayList<>();
    record Route(String id, String scope, String name, int rgb, String author, boolean mine, List<int[]> pts) {}
    static List<Route> routes = new ArrayList<>();
    record Ping(String id, int x, int z, String name, long until) {}
    static List<Ping> pings = new ArrayList<>();
    /**
     * Raw split "D" rows, keeping only those with at least five fields. deedsAt records when they
     * were replaced.
     */
    static List<String[]> deeds = new ArrayList<>();
    static long deedsAt;
    record Role(String id, String name, long salary, int days, String color, String kind, java.util.Set<String> rights) {}
    static List<Role> roles = new ArrayList<>();
    static List<String[]> rightsList = new ArrayList<>();
    static boolean rolesMgr;
    static boolean rolesLoaded;
    /**
     * Applies a partial live update. Raid and siege lists are replaced only if at least one RD or
     * S row is present, and a "none" row yields an empty list. Example: body "RD|none" empties
     * raids and leaves sieges alone. A G row upserts a single ping by id.
     */
    private static void onLive(String body) {
        List<Raid> nr = null; List<Siege> ns = null;
        for (String ln : body.split("\n")) try {
            String[] f = ln.split("\\|", -1);
            if (f[0].equals("RD")) { if (nr == null) nr = new ArrayList<>();
                if (!f[1].equals("none")) nr.add(parseRaid(f)); }
            else if (f[0].equals("S")) { if (ns == null) ns = new ArrayList<>();
                if (!f[1].equals("none")) ns.add(parseSiege(f)); }
            else if (f[0].equals("G")) { Ping p = parsePing(f);
                // Builds a new list and assigns it, rather than editing pings in place, so any
                // code holding the old list keeps a stable view.
                List<Ping> l = new ArrayList<>(pings); l.removeIf(x -> x.id().equals(p.id())); l.add(p); pings = l; }
        } catch (RuntimeException ignored) {}
        if (ns != null) sieges = ns; if (nr != null) raids = nr;
    }
    /**
     * "L|hdr|1" sets rolesMgr. Every other L row except "L|none" becomes a Role whose rights are
     * split on commas, with an empty field giving an empty set. P rows become two-element pairs.
     */
    private static void onRoles(String body) {
        List<Role> rr = new ArrayList<>(); List<String[]> pp = new ArrayList<>();
        for (String ln : body.split("\n")) try {
            String[] f = ln.split("\\|", -1);
            if (f[0].equals("L") && f[1].equals("hdr")) rolesMgr = f[2].equals("1");
            else if (f[0].equals("L") && !f[1].equals("none"))
                rr.add(new Role(f[1], f[2], Long.parseLong(f[3]), Integer.parseInt(f[4]), f[5], f[6],
                        f[7].isEmpty() ? new java.util.HashSet<>() : new java.util.HashSet<>(java.util.Arrays.asList(f[7].split(",")))));
            else if (f[0].equals("P")) pp.add(new String[]{f[1], f[2]});
        } catch (RuntimeException ignored) {}
        // The role and rights lists are replaced even when every row failed to parse, and
        // rolesLoaded then stays true.
        roles = rr; rightsList = pp; rolesLoaded = true; version++;
    }

    /**
     * The prefix checks run in this order, and each branch returns. Only text that matches none of
     * them reaches the full map rebuild below.
     */
    static void onOut(String data) {
        if (data.startsWith("!")) { onLive(data.substring(1)); return; }
        if (data.startsWith("ST|") || data.startsWith("SE|") || data.startsWith("RS|")) { WarScreen.onData(data); return; }
        if (data.startsWith("SU|")) { SupplyScreen.onData(data); return; }
        if (data.startsWith("L|")) { onRoles(data); return; }
        if (data.startsWith("D|")) {
            List<String[]> nd = new ArrayList<>();
            for (String ln : data.split("\n")) { String[] f = ln.split("\\|", -1);
                if (f.length >= 5 && f[0].equals("D")) nd.add(f); }
            deeds = nd; deedsAt = System.currentTimeMillis(); return;
        }
        // Splitting with a limit of 3 keeps any '|' inside the message. Example: "R|1|Bought|3"
        // gives lastOk true and lastMsg "Bought|3".
        if (data.startsWith("R|")) {
            String[] rf = data.split("\\|", 3);
            if (rf.length == 3) { lastOk = rf[1].equals("1"); lastMsg = rf[2]; lastMsgAt = System.currentTimeMillis(); }
            return;
        }
        // The current dimension must be refreshed first, or a stale value would decide whether
        // this rebuild is accepted.
        ensureDimension();
        String fdim = "minecraft:overworld";
        // The dimension comes from a leading DM header and defaults to the overworld when the
        // header is absent. Example: "DM|minecraft:the_nether\nI|..." gives
        // "minecraft:the_nether".
        if (data.startsWith("DM|")) { int e = data.indexOf('\n'); fdim = data.substring(3, e < 0 ? data.length() : e); }
        if (!fdim.equals(dimension)) return;
        List<Terr> nt = new ArrayList<>();
        List<City> nc = new ArrayList<>();
        List<Mark> nm = new ArrayList<>();
        java.util.Set<String> nwar = new java.util.HashSet<>();
        List<Raid> nrd = new ArrayList<>(); List<Siege> nse = new ArrayList<>();
        List<Route> nrt = new ArrayList<>(); List<Ping> npg = new ArrayList<>();
        List<Order> nord = new ArrayList<>();
        // Each line is parsed on its own. An exception drops only that line, and unknown tags,
        // including the DM header, fall to the default branch.
        for (String line : data.split("\n")) {
            try {
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "I" -> { cellCost = Long.parseLong(f[1]); cityCost = Long.parseLong(f[2]);
                        cell = Integer.parseInt(f[3]); manage = f[4].equals("1");
                        myCountry = f[5]; treasury = Long.parseLong(f[6]);
                        // The curve fields are read only when the row has more than ten fields.
                        // Otherwise cBase is set to 0, which selects the flat price in cellsCost.
                        if (f.length > 10) { cBase = Double.parseDouble(f[7]); cStep = Double.parseDouble(f[8]);
                            cMax = Double.parseDouble(f[9]); owned = Integer.parseInt(f[10]); }
                        else { cBase = 0; } }
                    case "W" -> nwar.add(f[1] + "|" + f[2]);
                    // Points arrive as "x:z;x:z", and blank pieces are ignored. The colour is hex,
                    // so "ff0000" becomes 16711680.
                    case "Q" -> { List<int[]> pts = new ArrayList<>();
                        for (String q : f[7].split(";")) if (!q.isBlank()) { String[] xy = q.split(":");
                            pts.add(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])}); }
                        nrt.add(new Route(f[1], f[2], f[3], Integer.parseInt(f[4], 16), f[5],
                            f[6].equals("1"), pts)); }
                    case "S" -> nse.add(parseSiege(f));
                    case "RD" -> nrd.add(parseRaid(f));
                    case "G" -> npg.add(parsePing(f));
                    case "O" -> nord.add(new Order(f[1], f[2], Integer.parseInt(f[3]),
                        Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6],
                        Long.parseLong(f[7]), f[8], Integer.parseInt(f[9]),
                        f[10].equals("1"), f[11].equals("1")));
                    // Cells arrive as "x:z;..." and are packed with key. An empty field gives a
                    // territory with no cells.
                    case "T" -> { java.util.Set<Long> cells = new HashSet<>();
                        if (!f[4].isEmpty()) for (String c : f[4].split(";")) {
                            String[] xy = c.split(":"); cells.add(key(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]))); }
                        nt.add(new Terr(f[1], Integer.parseInt(f[2]), f[3], cells)); }
                    case "C" -> nc.add(new City(f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5])));
                    case "M" -> nm.add(new Mark(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]),
                        Integer.parseInt(f[6]), f[7], f[8].equals("1")));
                    default -> {}
                }
            } catch (RuntimeException ignored) {}
        }
        // All collections are swapped only after the loop, so a reader never sees a half-built
        // map. reindex must follow the terr assignment.
        wars = nwar;
        sieges = nse; raids = nrd; routes = nrt; pings = npg; orders = nord;
        terr = nt; cities = nc; reindex(); marks = nm; version++;
    }

    /**
     * Rebuilds the same state from typed snapshot entries. Info carries no flat prices, so
     * cellCost and cityCost keep the values of the last text snapshot.
     */
    static void onSnapshot(MapSnapshot.Data p) {
        ensureDimension();
        if (!dimension.equals(p.dimension())) return;
        List<Terr> nt = new ArrayList<>();
        List<City> nc = new ArrayList<>();
        List<Mark> nm = new ArrayList<>();
        java.util.Set<String> nwar = new java.util.HashSet<>();
        List<Siege> nse = new ArrayList<>();
        List<Raid> nrd = new ArrayList<>();
        List<Route> nrt = new ArrayList<>();
        List<Ping> npg = new ArrayList<>();
        List<Order> nord = new ArrayList<>();
        // One timestamp serves every entry. Remaining seconds are clamped to 0..86400 and turned
        // into absolute milliseconds. Example: 90 gives now+90000, -5 gives now, and 100000 gives
        // now+86400000.
        long now = System.currentTimeMillis();
        for (MapSnapshot.Entry e : p.entries())
            switch (e) {
                case MapSnapshot.Info v -> {
                    cell = v.cell();
                    manage = v.manage();
                    myCountry = v.country();
                    treasury = v.treasury();
                    cBase = v.base();
                    cStep = v.step();
                    cMax = v.max();
                    owned = v.owned();
                }
                case MapSnapshot.Territory v -> nt.add(
                        new Terr(v.id(), v.rgb(), v.name(), new HashSet<>(v.cells())));
                case MapSnapshot.City v -> nc.add(
                        new City(v.id(), v.name(), v.country(), v.x(), v.z()));
                case MapSnapshot.Mark v -> nm.add(new Mark(v.id(), v.scope(), v.type(),
                        v.name(), v.x(), v.z(), v.author(), v.mine()));
                case MapSnapshot.War v -> nwar.add(v.a() + "|" + v.b());
                case MapSnapshot.Siege v -> nse.add(new Siege(v.city(), v.attacker(), v.defender(),
                        now + Math.max(0L, Math.min(86400L, v.remaining())) * 1000L, v.percent()));
                case MapSnapshot.Raid v -> nrd.add(new Raid(v.defender(), v.attacker(),
                        v.x(), v.z(), now + Math.max(0L, Math.min(86400L, v.remaining())) * 1000L,
                        v.percent()));
                case MapSnapshot.Ping v -> npg.add(new Ping(v.id(), v.x(), v.z(), v.name(),
                        now + Math.max(0L, Math.min(86400L, v.remaining())) * 1000L));
                case MapSnapshot.Order v -> nord.add(new Order(v.id(), v.type(), v.x(), v.z(),
                        v.radius(), v.text(), v.until(), v.author(), v.acks(), v.mine(), v.acked()));
                case MapSnapshot.Route v -> {
                    List<int[]> pts = new ArrayList<>();
                    // Route points arrive as packed keys and are unpacked with kx and kz.
                    for (Long w : v.points()) pts.add(new int[]{ kx(w), kz(w) });
                    nrt.add(new Route(v.id(), v.scope(), v.name(), v.rgb(), v.author(),
                            v.mine(), pts));
                }
            }
        wars = nwar; sieges = nse; raids = nrd;
        routes = nrt; pings = npg; orders = nord;
        terr = nt; cities = nc; marks = nm;
        reindex();
        version++;
    }

    /**
     * If two territories list the same cell, the later one in terr wins. rev counts the rebuilds
     * separately from version.
     */
    static void reindex() {
        Map<Long, Terr> idx = new HashMap<>();
        for (Terr t : terr) for (long c : t.cells()) idx.put(c, t);
        index = idx; rev++;
    }

    static Terr terrAt(int cx, int cz) { return index.get(key(cx, cz)); }
    /**
     * Each coordinate is floored before floorDiv so negative blocks land in the correct cell.
     * Example: with cell 32, x -1.5 floors to -2 and gives cell -1, where truncating division
     * would give 0.
     */
    static Terr terrAtBlock(double x, double z) {
        return terrAt(Math.floorDiv((int) Math.floor(x), cell),
                      Math.floorDiv((int) Math.floor(z), cell));
    }
    /**
     * Returns null for an unowned cell.
     */
    static String ownerAt(int cx, int cz) { Terr t = terrAt(cx, cz); return t == null ? null : t.id(); }

    // Packs cell coordinates into one long: x in the high 32 bits, z in the low 32 bits.
    static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
    /**
     * The arithmetic shift restores the sign of x, and the int cast keeps the low 32 bits for z.
     * Example: key(-1, 5) unpacks back to -1 and 5. The mask in key stops a negative z from
     * filling the high bits.
     */
    static int kx(long k) { return (int) (k >> 32); }
    static int kz(long k) { return (int) k; }

    /** Территория страны: id, цвет, имя и ячейки, упакованные через {@link #key}. */
    record Terr(String id, int rgb, String name, Set<Long> cells) {}
    record City(String id, String name, String country, int x, int z) {}
    record Mark(String id, String scope, String type, String name,
                int x, int z, String author, boolean mine) {}

    // Owned cell nearest to the territory's centroid.
    static long labelCell(Terr t) {
        // Averages the packed coordinates, then keeps the first cell met with the smallest squared
        // distance to that mean. With no cells, n is forced to 1 and the method returns 0, which
        // is key(0, 0).
        double sx = 0, sz = 0;
        for (long c : t.cells()) { sx += kx(c); sz += kz(c); }
        int n = Math.max(1, t.cells().size());
        double mx = sx / n, mz = sz / n;
        long best = 0; double bestDist = Double.MAX_VALUE;
        for (long c : t.cells()) {
            double d = (kx(c) - mx) * (kx(c) - mx) + (kz(c) - mz) * (kz(c) - mz);
            if (d < bestDist) { bestDist = d; best = c; }
        }
        return best;
    }

    static void send(String op, String args) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new TIn(op, args)); }

    /**
     * Null arguments give false. The names are ordered before lookup, so atWar("b", "a") searches
     * for "a|b".
     */
    static boolean atWar(String a, String b) {
        if (a == null || b == null) return false;
        return wars.contains(a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a); }

    /**
     * Shared delta-decoding state that every TOut packet reads through, so packets depend on the
     * ones decoded before them.
     */
    static final LineDelta.Receiver STATE_RCV = new LineDelta.Receiver();
    /**
     * Declared volatile so a write made on one thread is visible when requestResync is called from
     * another.
     */
    private static volatile long lastResyncMs;
    // Asks the server for a full state again, at most once every two seconds.
    static void requestResync() {
        long now = System.currentTimeMillis();
        if (now - lastResyncMs < 2_000) return;
        lastResyncMs = now;
        // The actual "open" request is posted to the client main thread, and any runtime failure
        // there is swallowed.
        net.minecraft.client.Minecraft.getInstance().execute(() -> {
            try { send("open", ""); } catch (RuntimeException ignored) {}
        }); }

    /**
     * Formats hundredths as a decimal with two places, so 12345 becomes "123.45". Locale.ROOT
     * keeps the '.' separator whatever the locale.
     */
    static String money(long c) { return String.format(java.util.Locale.ROOT, "%.2f", c / 100.0); }

    /**
     * Uses "" when no level is loaded. On a change it clears the map and overlay state, manage and
     * myCountry. Deeds, roles, treasury and prices are left as they were.
     */
    static void ensureDimension() {
        net.minecraft.client.multiplayer.ClientLevel lvl =
                net.minecraft.client.Minecraft.getInstance().level;
        String d = lvl == null ? "" : lvl.dimension().location().toString();
        if (!d.equals(dimension)) { dimension = d; terr = new ArrayList<>();
            cities = new ArrayList<>(); reindex(); marks = new ArrayList<>();
            routes = new ArrayList<>(); sieges = new ArrayList<>(); raids = new ArrayList<>();
            orders = new ArrayList<>(); pings = new ArrayList<>(); wars = new java.util.HashSet<>();
            manage = false; myCountry = ""; version++; }
    }

    /**
     * Calls ensureDimension on every client tick, so a dimension change clears the state even when
     * no packet arrives.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "serveconomy_visual",
            value = net.neoforged.api.distmarker.Dist.CLIENT)
    public static final class DimensionWatch {
        @net.neoforged.bus.api.SubscribeEvent
        public static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post e) {
            ensureDimension();
        }
    }

    /**
     * Converts remaining seconds into an absolute deadline. Unlike onSnapshot, these parse helpers
     * apply no 0..86400 clamp.
     */
    private static Siege parseSiege(String[] f) {
        return new Siege(f[1], f[2], f[3],
                System.currentTimeMillis() + Long.parseLong(f[4]) * 1000L, Integer.parseInt(f[5]));
    }
    private static Raid parseRaid(String[] f) {
        return new Raid(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                System.currentTimeMillis() + Long.parseLong(f[5]) * 1000L, Integer.parseInt(f[6]));
    }
    private static Ping parsePing(String[] f) {
        return new Ping(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4],
                System.currentTimeMillis() + Long.parseLong(f[5]) * 1000L);
    }
}
