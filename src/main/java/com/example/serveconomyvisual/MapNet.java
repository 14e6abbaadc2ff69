/*
 * Registers the single server-to-client minimap payload carrying player and entity dots, along
 * with its codec. The encoder keys rows by id and writes them through a KeyedDelta sender. The
 * decoder reads through the shared receiver RCV and turns a null result into SKIP. The handler
 * drops SKIP and passes every other packet to MapState.onPlayers.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.delta.KeyedDelta;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Réseau de la MINI-CARTE : le canal des joueurs, envoyé du serveur au client en clé-delta. Les trames sautées
 * arrivent comme {@code SKIP} et sont ignorées par le handler.
 */
final class MapNet {

    private MapNet() {}

    /** Enregistre le payload des joueurs, du serveur vers le client. */
    static void register(PayloadRegistrar r) {
        // The handler compares by identity, so only the SKIP instance is dropped. A decoded empty
        // map builds a new empty Players, which is still delivered.
        r.playToClient(Players.TYPE, Players.CODEC, TnGuard.client(Players.CH,
                (p, ctx) -> { if (p != Players.SKIP) MapState.onPlayers(p); }));
    }

    /* ===================== JOUEURS / ENTITÉS LOCALES ===================== */

    /**
     * Un joueur ou une entité locale. La relation est bornée à {@code 0..2} à la lecture ; le nom à 64 caractères.
     */
    public record PlayerDot(int id, String name, int x, int z, int relation) {
        /**
         * The writer and reader must keep the same field order. On read, the relation is limited
         * to 0..2 and the name to 64 characters.
         */
        static final TnCodec<PlayerDot> CODEC = TnCodec.of(
                (b, p) -> b.zigInt(p.id()).str(p.name(), 64).zigInt(p.x()).zigInt(p.z()).varInt(p.relation()),
                r -> new PlayerDot(r.zigInt(), r.str(64), r.zigInt(), r.zigInt(), r.varInt(0, 2)));
    }

    /** Joueurs & entités locales (clé = id) — canal clé-delta. */
    public record Players(List<PlayerDot> rows) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Players> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("serveconomy", "mapplayers"));
        /** Sentinelle des trames sautées : ignorée à la réception. */
        static final Players SKIP = new Players(List.of());
        public static final TnChannel<Players> CH = TnCodecs.channel("serveconomy:mapplayers", 256 * 1024,
                TnCodec.<Players>of(
                        (b, p) -> {
                            // A LinkedHashMap keeps the row order; when ids repeat, the later row
                            // replaces the earlier one.
                            Map<Long, PlayerDot> m = new LinkedHashMap<>();
                            for (PlayerDot d : p.rows()) m.put((long) d.id(), d);
                            // A new Sender is built for every encode, so no sender state carries
                            // from one packet to the next.
                            new KeyedDelta.Sender<PlayerDot>(1, 0L).next(m, false).write(b, PlayerDot.CODEC, 512);
                        },
                        r -> { Map<Long, PlayerDot> s = RCV.read(r, PlayerDot.CODEC, 512);
                               // List.copyOf gives the handler an unmodifiable list.
                               return s == null ? SKIP : new Players(List.copyOf(s.values())); }),
                new Players(List.of()));
        public static final StreamCodec<ByteBuf, Players> CODEC = CH.stream();
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * One static receiver serves every decode, so whatever it keeps persists from packet to
     * packet.
     */
    static final KeyedDelta.Receiver<PlayerDot> RCV = new KeyedDelta.Receiver<>();
}
