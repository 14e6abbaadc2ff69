/*
 * Drives the hub's tabs through the Game harness, the way a player would. Before each test a
 * session is started in a fresh directory, and after each test it is left. Each test opens the
 * hub, clicks tab labels by their drawn text and feeds server payloads with Game.receive. It then
 * checks which screen is showing, which packets or chat commands were sent, and what the next
 * frame draws. The bank test writes balance history into ui2.json before the hub opens, so the
 * chart has samples to draw.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E2: the hub's tabs — roles, the personal-finance page, and the tabs served as commands. */
class HubTabsTest {
    /**
     * Each test gets its own directory, so config files written by one test cannot reach another.
     */
    @TempDir Path dir;

    /**
     * Runs before every test, so each one begins joined to a session rooted at dir.
     */
    @BeforeEach void join() throws Exception { startSeen(dir); }

    @AfterEach void leave() { Game.leave(); }

    @Test void politicsOpensTheRolesScreenWhereARoleIsGiven() {
        // The profile arrives before the hub opens, so the hub is built with this role already
        // known.
        Game.receive(new Net.Profile(0, 0, "Министр", "ru", 0, new EconomyRows.Currency("$", 1)));
        openHub(1);
        HubScreen hub = (HubScreen) screen();
        clickOn("Власть", 0);
        assertInstanceOf(RolesScreen.class, screen());
        // Opening the roles screen sends exactly one request for the role list, with an empty
        // argument.
        assertEquals(List.of(new TMap.TIn("roles", "")), Game.sent(TMap.TIn.class));
        // The reply is pipe-separated rows, one per line; the row named "Казначей" is the one
        // clicked next.
        Game.receive(new TMap.TOut("L|hdr|1\nL|r1|Казначей|0|0|gold|custom|tax\nP|tax|Налоги"));
        clickOn("Казначей", 0);
        clickOn("Ник игрока онлайн", 0);
        Game.type("Bob");
        clickOn("Назначить на роль", 0);
        // The give request carries the nick first and the role second, joined by "|".
        assertEquals(new TMap.TIn("rolegive", "Bob|Казначей"), last(TMap.TIn.class));
        Game.press(ESC, 0);
        // Esc goes back to the same hub instance rather than building a new one.
        assertSame(hub, screen());
    }

    @Test void bankPageDrawsTheBalanceChartAndLoanFiguresAndLinksTheServerBank() throws Exception {
        long now = System.currentTimeMillis();
        Files.createDirectories(dir.resolve("config/serveconomy_visual"));
        // Two samples, two hours and one hour ago, with raw balances 100000 and 150000; the
        // asserts expect 1500.00 $ and +500.00 $ (150000 and the 50000 rise, each shown divided by
        // 100).
        Files.writeString(dir.resolve("config/serveconomy_visual/ui2.json"), "{\"hist\":{\"Player@localhost\":[["
                + (now - 7_200_000L) + ",100000],[" + (now - 3_600_000L) + ",150000]]}}");
        openHub(0);
        clickOn("Банк", 0);
        // The worked example of LoanCalc: 1000 for 10 days, 3 payments, 1 %/day, 2 % fee.
        Game.press(TAB, 0);
        // Three TABs reach the payments field, whose value is replaced with 3; two more reach the
        // fee field, which becomes 2.
        Game.press(TAB, 0);
        Game.press(TAB, 0);
        Game.press(BACKSPACE, 0);
        Game.type("3");
        Game.press(TAB, 0);
        Game.press(TAB, 0);
        Game.press(BACKSPACE, 0);
        Game.type("2");
        Game.Frame f = Game.render();
        // Fee 2 % of 1000 is 20, leaving 980; each payment is 1000 / 3 = 333.33; the first
        // interest is 1 % × 1000 × 3 days = 30.00; the overpayment is 63.33 interest + 20 fee =
        // 83.33, which is 8.33 % of 1000.
        for (String s : List.of("1500.00 $", "+500.00 $", "На руки: 980.00 $ (комиссия 20.00 $)",
                "Проценты: 63.33 $", "Переплата: 83.33 $ (8.33%)", "день 3: 333.33 $ + % 30.00 $",
                "день 10: 333.33 $ + % 13.33 $"))
            assertTrue(f.has(s), s + " in\n" + f.text());
        clickOn("Банк сервера", 0);
        // The server-bank link is sent as the chat command /bank, not as a custom packet.
        assertEquals(List.of("/bank"), Game.sent(String.class));
    }

    @Test void loanCalculatorAsksToCheckUnusableNumbers() {
        // Opens the bank page directly, without going through the hub's tab buttons.
        Minecraft.getInstance().setScreen(new HubScreen("bank"));
        Game.press(TAB, 0);
        for (int i = 0; i < 4; i++) Game.press(BACKSPACE, 0);
        Game.type("0");
        Game.Frame f = Game.render();
        // A zero in the first field must show the check-the-numbers prompt and must not draw the
        // on-hand figure.
        assertTrue(f.has("Проверьте числа") && !f.has("На руки"), f.text());
    }

    @Test void otherTabsSendTheirCommandAndShowTheServerReply() {
        openHub(0);
        clickOn("Моя страна", 0);
        assertEquals(List.of("/country"), Game.sent(String.class));
        // A system line with a colour code comes back from the server; it is kept out of chat and
        // drawn inside the hub instead.
        Game.chat(Component.literal("§cВы не состоите в стране"), true);
        assertTrue(Game.chatLog().isEmpty());
        assertInstanceOf(HubScreen.class, screen());
        assertTrue(Game.render().has("Вы не состоите в стране"));
    }
}
