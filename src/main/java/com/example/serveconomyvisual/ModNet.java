/*
 * Defines the four tn-protocol payloads this client exchanges, each as a record with its own
 * TnChannel codec. register installs three server-to-client handlers that run through
 * TnGuard.client, then enqueue the call to TabOverlay or ModClient on the main client thread. As a
 * result, the static state those classes keep is updated by these packets only on that thread.
 * Each record's CODEC comes from CH.stream(), so one bounded writer/reader pair serves encoding
 * and decoding. sendCheckMsg is the only outbound path.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.Mc;
import com.trination.tnnet.codec.Rows;
import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Клиентская сеть модераторской части на tn-протоколе:
 *   tn_tab       — TAB-реестр игроков;
 *   tn_modstate  — списки модератора (проверки, жалобы, журнал);
 *   tn_check     — вкл/выкл принудительной проверки;
 *   tn_checkmsg  — сообщение игрока из экрана проверки.
 */
@EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModNet {

    // лимиты строк для tn_tab и tn_modstate
    static final Rows.Limits TAB_ROWS = new Rows.Limits(1024, 16, 512);
    static final Rows.Limits MOD_ROWS = new Rows.Limits(1024, 16, 1024);

    private ModNet() {}

    /**
     * Every payload type uses the "serveconomy" namespace rather than the mod id
     * "serveconomy_visual". This matches channel names such as "serveconomy:tn_tab".
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("serveconomy", path));
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent e) {
        // optional() lets NeoForge allow a connection even if the other side lacks these payloads.
        // "tn-mod-1" is the version string all four payloads are registered under.
        PayloadRegistrar r = e.registrar("tn-mod-1").optional();
        // Each handler defers the state change with enqueueWork, because screens and static fields
        // are read on the main thread.
        r.playToClient(TabData.TYPE, TabData.CODEC,
                TnGuard.client(TabData.CH, (pl, ctx) -> ctx.enqueueWork(() -> TabOverlay.onData(pl))));
        r.playToClient(ModState.TYPE, ModState.CODEC,
                TnGuard.client(ModState.CH, (pl, ctx) -> ctx.enqueueWork(() -> ModClient.onState(pl))));
        r.playToClient(CheckState.TYPE, CheckState.CODEC,
                TnGuard.client(CheckState.CH, (pl, ctx) -> ctx.enqueueWork(() -> ModClient.onCheck(pl))));
        // пакет только уходит на сервер; на клиенте обработчик пустой
        r.playToServer(CheckMsg.TYPE, CheckMsg.CODEC, (pl, ctx) -> { });
    }

    /**
     * Any Throwable while sending is caught and dropped, so callers on the check screen never see
     * an exception.
     */
    static void sendCheckMsg(String text) {
        try {
            PacketDistributor.sendToServer(new CheckMsg(text));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Carries the TAB header title and subtitle plus up to 1024 player rows, which are passed to
     * TabOverlay.onData.
     */
    public record TabData(String title, String sub, List<EconomyRows.TabPlayer> rows) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TabData> TYPE = typeOf("tn_tab");
        public static final TnChannel<TabData> CH = TnCodecs.channel("serveconomy:tn_tab", 256 * 1024,
                TnCodec.of((w, d) -> {
                    // The writer and reader must keep the same order: two strings capped at 512,
                    // then the row list capped at 1024. Changing one side without the other breaks
                    // decoding.
                    w.str(d.title(), 512).str(d.sub(), 512);
                    Mc.list(w, d.rows(), 1024, EconomyRows.TabPlayer.CODEC);
                }, r -> new TabData(r.str(512), r.str(512),
                        Mc.list(r, 1024, EconomyRows.TabPlayer.CODEC))),
                new TabData("", "", List.of()))
                .sample(new TabData("TRI-NATION", "онлайн 5",
                        List.of(new EconomyRows.TabPlayer("00000000-0000-0000-0000-000000000001",
                                "Ник", "Боец", 0xFFFFFF, "Рядовой", "m"))));
        /**
         * Adapts the channel into the ByteBuf StreamCodec that PayloadRegistrar.playToClient
         * expects.
         */
        public static final StreamCodec<ByteBuf, TabData> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries the moderator flags and the three lists that ModClient.onState copies into its
     * static fields; open asks the client to show the panel.
     */
    public record ModState(boolean mod, boolean op, boolean open,
                           List<EconomyRows.Check> checks, List<EconomyRows.Report> reports,
                           List<EconomyRows.ModLog> log) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ModState> TYPE = typeOf("tn_modstate");
        public static final TnChannel<ModState> CH = TnCodecs.channel("serveconomy:tn_modstate", 1024 * 1024,
                TnCodec.of((w, d) -> {
                    // The three booleans are packed into one byte as bits 1, 2 and 4. With mod and
                    // open set, the byte is 1|4 = 5.
                    w.u8((d.mod() ? 1 : 0) | (d.op() ? 2 : 0) | (d.open() ? 4 : 0));
                    Mc.list(w, d.checks(), 1024, EconomyRows.Check.CODEC);
                    Mc.list(w, d.reports(), 1024, EconomyRows.Report.CODEC);
                    Mc.list(w, d.log(), 1024, EconomyRows.ModLog.CODEC);
                }, r -> {
                    int flags = r.u8();
                    // Any value above 7 has a bit outside the three defined flags and is rejected
                    // with TnReject rather than ignored.
                    if (flags > 7) throw new TnReject("flags");
                    // Lists are read in the order they were written: checks, then reports, then
                    // log, each capped at 1024 rows.
                    return new ModState((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0,
                            Mc.list(r, 1024, EconomyRows.Check.CODEC),
                            Mc.list(r, 1024, EconomyRows.Report.CODEC),
                            Mc.list(r, 1024, EconomyRows.ModLog.CODEC));
                }), new ModState(false, false, false, List.of(), List.of(), List.of()))
                .sample(new ModState(true, false, true,
                        List.of(new EconomyRows.Check("Ник", "Мод", 30L)),
                        List.of(new EconomyRows.Report("12:00", "A", "B", "чит")),
                        List.of()));
        public static final StreamCodec<ByteBuf, ModState> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Turns the forced check on or off. The text, capped at 4096, is stored in ModClient.checkText
     * on every packet.
     */
    public record CheckState(boolean active, String text) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CheckState> TYPE = typeOf("tn_check");
        public static final TnChannel<CheckState> CH = TnCodecs.channel("serveconomy:tn_check", 8192,
                TnCodec.of((w, d) -> w.bool(d.active()).str(d.text(), 4096),
                        r -> new CheckState(r.bool(), r.str(4096))), new CheckState(false, ""))
                .sample(new CheckState(true, "Проверка"));
        public static final StreamCodec<ByteBuf, CheckState> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Built by sendCheckMsg; the text is capped at 512 on both the write and read side.
     */
    public record CheckMsg(String text) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CheckMsg> TYPE = typeOf("tn_checkmsg");
        public static final TnChannel<CheckMsg> CH = TnCodecs.channel("serveconomy:tn_checkmsg", 520,
                TnCodec.of((w, d) -> w.str(d.text(), 512), r -> new CheckMsg(r.str(512))),
                new CheckMsg("")).sample(new CheckMsg("я тут"));
        public static final StreamCodec<ByteBuf, CheckMsg> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
