/*
 * Tests the territory map screen opened with J and its actions. world() builds one country managed
 * by the player, at war with a second, plus one entry of each overlay kind. The helpers turn world
 * blocks into clicks, given the player at the centre and 0.5 px per block. Each test feeds typed
 * snapshots, keyed deltas, pipe-separated text frames, line deltas or tile bytes. It then checks
 * drawn labels and pixel colours, or the ops the map sent back. Tests run in a fixed order because
 * tile requests are throttled for the whole JVM.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.trination.tnnet.codec.TnWriter;
import com.trination.tnnet.delta.KeyedDelta;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E14 territory map (key J) and E15 its actions. The map canvas is 854x446 under a 34 px bar. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)   // tile requests are throttled JVM-wide
class MapJobsTest {
    /**
     * Dimension id used by every snapshot meant for the open map.
     */
    static final String OW = "minecraft:overworld";
    @TempDir Path dir;

    @BeforeEach void join() throws Exception {
        // Every test starts in a fresh joined session; the map is opened inside each test.
        startSeen(dir);
    }

    /** A country "ru" (managed by the player) at war with "gd", with one of each overlay. */
    static List<MapSnapshot.Entry> world() {
        // Territory "ru" covers cells (0, 0) and (1, 0), and "gd" covers (2, 0); the shared edge
        // is where the war-front test looks.
        return List.of(
                new MapSnapshot.Info(32, true, "ru", 100_000, 0, 0, 0, 0),
                new MapSnapshot.Territory("ru", 0xCC3333, "Руритания", List.of(TMap.key(0, 0), TMap.key(1, 0))),
                new MapSnapshot.Territory("gd", 0x3366CC, "Грозния", List.of(TMap.key(2, 0))),
                new MapSnapshot.City("c1", "Стрельна", "gd", 80, 16),
                new MapSnapshot.Mark("m1", "p", "attack", "Высота", -100, -60, "Player", true),
                new MapSnapshot.War("gd", "ru"),
                new MapSnapshot.Siege("c1", "ru", "gd", 125, 40),
                new MapSnapshot.Route("r1", "p", "Тракт", 0x66BB6A, "Player", true,
                        List.of(TMap.key(-200, 100), TMap.key(-100, 150))),
                new MapSnapshot.Ping("g1", 150, -100, "Сюда", 60),
                new MapSnapshot.Order("o1", "ATTACK", -300, -150, 100, "Штурм",
                        System.currentTimeMillis() + 600_000, "Boss", 2, false, false),
                new MapSnapshot.Raid("rd1", "gd", "ru", 200, 150, 30, 70));
    }

    static void openMap() {
        // One tick lets the key open the screen; the frame after it lays out the buttons.
        Game.press(GLFW_KEY_J, 0);
        Game.tick(1);
        Game.render();
    }

    static void reopen() {
        // Closes and reopens the map, so each action in a sequence starts from a freshly opened
        // map.
        Game.press(GLFW_KEY_ESCAPE, 0);
        openMap();
    }

    /** A click, then a frame (the map sets its buttons' visibility while drawing). */
    static void tap(double x, double y) {
        Game.click(x, y, 0);
        Game.render();
    }

    /** Clicks the block (wx, wz): the view is centred on the player at (0, 0), 0.5 px per block. */
    static void at(int wx, int wz) {
        // For example, at(-200, 200) clicks (427 − 100, 257 + 100) = (327, 357).
        tap(427 + wx / 2.0, 257 + wz / 2.0);
    }

    static void confirm() {
        // The accept position of the confirm dialog; its cancel button sits at (380, 275).
        tap(300, 275);
    }

    @Test @Order(1) void keyJOpensTheMapWhichDrawsWhatTheServerSends() throws Exception {
        Game.press(GLFW_KEY_J, 0);
        Game.tick(1);
        assertInstanceOf(TMapScreen.class, Minecraft.getInstance().screen);
        // Opening sends a single "open" request with an empty argument.
        assertEquals(List.of(new TMap.TIn("open", "")), Game.sent(TMap.TIn.class));
        Game.receive(new MapSnapshot.Data(OW, world(), null));
        // A "!"-prefixed text frame adds ping g2 on top of the typed snapshot instead of replacing
        // it.
        Game.receive(new TMap.TOut("!G|g2|-50|300|Помогите|60"));
        Game.receive(new MapNet.Players(List.of(new MapNet.PlayerDot(7, "Alex", 300, 50, 2))));
        Game.render();
        // Drawing the first frame asks the server for terrain tiles.
        assertTrue(Game.sent(TMap.TIn.class).stream().anyMatch(t -> t.op().equals("tiles")));
        // the server answers with the terrain of chunk (-20, 10): all water
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The tile payload is chunk x and chunk z as ints, then 256 bytes, one for each block of a
        // 16 × 16 chunk.
        out.writeInt(-20);
        out.writeInt(10);
        for (int i = 0; i < 256; i++) out.writeByte(2 * 4);   // water (colour id 2), unshaded
        Game.receive(new TMap.TileOut(bytes.toByteArray()));
        Game.Frame f = Game.render();
        for (String s : List.of("Руритания", "Грозния", "Стрельна", "Высота", "Тракт", "Осада 40% · 2:0",
                "Рейд 70% · 0:", "Атака · ", "Штурм", "Сюда", "Помогите", "Alex", "Вы"))
            assertTrue(f.has(s), s);
        // the war front: dashes on the edge between ru's cell (1, 0) and gd's cell (2, 0)
        assertTrue(IntStream.range(257, 273).anyMatch(y -> rgb(f, 459, y) == 0xFF3B30));
        // (271, 341) is block (−312, 168), inside chunk (−20, 10), which covers blocks −320..−305
        // and 160..175.
        assertEquals(0x2060C0, rgb(f, 271, 341));   // the tile: blocks -320..-305, 160..175
        // (271, 400) is block z 286, outside every tile received, so the fog background shows.
        assertEquals(0x05080B, rgb(f, 271, 400));   // no tile yet there: fog background
    }

    @Test void eachMapActionSendsItsOp() {
        Game.receive(new MapSnapshot.Data(OW, world(), null));
        openMap();
        tap(99, 46);                 // mode "Метка"
        at(-200, 200);
        tap(60, 466);                // name box
        Game.type("Склад");
        tap(420, 466);               // "Поставить"
        reopen();
        at(-100, -60);               // select the mark
        tap(800, 466);               // "Удалить"
        confirm();
        reopen();
        at(-200, 100);               // a route vertex
        tap(800, 466);
        confirm();
        reopen();
        tap(163, 46);                // mode "Маршрут"
        at(0, 300);
        at(100, 300);
        tap(346, 466);               // "Сохранить (2)"
        reopen();
        tap(227, 46);                // mode "Война": target gd, already at war
        assertTrue(Game.render().has("Заключить мир"));
        tap(233, 466);
        confirm();
        reopen();
        tap(227, 46);
        at(80, 16);                  // the enemy city
        tap(412, 466);               // "Осада: «Стрельна»"
        confirm();
        reopen();
        tap(291, 46);                // mode "Приказ"
        at(-400, 200);
        tap(79, 466);                // order text
        Game.type("Держать");
        tap(436, 466);               // "Отдать"
        reopen();
        tap(291, 46);
        at(-300, -150);              // select order o1
        tap(524, 466);               // "Принято"
        reopen();
        tap(291, 46);
        at(-300, -150);
        tap(612, 466);               // "Отменить"
        reopen();
        // The cursor at (527, 207) is over block (200, −100), and P drops a ping there.
        Game.move(527, 207);
        Game.render();
        Game.press(GLFW_KEY_P, 0);
        // Ops arrive in the order the actions were taken; the deletes name the ids found under the
        // clicked blocks.
        assertEquals(List.of("mark custom|p|Склад|-200|200|0", "delmark m1", "delroute r1",
                "route p||ffc857|0:300;100:300;", "war gd", "siege c1", "order DEFEND|-400|200|100|15|Держать",
                "ackorder o1", "delorder o1", "ping 200|-100"), ops());
    }

    @Test void actionsWaitForConfirmationAndACooldown() {
        Game.receive(new MapSnapshot.Data(OW, world(), null));
        openMap();
        tap(227, 46);
        // The war button only opens the dialog; nothing is sent until it is confirmed.
        tap(233, 466);
        assertTrue(Game.render().has("Подтвердить"));
        tap(380, 275);               // "Отмена" in the dialog
        // After the cancel, the second attempt is confirmed and sends "war gd".
        tap(233, 466);
        confirm();
        tap(233, 466);
        confirm();                   // within 400 ms of the last send: dropped
        assertEquals(List.of("war gd"), ops());
    }

    @Test void aDeltaSnapshotBuildsOnTheLastOneAndAnUnmatchedDeltaIsDropped() {
        openMap();
        KeyedDelta.Sender<MapSnapshot.Entry> server = new KeyedDelta.Sender<>(1, 0L);
        List<MapSnapshot.Entry> full = List.of(new MapSnapshot.City("c1", "Стрельна", "gd", 80, 16),
                new MapSnapshot.City("c2", "Пустошь", "gd", -80, 16));
        // The first keyed snapshot holds cities c1 and c2.
        Game.receive(new MapSnapshot.Data(OW, full, server.next(MapSnapshot.keyed(full), false)));
        List<MapSnapshot.Entry> next = List.of(new MapSnapshot.City("c1", "Новгород", "gd", 80, 16));
        // The next delta renames c1 and drops c2, and it is applied on top of the snapshot the
        // client holds.
        Game.receive(new MapSnapshot.Data(OW, next, server.next(MapSnapshot.keyed(next), false)));
        Game.Frame f = Game.render();
        assertTrue(f.has("Новгород"));
        assertFalse(f.has("Стрельна") || f.has("Пустошь"));
        // A sender with a different history, whose delta does not match the client's last state.
        KeyedDelta.Sender<MapSnapshot.Entry> other = new KeyedDelta.Sender<>(1, 0L);
        other.next(MapSnapshot.keyed(next), false);
        List<MapSnapshot.Entry> stale = List.of(new MapSnapshot.City("c3", "Чужой", "gd", 0, 80));
        Game.receive(new MapSnapshot.Data(OW, stale, other.next(MapSnapshot.keyed(stale), false)));
        // A snapshot for another dimension; neither this one nor the unmatched delta changes the
        // open overworld view.
        Game.receive(new MapSnapshot.Data("minecraft:the_nether", stale, null));
        f = Game.render();
        assertTrue(f.has("Новгород"));
        assertFalse(f.has("Чужой"));
    }

    @Test void textFramesRebuildTheMapOrOnlyTheirOwnPart() {
        openMap();
        // Each line starts with its row kind. The malformed "M|bad|row" must not stop the valid
        // rows from drawing.
        Game.receive(new TMap.TOut("I|10|500|32|1|ru|0\nT|ru|13382451|Руритания|0:0;1:0\n"
                + "C|c1|Стрельна|gd|80|16\nRD|gd|ru|200|150|30|70\nM|bad|row"));
        Game.Frame f = Game.render();
        assertTrue(f.has("Руритания") && f.has("Стрельна") && f.has("Рейд 70%"));
        // A "!" frame replaces only its own part: this clears the raids and leaves the cities.
        Game.receive(new TMap.TOut("!RD|none"));
        // An "R" result row shows its message as an error marked with ✖.
        Game.receive(new TMap.TOut("R|0|Недостаточно средств"));
        // Rows under another dimension's header are not drawn on the overworld map.
        Game.receive(new TMap.TOut("DM|minecraft:the_nether\nC|c9|Ад|gd|0|0"));
        f = Game.render();
        assertTrue(f.has("Стрельна") && f.has("✖ Недостаточно средств"));
        assertFalse(f.has("Рейд") || f.has("Ад"));
        Game.receive(new MapSnapshot.Data(OW, world(), null));   // typed: no flat prices on board
        assertEquals(500, TMap.cityCost);
        // The prices set by the "I" row above stay after the typed snapshot: the city costs 500,
        // and two cells cost 20.
        assertEquals(20, TMap.cellsCost(2));
    }

    @Test void withoutTheManageRightARouteStaysPersonal() {
        // The Info flag is false here, so the player lacks the manage right and the route scope
        // stays personal.
        Game.receive(new MapSnapshot.Data(OW, List.of(new MapSnapshot.Info(32, false, "ru", 0, 0, 0, 0, 0)), null));
        openMap();
        tap(163, 46);                // mode "Маршрут"
        tap(168, 466);               // scope toggle
        assertTrue(Game.render().has("Личный"));
    }

    /** A line delta (kind 1) as the server would send it: base hash, line count, changed lines. */
    static TMap.TOut delta(int baseHash, int lines, int at, String line) {
        ByteBuf buf = Unpooled.buffer();
        // Layout: kind 1, base hash (zigzag), total line count, number of changed lines (1), then
        // each change's index and text, capped at 262144 chars.
        new TnWriter(buf).u8(1).zigInt(baseHash).varInt(lines).varInt(1).varInt(at).str(line, 262_144);
        // Decoding goes through the client codec, which applies the delta to the last text
        // received.
        return TMap.TOut.CODEC.decode(buf);
    }

    @Test void aLineDeltaPatchesTheLastTextAndOneWithoutItsBaseAsksForAFullState() {
        String text = "I|10|500|32|1|ru|0\nC|c1|Стрельна|gd|80|16";
        Game.receive(new TMap.TOut(text));
        assertEquals("I|10|500|32|1|ru|0\nC|c1|Новгород|gd|80|16",
                delta(text.hashCode(), 2, 1, "C|c1|Новгород|gd|80|16").data());
        Game.clearSent();
        // A delta whose base hash matches nothing decodes to "!" instead of a patched text.
        assertEquals("!", delta(12345, 2, 1, "C|c1|Чужой|gd|80|16").data());
        assertEquals("!", delta(12345, 2, 1, "C|c1|Чужой|gd|80|16").data());
        Game.tick(1);
        assertEquals(List.of(new TMap.TIn("open", "")), Game.sent(TMap.TIn.class));  // once per 2 s
    }

    @Test void wheelZoomsAroundTheCursorArrowsPanAndSearchOrGoToRecentre() {
        Game.receive(new MapSnapshot.Data(OW, world(), null));
        openMap();
        // One wheel notch zooms in around the cursor, so block (200, −100) stays under it.
        Game.scroll(527, 207, 1);    // block (200, -100) under the cursor
        Game.move(527, 207);
        assertTrue(Game.render().has("X 200  Z -100   масштаб 0.60"));
        Game.press(GLFW_KEY_RIGHT, 0);   // 40 px = 66.7 blocks
        assertTrue(Game.render().has("X 266  Z -100"));
        tap(59, 65);                 // search box
        Game.type("стрел");
        Game.press(GLFW_KEY_ENTER, 0);
        Game.Frame f = Game.render();
        // The search match is centred, so its label sits at x 433 near the middle, and its
        // description line is shown.
        assertTrue(f.texts().stream().anyMatch(t -> t.text().equals("Стрельна") && t.x() == 433));
        assertTrue(f.has("Город «Стрельна» · GD · 80, 16"));
        tap(163, 65);                // go-to box
        Game.type("1000, -2000");
        Game.press(GLFW_KEY_ENTER, 0);
        // After the go-to, the centre pixel (427, 257) reads the typed coordinates.
        Game.move(427, 257);
        assertTrue(Game.render().has("X 1000  Z -2000"));
    }

    @Test void layerButtonsHideTheirLayerAndFogIsToldToTheServer() {
        Game.receive(new MapSnapshot.Data(OW, world(), null));
        openMap();
        // Background colour of an empty area with fog on.
        assertEquals(0x05080B, rgb(Game.render(), 700, 400));
        tap(180, 83);                // "Города"
        tap(360, 83);                // "Туман"
        Game.Frame f = Game.render();
        assertFalse(f.has("Стрельна"));
        assertTrue(f.has("Высота"));
        // Turning fog off changes the empty background, and marks stay while city labels are
        // hidden.
        assertEquals(0x0B1016, rgb(f, 700, 400));
        assertEquals(List.of("fog 0"), ops());
    }
}
