package com.example.serveconomyvisual;

import static org.junit.jupiter.api.Assertions.*;

import com.example.serveauthvisual.AttestNet;
import com.example.serveauthvisual.AuthNet;
import com.trination.tnnet.codec.TnReject;
import com.trination.tnnet.codec.TnWriter;
import com.trination.tnnet.delta.KeyedDelta;
import com.trination.tnnet.proto.TnEncodeContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import org.junit.jupiter.api.Test;

/** Issue 3: every payload of the project through its CODEC on the tnnet replacement. */
class PayloadCodecTest {
    static final EconomyRows.Currency RUB = new EconomyRows.Currency("₽", 0.5);

    /** One value per payload record; the channel's sample where it has one. */
    static final List<CustomPacketPayload> ALL = List.of(
            new AuthNet.Challenge("login", "n0nce", "s4lt", 4096, "", true),
            new AuthNet.Launcher("tok.en"),
            new AuthNet.Submit("login", "n", "c", "p", "", true),
            new AuthNet.Result(true, "login", "ok", "t", "s"),
            new AuthNet.Prompt("login", "srv", "Enter password", 60, 6),
            new AttestNet.Challenge("abc"),
            new AttestNet.Report("t", "n", "m", 0, 1, List.of("mod:a@1", "mod:b@2")),
            new ModNet.TabData("TRI-NATION", "онлайн 5", List.of(new EconomyRows.TabPlayer(
                    "00000000-0000-0000-0000-000000000001", "Ник", "Боец", 0xFFFFFF, "Рядовой", "m"))),
            new ModNet.ModState(true, false, true, List.of(new EconomyRows.Check("Ник", "Мод", 30L)),
                    List.of(new EconomyRows.Report("12:00", "A", "B", "чит")),
                    List.of(new EconomyRows.ModLog("12:01", "Мод", "kick", "B", "чит"))),
            new ModNet.CheckState(true, "Проверка"),
            new ModNet.CheckMsg("я тут"),
            new MapNet.Players(List.of(new MapNet.PlayerDot(7, "Ник", -100, 250, 2), new MapNet.PlayerDot(-3, "Б", 0, 0, 0))),
            new BankFormNet.Submit(3, "sess", 2, "deposit", "100"),
            new BankFormNet.State(3, "sess", 2, "100", "Total", true, false),
            new TMap.TOut("SU|I|60|5|1|1|45\nSU|K|kit|Набор|100||"),
            new TMap.TileOut(new byte[]{1, 2, 3, -1}),
            new TMap.TIn("supply", "order|kit|1|-2|abc"),
            new MapSnapshot.Data("minecraft:overworld", List.of(
                    new MapSnapshot.Info(1, true, "Info|text", 5L, 2.0, 2.0, 2.0, 1),
                    new MapSnapshot.Territory("Territory|text", 1, "Territory|text", List.of(0L, -1L)),
                    new MapSnapshot.City("City|text", "City|text", "City|text", 1, 1),
                    new MapSnapshot.Mark("Mark|text", "Mark|text", "Mark|text", "Mark|text", 1, 1, "Mark|text", true),
                    new MapSnapshot.War("War|text", "War|text"),
                    new MapSnapshot.Siege("Siege|text", "Siege|text", "Siege|text", 5L, 1),
                    new MapSnapshot.Route("Route|text", "Route|text", "Route|text", 1, "Route|text", true, List.of(0L, -1L)),
                    new MapSnapshot.Ping("Ping|text", 1, 1, "Ping|text", 5L),
                    new MapSnapshot.Order("Order|text", "Order|text", 1, 1, 1, "Order|text", 5L, "Order|text", 1, true, true),
                    new MapSnapshot.Raid("Raid|text", "Raid|text", "Raid|text", 1, 1, 5L, 1)), null),
            new Net.Profile(150_000L, -20L, "Гражданин", "Союз", 0x66BB6A, RUB),
            new Net.Tps(19.5f, 12.25f),
            new Net.Income(new EconomyRows.IncomeHead(true, true, 5000, 1200, -300, 40, 125, 3600, 7200, 10, 100, 3, "union"),
                    List.of(new EconomyRows.IncomeShare("tax", 700)), List.of(1L, -2L), List.of(3L)),
            new Net.Charts(Map.of("minecraft:iron_ingot", List.of(1.5f, 2.25f)), 1.5f, 2.25f),
            new Net.Rank(List.of(new EconomyRows.Rank("eu", "Европа", 1000L, 12, 50L))),
            new Net.Borders(List.of(new EconomyRows.Border("eu", "Европа", 0x42A5F5, "minecraft:overworld", -100, 250, 500))),
            new Net.Fx("coins"),
            new Net.Toast("Казна", "+100", 0xFFD54F),
            new Net.BannerOpen("eu", "Европа", true, false, "262144|16|512|4|600"),
            new Net.BannerList(List.of(new EconomyRows.Banner("eu", "0".repeat(64), 64, 32, "Ник", 2048, 1_700_000_000_000L))),
            new Net.BannerData("0".repeat(64), new byte[]{(byte) 0x89, 'P', 'N', 'G'}),
            new Net.BannerResult("Баннер обновлён", true),
            new Net.BannerRequest("0".repeat(64)),
            new Net.BannerUpload("eu", 1, 3, 60_000, new byte[28_000]));

    @SuppressWarnings("unchecked")
    static <T> StreamCodec<ByteBuf, T> codec(T payload) {
        try {
            var f = payload.getClass().getDeclaredField("CODEC");
            f.setAccessible(true);
            return (StreamCodec<ByteBuf, T>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Encodes and decodes in a fresh context (as one connection), refusing leftover bytes. */
    static <T> T roundTrip(T v) {
        ByteBuf buf = Unpooled.buffer();
        StreamCodec<ByteBuf, T> c = codec(v);
        c.encode(buf, v);
        T back = new TnEncodeContext().call(() -> c.decode(buf));
        assertFalse(buf.isReadable(), "bytes left");
        return back;
    }

    static void assertSameValue(Object a, Object b) throws Exception {
        assertEquals(a.getClass(), b.getClass());
        for (RecordComponent rc : a.getClass().getRecordComponents()) {
            Object x = rc.getAccessor().invoke(a), y = rc.getAccessor().invoke(b);
            if (x instanceof byte[] bx) assertArrayEquals(bx, (byte[]) y, rc.getName());
            else assertEquals(x, y, a.getClass().getSimpleName() + "." + rc.getName());
        }
    }

    @Test void everyPayloadRoundTripsThroughItsCodec() throws Exception {
        for (CustomPacketPayload p : ALL) assertSameValue(p, roundTrip(p));
    }

    static ByteBuf written(java.util.function.Consumer<TnWriter> w) {
        ByteBuf b = Unpooled.buffer();
        w.accept(new TnWriter(b));
        return b;
    }

    /** The payloads' own caps and checks refuse what breaks them. */
    @Test void overCapAndBadFieldsAreRefused() {
        assertThrows(TnReject.class, () -> Net.BannerRequest.CODEC.encode(Unpooled.buffer(), new Net.BannerRequest("ж".repeat(64))), "over the 72-byte channel");
        assertThrows(TnReject.class, () -> Net.Fx.CODEC.decode(written(w -> w.str("x".repeat(33), 64))));
        assertThrows(TnReject.class, () -> MapNet.Players.CODEC.decode(written(w -> new KeyedDelta.Sender<MapNet.PlayerDot>(1, 0L)
                .next(Map.of(1L, new MapNet.PlayerDot(1, "a", 0, 0, 3)), false).write(w, MapNet.PlayerDot.CODEC, 512))), "relation over 2");
        assertThrows(TnReject.class, () -> ModNet.ModState.CODEC.decode(written(w -> w.u8(8).varInt(0).varInt(0).varInt(0))), "unknown flag bit");
        assertThrows(TnReject.class, () -> BankFormNet.State.CODEC.decode(written(w -> w.zigInt(1).str("", 36).zigInt(1).str("", 32).str("", 2400).u8(4))));
        assertThrows(TnReject.class, () -> MapSnapshot.Data.CODEC.decode(written(w -> w.str("d", 256).bytes(new byte[]{0, 2, 0, 0, 7}, 1_000_000))),
                "frame with unread bytes inside the blob");
    }
}
