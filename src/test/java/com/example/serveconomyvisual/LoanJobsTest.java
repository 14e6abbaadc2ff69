package com.example.serveconomyvisual;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E26 loan-due reminders and balance history in config/serveconomy_visual/ui2.json. */
class LoanJobsTest {
    static final String TITLE = "Платёж по кредиту";
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    private void join() {
        Game.start(dir);
        Game.join("Player", "localhost");
    }

    private String ui2() throws IOException {
        return Files.readString(dir.resolve("config/serveconomy_visual/ui2.json"));
    }

    /** The server's /loan list line for loan #id, next payment in the given minutes. */
    private static void loanLine(int id, long minutes) {
        LocalDateTime due = LocalDateTime.now().plusMinutes(minutes);
        Game.chat(Component.literal(String.format("#%d обычный действует 1000 ₽ | долг 1100 ₽ (тело 1000 ₽)"
                        + " | к оплате 150 ₽ | след. %02d.%02d %02d:%02d", id, due.getDayOfMonth(),
                due.getMonthValue(), due.getHour(), due.getMinute())), true);
    }

    /** Ticks up to ~30 s (the reminder period), looking at the screen every 2.5 s (toasts live 5 s). */
    private static boolean toastWithin30s(String s) {
        for (int i = 0; i < 600; i += 50) {
            Game.tick(50);
            if (Game.render().has(s)) return true;
        }
        return false;
    }

    @Test void balanceHistoryAndLoanRemindersAreKeptInUi2JsonAcrossSessions() throws IOException {
        join();
        Game.receive(new Net.Profile(300_000, 0, "", "", 0, new EconomyRows.Currency("₽", 1.0)));
        Game.tick(200); // ~10 s: a history sample
        String json = ui2();
        assertTrue(json.contains("Player@localhost") && json.contains("300000"), json);
        loanLine(12, 180);
        assertTrue(Game.chatLog().stream().anyMatch(c -> c.getString().startsWith("#12 ")));
        assertTrue(toastWithin30s(TITLE));
        assertTrue(Game.render().has("Кредит 12: платёж"));
        assertTrue(ui2().contains("\"reminded\"") && ui2().contains("\"12|"), ui2());
        Game.advance(5_100); // that toast has gone
        assertFalse(toastWithin30s(TITLE)); // once per loan and due time

        Game.leave();
        join(); // a new session reads ui2.json again: the loan is still known and already reminded
        assertFalse(toastWithin30s(TITLE));
        assertTrue(ui2().contains("300000"));
    }

    @Test void remindersOnlyForDueWithinADayAndAgainWhenTheDueMoves() throws IOException {
        join();
        loanLine(5, 30 * 60);
        assertFalse(toastWithin30s(TITLE));
        loanLine(5, 120);
        assertTrue(toastWithin30s(TITLE));
        Game.advance(5_100);
        loanLine(5, 300);
        assertTrue(toastWithin30s(TITLE));
    }
}
