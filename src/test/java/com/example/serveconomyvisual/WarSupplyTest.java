/*
 * Opens the supply and war statistics screens from the hub's war category and feeds them server
 * replies as lines of pipe-separated fields. Each test joins with a profile for the country
 * Европа, opens a screen through openFromHub, and reads the requests it sent through ops() and
 * last(). Replies arrive as TMap.TOut payloads whose first two fields name the reply and the row
 * kind. The supply tests also pick a target on the map screen and come back. The war tests switch
 * tabs and start a season and a raid.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E33 supply drop screen and E34 war statistics, opened from the hub's war category. */
class WarSupplyTest {
    @TempDir Path dir;

    @BeforeEach void join() throws Exception {
        // Each test starts in its own directory and receives a profile with rank Правитель and
        // country Европа.
        startSeen(dir);
        Game.receive(new Net.Profile(0, 0, "Правитель", "Европа", 0, new EconomyRows.Currency("$", 1)));
    }

    /** The hub's category ВОЙНА, then the card. */
    static void openFromHub(String card) {
        // Category 3 is ВОЙНА; after clicking the card one tick passes before the test reads
        // ops().
        openHub(3);
        clickOn(card, 0);
        Game.tick(1);
    }

    static String last() {
        List<String> o = ops();
        // The newest sent operation; an empty list throws, failing the test.
        return o.get(o.size() - 1);
    }

    @Test void supplyOrdersHereAndAtAPickedPoint() {
        // Вызвать здесь later orders at this position, sent as 100 and -50.
        Minecraft.getInstance().player.setPos(100.7, 64, -50.2);
        openFromHub("Снабжение");
        assertInstanceOf(SupplyScreen.class, Minecraft.getInstance().screen);
        assertEquals(List.of("supply "), ops());
        // Prices and the treasury are drawn divided by 100: 5000 as 50.00, 250 as 2.50 and 123456
        // as 1234.56.
        Game.receive(new TMap.TOut("SU|I|60|5|123456|1|45\nSU|K|medkit|Аптечка|5000||Бинты\nSU|K|ammo|Патроны|250|Ранг|Ящик"));
        Game.Frame f = Game.render();
        assertTrue(f.has("Казна: 1234.56 · скидка за звание: 5% · следующий заказ через") && f.has("доставка через 45 с"), f.text());
        assertTrue(f.has("Аптечка — 50.00") && f.has("Бинты") && f.has("Патроны — 2.50") && f.has("Ранг: Ящик"), f.text());
        clickOn("Вызвать здесь", 0);
        // The order carries the kit id, x, z and 20 lowercase hex digits.
        assertTrue(last().matches("supply order\\|medkit\\|100\\|-50\\|[0-9a-f]{20}"), last());
        clickOn("На карте", 0);
        assertInstanceOf(TMapScreen.class, Minecraft.getInstance().screen);
        Game.click(527, 297, 0);   // 100 px right, 40 px below the centre at 0.5 px per block
        // At 0.5 px a block, 100 px right and 40 px down are 200 and 80 blocks from the player, so
        // -50 + 80 and 100 + 200 give 300, 30.
        assertTrue(Game.render().has("Цель: 300, 30  расстояние"));
        clickOn("Подтвердить цель", 0);
        assertInstanceOf(SupplyScreen.class, Minecraft.getInstance().screen);
        assertTrue(last().matches("supply order\\|medkit\\|300\\|30\\|[0-9a-f]{20}"), last());
    }

    /** SupplyScreen.onData: short rows dropped, a bad number stops its row only, kits always replaced. */
    @Test void supplyReplyRows() {
        openFromHub("Снабжение");
        // This reply shows the admin-off text, and the kit row with only two fields is dropped,
        // leaving one order button.
        Game.receive(new TMap.TOut("SU|I|0|7|100|0|30\nSU|K|kit|Набор|100||Описание\nSU|K|short|Мало"));
        Game.Frame f = Game.render();
        assertTrue(f.has("Вызов снабжения отключён администратором") && f.has("заказ доступен"), f.text());
        assertEquals(1, f.texts().stream().filter(t -> t.text().equals("Вызвать здесь")).count());
        // oops sits in a number field: the discount before it becomes 3, later fields keep their
        // values, and with no SU|K rows the kit list empties.
        Game.receive(new TMap.TOut("SU|I|0|3|oops|1|30"));
        f = Game.render();
        assertTrue(f.has("скидка за звание: 3%") && f.has("Наборов пока нет"), f.text());
        assertTrue(f.has("отключён администратором"), "the flag after the bad number keeps its value");
    }

    @Test void warStatisticsTabsAndActions() {
        Minecraft.getInstance().player.setPermissionLevel(2);
        openFromHub("Война");
        assertInstanceOf(WarScreen.class, Minecraft.getInstance().screen);
        // Opening the war screen asks for stats and season at once.
        assertEquals(List.of("stats ", "season "), ops());
        Game.receive(new TMap.TOut("ST|C|Европа|12|3|1|0|0|125\nST|P|Ник|5|2|20|7\nST|G|Ник|35"));
        // 90061 s is 86400 + 3600 + 60 + 1, drawn as 1 д 1 ч 1 мин; the country's 125 is drawn as
        // 12.5 points.
        Game.receive(new TMap.TOut("SE|A|1|Весна|90061|500\nSE|R|1|Европа|125\nSE|T|Чемпион"));
        Game.Frame f = Game.render();
        assertTrue(f.has("Боевая статистика · сезон «Весна»") && f.has("1. Европа")
                && f.has("очки 12.5 · города 3 · убийства 12 ·"), f.text());
        clickOn("Игроки", 0);
        f = Game.render();
        // 7 hits of 20 shots give 35%, which also names Ник the best gunner.
        assertTrue(f.has("1. Ник") && f.has("уб 5 · см 2 · точность 35%") && f.has("Лучший наводчик: Ник (35%)"), f.text());
        clickOn("Сезон", 0);
        f = Game.render();
        assertTrue(f.has("Идёт «Весна», осталось 1 д 1 ч 1 мин · награда победителю: 500") && f.has("12.5 очк.")
                && f.has("Титул вашей страны: Чемпион"), f.text());
        clickOn("Начать 7 дн.", 0);
        // The season button sends its length, 7, and the name Сезон.
        assertEquals("season start|7|Сезон", last());
        Game.clearSent();
        clickOn("Рейды", 0);
        assertEquals(List.of("stats ", "season ", "raid "), ops());
        // The header turns into raids on with 300 s to hold and radius 64; the raid row gives 40%
        // and 120 s left.
        Game.receive(new TMap.TOut("RS|hdr|1|300|64\nRS|R|Европа|Столица|40|120"));
        f = Game.render();
        assertTrue(f.has("Рейды включены: удерживайте базу врага 300 с, радиус 64 блоков")
                && f.has("Европа → база «Столица»") && f.has("40% · осталось 120 с"), f.text());
        clickOn("Начать рейд", 0);
        assertEquals("raid start", last());
    }

    /** "My stats": accuracy needs shots, a rank without a next level shows max, a reply without K keeps the rank. */
    @Test void myStatsAccuracyAndRank() {
        openFromHub("Война");
        clickOn("Моя статис", 0);
        // With zero shots accuracy shows "—" instead of a percentage, and 900 experience is marked
        // as the maximum.
        Game.receive(new TMap.TOut("ST|M|me|4|1|0|0\nST|K|Полковник|900|0|Орден|5"));
        Game.Frame f = Game.render();
        assertTrue(f.has("Звание: Полковник · ме") && f.has("опыт 900 (макс.) · скидка снабжения 5%"), f.text());
        assertEquals("—", value(f, "Точность (в пределах 20 м)"));
        // A stats reply with no K row keeps the earlier rank, and 7 of 20 shots now give 35%.
        Game.receive(new TMap.TOut("ST|M|me|4|1|20|7"));
        f = Game.render();
        assertEquals("35%", value(f, "Точность (в пределах 20 м)"));
        assertTrue(f.has("Звание: Полковник"), f.text());
        assertEquals("0", value(f, "Урон артиллерии"), "missing fields read as 0");
    }

    /** The value drawn on the same row as a label. */
    static String value(Game.Frame f, String label) {
        // Finds the label by exact text and takes the first text on the same y to its right; a
        // missing label fails naming it.
        Game.Text l = f.texts().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
        return f.texts().stream().filter(t -> t.y() == l.y() && t.x() > l.x()).map(Game.Text::text).findFirst().orElseThrow();
    }
}
