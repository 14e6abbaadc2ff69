/*
 * Defines the economy payloads this client exchanges (profile, TPS, income, price charts, ranking,
 * borders, effects, toasts and the banner catalog), each as a record with its own TnChannel codec.
 * register installs the server-to-client handlers through TnGuard.client; each enqueues the call
 * to ClientData or BannerStore on the main client thread, so their static state is only changed
 * there. It also registers the map, minimap and bank form payloads, whose classes only offer a
 * register(PayloadRegistrar) method. BannerRequest and BannerUpload are the outbound payloads.
 */
package com.example.serveconomyvisual;

import com.trination.tnnet.codec.Lists;
import com.trination.tnnet.codec.Mc;
import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Клиентская сеть экономики на tn-протоколе:
 *   tn_profile, tn_tps, tn_income, tn_charts, tn_rank, tn_borders, tn_fx, tn_toast — данные HUD и окон;
 *   tn_banner_open, tn_banner_list, tn_banner_data, tn_banner_result — баннеры стран;
 *   tn_banner_request, tn_banner_upload — запросы клиента к серверу.
 * Здесь же регистрируются пакеты карты, миникарты и банковской формы.
 */
@EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Net {

    private Net() {}

    /** Same namespace as ModNet: "serveconomy", not the mod id. */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("serveconomy", path));
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent e) {
        // optional() lets NeoForge allow a connection even if the other side lacks these payloads.
        // "tn-eco-1" is the version string of every payload registered here, including the map,
        // minimap and bank form ones.
        PayloadRegistrar r = e.registrar("tn-eco-1").optional();
        r.playToClient(Profile.TYPE, Profile.CODEC,
                TnGuard.client(Profile.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onProfile(p))));
        r.playToClient(Tps.TYPE, Tps.CODEC,
                TnGuard.client(Tps.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onTps(p))));
        r.playToClient(Income.TYPE, Income.CODEC,
                TnGuard.client(Income.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onIncome(p))));
        r.playToClient(Charts.TYPE, Charts.CODEC,
                TnGuard.client(Charts.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onCharts(p))));
        r.playToClient(Rank.TYPE, Rank.CODEC,
                TnGuard.client(Rank.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onRank(p))));
        r.playToClient(Borders.TYPE, Borders.CODEC,
                TnGuard.client(Borders.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onBorders(p))));
        r.playToClient(Fx.TYPE, Fx.CODEC,
                TnGuard.client(Fx.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onFx(p))));
        r.playToClient(Toast.TYPE, Toast.CODEC,
                TnGuard.client(Toast.CH, (p, ctx) -> ctx.enqueueWork(() -> ClientData.onToast(p))));
        r.playToClient(BannerOpen.TYPE, BannerOpen.CODEC,
                TnGuard.client(BannerOpen.CH, (p, ctx) -> ctx.enqueueWork(() -> BannerStore.onOpen(p))));
        r.playToClient(BannerList.TYPE, BannerList.CODEC,
                TnGuard.client(BannerList.CH, (p, ctx) -> ctx.enqueueWork(() -> BannerStore.onList(p))));
        r.playToClient(BannerData.TYPE, BannerData.CODEC,
                TnGuard.client(BannerData.CH, (p, ctx) -> ctx.enqueueWork(() -> BannerStore.onData(p))));
        r.playToClient(BannerResult.TYPE, BannerResult.CODEC,
                TnGuard.client(BannerResult.CH, (p, ctx) -> ctx.enqueueWork(() -> BannerStore.onResult(p))));
        // пакеты только уходят на сервер; на клиенте обработчики пустые
        r.playToServer(BannerRequest.TYPE, BannerRequest.CODEC, (p, ctx) -> { });
        r.playToServer(BannerUpload.TYPE, BannerUpload.CODEC, (p, ctx) -> { });
        // Map, minimap dots and bank form: their classes are not subscribers themselves.
        MapNet.register(r);
        BankFormNet.register(r);
        TMap.register(r);
    }

    /**
     * Баланс и казна в центах, роль, страна с цветом и валюта игрока. Порядок role..cur
     * совпадает с образцом HudEditScreen.profile().
     */
    public record Profile(long balance, long treasury, String role, String country, int rgb,
                          EconomyRows.Currency cur) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Profile> TYPE = typeOf("tn_profile");
        public static final TnChannel<Profile> CH = TnCodecs.channel("serveconomy:tn_profile", 16 * 1024,
                TnCodec.of((w, d) -> {
                    w.zigLong(d.balance()).zigLong(d.treasury()).str(d.role(), 256).str(d.country(), 256)
                            .zigInt(d.rgb());
                    EconomyRows.Currency.CODEC.write(w, d.cur());
                }, r -> new Profile(r.zigLong(), r.zigLong(), r.str(256), r.str(256), r.zigInt(),
                        EconomyRows.Currency.CODEC.read(r))),
                new Profile(0, 0, "", "", 0, new EconomyRows.Currency("$", 1.0)))
                .sample(new Profile(150_000L, -20L, "Гражданин", "Союз", 0x66BB6A,
                        new EconomyRows.Currency("₽", 0.5)));
        public static final StreamCodec<ByteBuf, Profile> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** TPS и MSPT сервера для оператора. Float-поля идут как f64. */
    public record Tps(float tps, float mspt) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Tps> TYPE = typeOf("tn_tps");
        public static final TnChannel<Tps> CH = TnCodecs.channel("serveconomy:tn_tps", 32,
                TnCodec.of((w, d) -> w.f64(d.tps()).f64(d.mspt()),
                        r -> new Tps((float) r.f64(), (float) r.f64())),
                new Tps(20f, 0f)).sample(new Tps(19.5f, 12.25f));
        public static final StreamCodec<ByteBuf, Tps> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Доходы страны: шапка, доли пяти групп и два ряда по 60 точек (приход и расход).
     */
    public record Income(EconomyRows.IncomeHead head, List<EconomyRows.IncomeShare> shares,
                         List<Long> inSeries, List<Long> outSeries) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Income> TYPE = typeOf("tn_income");
        public static final TnChannel<Income> CH = TnCodecs.channel("serveconomy:tn_income", 64 * 1024,
                TnCodec.of((w, d) -> {
                    // Head, shares, then the in and out series; the reader keeps this order.
                    EconomyRows.IncomeHead.CODEC.write(w, d.head());
                    Mc.list(w, d.shares(), 16, EconomyRows.IncomeShare.CODEC);
                    Lists.writeVLongs(w, d.inSeries(), 60);
                    Lists.writeVLongs(w, d.outSeries(), 60);
                }, r -> new Income(EconomyRows.IncomeHead.CODEC.read(r),
                        Mc.list(r, 16, EconomyRows.IncomeShare.CODEC),
                        Lists.readVLongs(r, 60), Lists.readVLongs(r, 60))),
                new Income(new EconomyRows.IncomeHead(false, false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ""),
                        List.of(), List.of(), List.of()))
                .sample(new Income(new EconomyRows.IncomeHead(true, true, 5000, 1200, -300, 40, 125,
                        3600, 7200, 10, 100, 3, "union"),
                        List.of(new EconomyRows.IncomeShare("tax", 700)), List.of(1L, -2L), List.of(3L)));
        public static final StreamCodec<ByteBuf, Income> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Ряды цен по id предмета и общий диапазон осей графика.
     */
    public record Charts(Map<String, List<Float>> data, float min, float max) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Charts> TYPE = typeOf("tn_charts");
        public static final TnChannel<Charts> CH = TnCodecs.channel("serveconomy:tn_charts", 1 << 20,
                TnCodec.of((w, d) -> {
                    // Entry count, then per item its id, point count and points; min and max last.
                    w.varInt(d.data().size(), 0, 1024);
                    for (Map.Entry<String, List<Float>> en : d.data().entrySet()) {
                        w.str(en.getKey(), 256).varInt(en.getValue().size(), 0, 256);
                        for (Float v : en.getValue()) w.f64(v);
                    }
                    w.f64(d.min()).f64(d.max());
                }, r -> {
                    // A LinkedHashMap keeps the items in the order the server sent them.
                    Map<String, List<Float>> m = new LinkedHashMap<>();
                    int n = r.varInt(0, 1024);
                    for (int i = 0; i < n; i++) {
                        String key = r.str(256);
                        int k = r.varInt(0, 256);
                        List<Float> pts = new ArrayList<>(k);
                        for (int j = 0; j < k; j++) pts.add((float) r.f64());
                        m.put(key, pts);
                    }
                    return new Charts(m, (float) r.f64(), (float) r.f64());
                }), new Charts(Map.of(), 0f, 0f))
                .sample(new Charts(Map.of("minecraft:iron_ingot", List.of(1.5f, 2.25f)), 1.5f, 2.25f));
        public static final StreamCodec<ByteBuf, Charts> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Рейтинг стран. */
    public record Rank(List<EconomyRows.Rank> rows) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Rank> TYPE = typeOf("tn_rank");
        public static final TnChannel<Rank> CH = TnCodecs.channel("serveconomy:tn_rank", 256 * 1024,
                TnCodec.of((w, d) -> Mc.list(w, d.rows(), 256, EconomyRows.Rank.CODEC),
                        r -> new Rank(Mc.list(r, 256, EconomyRows.Rank.CODEC))),
                new Rank(List.of()))
                .sample(new Rank(List.of(new EconomyRows.Rank("eu", "Европа", 1000L, 12, 50L))));
        public static final StreamCodec<ByteBuf, Rank> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Круги границ стран для миникарты. */
    public record Borders(List<EconomyRows.Border> rows) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Borders> TYPE = typeOf("tn_borders");
        public static final TnChannel<Borders> CH = TnCodecs.channel("serveconomy:tn_borders", 256 * 1024,
                TnCodec.of((w, d) -> Mc.list(w, d.rows(), 1024, EconomyRows.Border.CODEC),
                        r -> new Borders(Mc.list(r, 1024, EconomyRows.Border.CODEC))),
                new Borders(List.of()))
                .sample(new Borders(List.of(new EconomyRows.Border("eu", "Европа", 0x42A5F5,
                        "minecraft:overworld", -100, 250, 500))));
        public static final StreamCodec<ByteBuf, Borders> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Звук и частицы по типу события ("coins", "sale", "win", ...). */
    public record Fx(String kind) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Fx> TYPE = typeOf("tn_fx");
        public static final TnChannel<Fx> CH = TnCodecs.channel("serveconomy:tn_fx", 128,
                TnCodec.of((w, d) -> w.str(d.kind(), 32), r -> new Fx(r.str(32))),
                new Fx("")).sample(new Fx("coins"));
        public static final StreamCodec<ByteBuf, Fx> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Всплывающее уведомление; строится и локально (UiChat, UiStore). */
    public record Toast(String title, String text, int rgb) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Toast> TYPE = typeOf("tn_toast");
        public static final TnChannel<Toast> CH = TnCodecs.channel("serveconomy:tn_toast", 8192,
                TnCodec.of((w, d) -> w.str(d.title(), 256).str(d.text(), 2048).zigInt(d.rgb()),
                        r -> new Toast(r.str(256), r.str(2048), r.zigInt())),
                new Toast("", "", 0)).sample(new Toast("Казна", "+100", 0xFFD54F));
        public static final StreamCodec<ByteBuf, Toast> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Открывает окно баннера страны; limits — "maxBytes|minDim|maxDim|maxAspect|cooldownSec".
     */
    public record BannerOpen(String country, String name, boolean canUpload, boolean canRemove, String limits)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BannerOpen> TYPE = typeOf("tn_banner_open");
        public static final TnChannel<BannerOpen> CH = TnCodecs.channel("serveconomy:tn_banner_open", 1024,
                TnCodec.of((w, d) -> w.str(d.country(), 16).str(d.name(), 64).bool(d.canUpload())
                                .bool(d.canRemove()).str(d.limits(), 128),
                        r -> new BannerOpen(r.str(16), r.str(64), r.bool(), r.bool(), r.str(128))),
                new BannerOpen("", "", false, false, ""))
                .sample(new BannerOpen("eu", "Европа", true, false, "262144|16|512|4|600"));
        public static final StreamCodec<ByteBuf, BannerOpen> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Каталог баннеров: страна, хэш картинки, размер, автор. */
    public record BannerList(List<EconomyRows.Banner> rows) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BannerList> TYPE = typeOf("tn_banner_list");
        public static final TnChannel<BannerList> CH = TnCodecs.channel("serveconomy:tn_banner_list", 64 * 1024,
                TnCodec.of((w, d) -> Mc.list(w, d.rows(), 64, EconomyRows.Banner.CODEC),
                        r -> new BannerList(Mc.list(r, 64, EconomyRows.Banner.CODEC))),
                new BannerList(List.of()))
                .sample(new BannerList(List.of(new EconomyRows.Banner("eu", "0".repeat(64), 64, 32,
                        "Ник", 2048, 1_700_000_000_000L))));
        public static final StreamCodec<ByteBuf, BannerList> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * PNG баннера по запрошенному хэшу. No sample: a record holding a byte[] never compares equal
     * after a round trip.
     */
    public record BannerData(String hash, byte[] png) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BannerData> TYPE = typeOf("tn_banner_data");
        // 600_000 is the same limit BannerStore.onData applies to the image.
        public static final TnChannel<BannerData> CH = TnCodecs.channel("serveconomy:tn_banner_data", 600_100,
                TnCodec.of((w, d) -> w.str(d.hash(), 64).bytes(d.png(), 600_000),
                        r -> new BannerData(r.str(64), r.bytes(600_000))),
                new BannerData("", new byte[0]));
        public static final StreamCodec<ByteBuf, BannerData> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Ответ сервера на загрузку или удаление баннера. */
    public record BannerResult(String message, boolean ok) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BannerResult> TYPE = typeOf("tn_banner_result");
        public static final TnChannel<BannerResult> CH = TnCodecs.channel("serveconomy:tn_banner_result", 2048,
                TnCodec.of((w, d) -> w.str(d.message(), 512).bool(d.ok()),
                        r -> new BannerResult(r.str(512), r.bool())),
                new BannerResult("", false)).sample(new BannerResult("Баннер обновлён", true));
        public static final StreamCodec<ByteBuf, BannerResult> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Запрос картинки баннера по хэшу (клиент → сервер). */
    public record BannerRequest(String hash) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BannerRequest> TYPE = typeOf("tn_banner_request");
        public static final TnChannel<BannerRequest> CH = TnCodecs.channel("serveconomy:tn_banner_request", 72,
                TnCodec.of((w, d) -> w.str(d.hash(), 64), r -> new BannerRequest(r.str(64))),
                new BannerRequest("")).sample(new BannerRequest("0".repeat(64)));
        public static final StreamCodec<ByteBuf, BannerRequest> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Один кусок загружаемого файла (клиент → сервер): номер, всего кусков, полный размер и до
     * 28000 байт данных. No sample, for the same byte[] reason as BannerData.
     */
    public record BannerUpload(String country, int part, int total, int size, byte[] chunk)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BannerUpload> TYPE = typeOf("tn_banner_upload");
        public static final TnChannel<BannerUpload> CH = TnCodecs.channel("serveconomy:tn_banner_upload", 28_100,
                TnCodec.of((w, d) -> w.str(d.country(), 16).zigInt(d.part()).zigInt(d.total()).zigInt(d.size())
                                .bytes(d.chunk(), 28_000),
                        r -> new BannerUpload(r.str(16), r.zigInt(), r.zigInt(), r.zigInt(), r.bytes(28_000))),
                new BannerUpload("", 0, 0, 0, new byte[0]));
        public static final StreamCodec<ByteBuf, BannerUpload> CODEC = CH.stream();

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
