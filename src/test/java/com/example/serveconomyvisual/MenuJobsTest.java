/*
 * Tests that server chest menus are replaced by the mod's screens, chosen from the container
 * title. A kind marker between zero-width spaces, or a known title, selects the screen. Each test
 * starts a fresh session and opens containers whose item stacks carry lore and tags. It then
 * checks the screen class, the slot clicks relayed to the server, the bank-form packets with their
 * revision numbers, and chat commands. Chat is also routed to a menu's status line when it follows
 * a click.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E8-E13: server chest menus replaced by the mod's screens, and chat routed to their status. */
class MenuJobsTest {
    /**
     * A fresh directory per test, so favourites and other saved state start empty.
     */
    @TempDir Path dir;

    @BeforeEach void join() {
        // Unlike the hub and map tests, this joins with Game.start and Game.join directly.
        Game.start(dir);
        Game.join("Player", "localhost");
    }

    @AfterEach void leave() { Game.leave(); }

    // ---------------------------------------------------------------- E8

    @Test void eventEditorKitAndBackpackKeepTheServerMenu() {
        Game.openContainer("Редактор событий", List.of(item("Образец лута")));
        // The event-editor title opens this screen without any marker.
        assertInstanceOf(WorkspaceInventoryScreen.class, screen());
        Game.Frame f = Game.render();
        assertTrue(f.has("Настройки события"), f.text());
        // Slot 0 of a one-row chest lies just above the "Inventory" label.
        Game.Text inv = find(f, "Inventory");
        // The empty slots are drawn too: the player's first inventory slot lies just below the label.
        assertEquals(0x909090, rgb(f, inv.x() + 4, inv.y() + 14));
        // 12 px above the label is slot 0 of the one-row chest, so the click goes to the server as
        // a plain PICKUP on slot 0.
        Game.click(inv.x() + 4, inv.y() - 12, 0);
        assertEquals(List.of(new Game.SlotClick(menuId(), 0, 0, ClickType.PICKUP)), Game.sent(Game.SlotClick.class));
        // The kit and pack markers also keep the server menu, and each draws a note about it.
        Game.openContainer("\u200bkit\u200bНабор воина", List.of(item("Меч")));
        f = Game.render();
        assertTrue(f.has("Набор воина") && f.has("Редактор набора использует"), f.text());
        Game.openContainer("\u200bpack\u200bРюкзак", List.of(item("Меч")));
        assertTrue(Game.render().has("Рюкзак использует"));
    }

    // ---------------------------------------------------------------- E9

    private static void openBankForm(Object... data) {
        // The data pairs become tags on the single item, and the form reads its session, mode and
        // currency from them.
        Game.openContainer("\u200bbankform\u200bВклад: внести", List.of(tagged(item("Форма"), data)));
        assertInstanceOf(BankFormScreen.class, screen());
        Game.click(40, 120, 0); // the amount box (canvas 18,76 below the 34 px top bar)
    }

    private static void openDeposit() {
        // Session "s1" in deposit mode, with ₽ as the account currency.
        openBankForm("session", "s1", "mode", "DEPOSIT", "currency", "₽");
    }

    @Test void bankFormReviewsConfirmsAndGoesBack() {
        openDeposit();
        int id = menuId();
        Game.Frame f = Game.render();
        assertTrue(f.has("Вклад: внести") && f.has("Сумма в валюте счёта") && f.has("₽"), f.text());
        Game.type("100");
        Game.press(ENTER, 0);
        // Enter sends a review at revision 0, carrying the session and the typed amount.
        assertEquals(new BankFormNet.Submit(id, "s1", 0, "review", "100"), last(BankFormNet.Submit.class));
        assertTrue(Game.render().has("Ожидание ответа сервера"));
        // The server answers at revision 1; its text replaces the waiting message.
        Game.receive(new BankFormNet.State(id, "s1", 1, "100", "Комиссия: 1 ₽\nИтого: 101 ₽", true, false));
        f = Game.render();
        assertTrue(f.has("Итого: 101 ₽") && !f.has("Ожидание ответа"), f.text());
        clickOn("Подтвердить", 0);
        // Confirm carries the revision of the last state and the same amount.
        assertEquals(new BankFormNet.Submit(id, "s1", 1, "confirm", "100"), last(BankFormNet.Submit.class));
        Game.receive(new BankFormNet.State(id, "s1", 2, "100", "Вклад пополнен", false, true));
        assertTrue(Game.render().has("Вклад пополнен"));
        clickOn("Вернуться в банк", 0);
        // Back carries revision 2, taken from the latest state.
        assertEquals(new BankFormNet.Submit(id, "s1", 2, "back", "100"), last(BankFormNet.Submit.class));
    }

    /** A quote counts only for the amount it was made for, and only if it is not older. */
    @Test void bankFormDropsOlderAndOutdatedQuotesAndUnlocksAfterEightSeconds() {
        openDeposit();
        int id = menuId();
        Game.type("100");
        Game.press(ENTER, 0);
        Game.receive(new BankFormNet.State(id, "s1", 3, "100", "Можно подтвердить", true, false));
        // Revision 2 arrives after revision 3 and is ignored.
        Game.receive(new BankFormNet.State(id, "s1", 2, "100", "Старый ответ", true, false));
        assertFalse(Game.render().has("Старый ответ"));
        // The box now reads 1005, so the quote for 100 no longer applies and the confirm click
        // sends nothing.
        Game.type("5"); // 1005 no longer matches the quote
        clickOn("Подтвердить", 0);
        assertEquals(1, Game.sent(BankFormNet.Submit.class).size());
        Game.receive(new BankFormNet.State(id, "s1", 3, "100", "Можно подтвердить", true, false));
        assertTrue(Game.render().has("Сумма изменена. Повторите проверку условий."));
        // Enter sends a new review, this time for 1005.
        Game.press(ENTER, 0);
        assertEquals("1005", last(BankFormNet.Submit.class).amount());
        // 161 ticks at 20 per second is just over 8 s, after which the form stops waiting.
        Game.tick(161);
        assertTrue(Game.render().has("Ответ задерживается. Повторите проверку"));
    }

    @Test void bankFormWithoutSessionOrChannelSendsNothing() {
        // With no session tag, neither review nor back sends a packet.
        openBankForm("mode", "DEPOSIT");
        Game.type("100");
        Game.press(ENTER, 0);
        clickOn("Вернуться в банк", 0);
        assertTrue(Game.sent(BankFormNet.Submit.class).isEmpty());
        // Without the Submit channel the form shows a not-supported message instead of sending.
        Game.lackChannel(BankFormNet.Submit.TYPE.id());
        openBankForm("session", "s2", "mode", "INGOT_ALL", "currency", "₽");
        // In all-ingots mode the amount box is locked, so typing has no effect.
        Game.type("7"); // all ingots: the box is locked at "Все"
        Game.press(ENTER, 0);
        Game.Frame f = Game.render();
        assertTrue(f.has("Сервер не поддерживает эту форму.") && f.has("Будут внесены все обычные слитки"), f.text());
        assertTrue(Game.sent(BankFormNet.Submit.class).isEmpty());
    }

    // ---------------------------------------------------------------- E10

    private static Net.Income income(boolean full, long my) {
        List<Long> in = new java.util.ArrayList<>(), out = new java.util.ArrayList<>();
        // Sixty samples of inflow 100 and outflow 40 feed the live chart.
        for (int i = 0; i < 60; i++) { in.add(100L); out.add(40L); }
        return new Net.Income(new EconomyRows.IncomeHead(full, true, 500_000, 100_000, 20_000, my, 125,
                1800, 3600, 0, 0, 7, "Союз"),
                List.of(new EconomyRows.IncomeShare("tax", 75_000), new EconomyRows.IncomeShare("trade", 25_000)), in, out);
    }

    @Test void incomePanelDrawsThePayloadSwitchesTabsAndGoesToTheTreasury() {
        Game.openContainer("\u200bincome\u200bДоходы", List.of());
        assertInstanceOf(IncomeScreen.class, screen());
        assertTrue(Game.render().has("Загрузка данных…"));
        Game.receive(income(true, 0));
        Game.Frame f = Game.render();
        assertTrue(f.has("Доходы страны · Союз") && f.has("Налоги") && f.has("75%") && f.has("25%"), f.text());
        clickOn("Живой график", 0);
        f = Game.render();
        assertTrue(f.has("В эфире") && f.has("Приход +") && !f.has("Налоги"), f.text());
        clickOn("◀ Казна", 0);
        // The treasury back button sends /gov as a chat command.
        assertTrue(Game.sent().contains("/gov"), Game.sent().toString());
    }

    @Test void citizensSeeOnlyTheirShare() {
        Game.openContainer("\u200bincome\u200bДоходы", List.of());
        // With the full flag off, the panel shows the citizen's own share and has no live-chart
        // tab.
        Game.receive(income(false, 1_250));
        Game.Frame f = Game.render();
        assertTrue(f.has("Моя доля") && f.has("Мой доход от казны") && !f.has("Живой график"), f.text());
    }

    // ---------------------------------------------------------------- E11

    @Test void economyMenuShowsCardsSendsClicksSearchesAndKeepsFavourites() {
        Minecraft.getInstance().getWindow().setGuiScaledSize(1000, 480); // room for the side panels
        // Card titles are rewritten: a raw "Вклад: внести" entry is drawn as "Внести на вклад",
        // with its lore kept.
        Game.openContainer("\u200bbank\u200bБанк", twoRows(
                item("§a▶ Вклад: внести", "Ставка 2% в сутки"),
                item("Казна: снять деньги", "Только для министра"),
                item("Кредиты", "Оформить кредит")));
        assertInstanceOf(EconScreen.class, screen());
        Game.Frame f = Game.render();
        assertTrue(f.has("Внести на вклад") && f.has("Ставка 2% в сутки") && f.has("Получить из казны")
                && f.has("Мой баланс"), f.text());
        clickOn("Получить из казны", 0);
        // Clicking the second card sends a PICKUP on slot 1.
        assertEquals(List.of(new Game.SlotClick(menuId(), 1, 0, ClickType.PICKUP)), Game.sent(Game.SlotClick.class));
        clickOn("Поиск по названию и описанию", 0);
        // Search ignores case: "КРЕДИТ" matches "Кредиты".
        Game.type("КРЕДИТ");
        f = Game.render();
        assertTrue(f.has("Кредиты") && !f.has("Внести на вклад"), f.text());
        Game.press(ESC, 0); // clears the search
        Game.hold(SHIFT, true);
        // Shift with the right button only toggles a favourite, and no slot click is sent.
        clickOn("Внести на вклад", 1);
        Game.hold(SHIFT, false);
        assertTrue(Game.render().has("Добавлено в избранное"));
        clickOn("★ Избранное", 0);
        f = Game.render();
        assertTrue(f.has("Внести на вклад") && !f.has("Кредиты"), f.text());
        // Only the earlier card click has reached the server.
        assertEquals(1, Game.sent(Game.SlotClick.class).size());
    }

    @Test void sidePanelsShowPriceChartAndRankBarsByTheme() {
        Minecraft.getInstance().getWindow().setGuiScaledSize(1000, 480);
        // Price history from 1 to 1.5 is drawn as ×1.50, a rise of +50.0 %.
        Game.receive(new Net.Charts(Map.of("minecraft:gold_nugget", List.of(1f, 1.5f)), 1f, 1.5f));
        Game.openContainer("\u200bbuyer\u200bСкупщик", twoRows(item("Самородки")));
        Game.Text card = find(Game.render(), "Самородки");
        // Hovering a card fills the side panel with that item's price chart.
        Game.move(card.x() + 2, card.y() + 3);
        Game.Frame f = Game.render();
        assertTrue(f.has("История цены") && f.has("gold_nugget") && f.has("×1.50") && f.has("+50.0%"), f.text());
        clickOn("Самородки", 0); // untyped buyer card: not sent
        assertTrue(Game.render().has("сервер не прислал тип карточки"));
        assertTrue(Game.sent(Game.SlotClick.class).isEmpty());
        Game.receive(new Net.Rank(List.of(new EconomyRows.Rank("u", "Союз", 500_000, 12, 0),
                new EconomyRows.Rank("h", "Орда", 250_000, 8, 0))));
        Game.openContainer("\u200brank\u200bРейтинг", List.of(item("Союз")));
        f = Game.render();
        // Орда's 250000 is drawn as 2500.00 $.
        assertTrue(f.has("Рейтинг стран") && f.has("Орда") && f.has("2500.00 $ | Жителей"), f.text());
    }

    // ---------------------------------------------------------------- E12

    private static void openSellPrompt() {
        Game.openContainer("\u200bmarket\u200bРынок", List.of(
                tagged(item("Продать из руки"), "tn_trade_ui", 1, "tn_trade_kind", "action", "tn_trade_action", "sell_prompt"),
                tagged(item("Алмаз", "Цена 10"), "tn_trade_ui", 1, "tn_trade_kind", "lot")));
        clickOn("Продать из руки", 0);
        assertInstanceOf(TradePriceScreen.class, screen());
    }

    @Test void sellPromptSendsMarketSell() {
        openSellPrompt();
        // Replacing the menu with the price screen also sends the container-close packet.
        assertFalse(Game.sent(net.minecraft.client.multiplayer.ClientPacketListener.ContainerClosed.class).isEmpty());
        assertTrue(Game.render().has("Итоговую цену и комиссию покажет сервер"));
        Game.type("12,5");
        clickOn("Моя страна", 0);
        clickOn("Проверить и выставить", 0);
        // A price typed with a comma is sent with a dot in the market sell command, and the screen
        // closes.
        assertEquals("/market sell 12.5 common", Game.sent(String.class).get(0));
        assertNull(screen());
    }

    @Test void sellPriceMustBePositiveWithAtMostTwoDecimals() {
        openSellPrompt();
        // Zero and a third decimal place are both rejected with the same hint.
        for (String bad : List.of("0,00", "1.234")) {
            Game.press(65, 2); // Ctrl+A
            Game.type(bad);
            clickOn("Проверить и выставить", 0);
            assertTrue(Game.render().has("Введите цену больше нуля, например 12.5"), bad);
        }
        clickOn("Назад", 0);
        // Back from the price screen sends /market my.
        assertEquals(List.of("/market my"), Game.sent(String.class));
    }

    // ---------------------------------------------------------------- E13

    /** Only server lines (no bound chat type) within 2.5 s of the last click or key reach the status. */
    @Test void serverChatRightAfterAClickShowsInTheMenuStatus() {
        Game.openContainer("\u200bjob\u200bРабота", List.of(item("Взять заказ")));
        clickOn("Взять заказ", 0);
        // 2.4 s after the click is still inside the 2.5 s window.
        Game.advance(2_400);
        Game.chat(Component.literal("Заказ принят"), true);
        assertTrue(Game.render().has("Заказ принят"));
        // A line copied into the status still stays in chat.
        assertTrue(Game.chatLog().stream().anyMatch(c -> c.getString().equals("Заказ принят")));
        Game.chat(Component.literal("Игрок пишет"), false);
        Game.advance(200);
        // This reply comes 2.6 s after the click, so it reaches chat only and not the status.
        Game.chat(Component.literal("Поздний ответ"), true);
        Game.Frame f = Game.render();
        assertTrue(f.has("Заказ принят") && !f.has("Игрок пишет") && !f.has("Поздний ответ"), f.text());
    }
}
