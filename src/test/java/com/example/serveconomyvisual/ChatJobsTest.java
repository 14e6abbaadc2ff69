/*
 * Feeds server chat lines to the client and checks what it does with them. Law announcements
 * become toasts and leave the chat. A second toast of the same title within 3 s is skipped, and a
 * flag in ui2.json turns the toasts off. Loan type and loan lines from /loan listings are parsed
 * into ui2.json while staying in chat. The second half sends TabData and checks the player list
 * overlay drawn while TAB is held, its row checks, and the return to the vanilla list when no row
 * is left.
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E37 chat parsing (law toasts, loans) and E24 the server's TAB list. */
class ChatJobsTest {
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    private void join() {
        Game.start(dir);
        Game.join("Player", "localhost");
    }

    private static void server(String line) { Game.chat(Component.literal(line), true); }

    /** A frame once fresh toasts have slid in (350 ms). */
    private static Game.Frame settled() {
        // 400 ms is past the 350 ms slide-in, so new toasts are fully drawn.
        Game.advance(400);
        return Game.render();
    }

    private static boolean inChat(String part) {
        return Game.chatLog().stream().anyMatch(c -> c.getString().contains(part));
    }

    // ---------------------------------------------------------------- E37

    @Test void lawAnnouncementsBecomeToastsAndLeaveTheChat() {
        join();
        // The leading colour code does not stop the line being recognised.
        server("§a[Закон принят] Амнистия (за 9, против 1)");
        Game.Frame f = settled();
        assertTrue(f.has("Закон принят") && f.has("«Амнистия»: за 9"), f.text());
        server("[Закон отклонён] Пошлины (за 2, против 5)");
        f = settled();
        // The first toast is still shown beside the second.
        assertTrue(f.has("Закон принят") && f.has("Закон отклонён") && f.has("«Пошлины»: за 2"), f.text());
        // Both announcement lines were taken out of the chat.
        assertFalse(inChat("Закон"), Game.chatLog().toString());
    }

    /** Within 3 s a second law toast of the same title is skipped, yet its line still leaves the chat. */
    @Test void lawToastsOfOneTitleAreThreeSecondsApart() {
        join();
        server("[Закон #7] Налог на роскошь. Голосование: /law (24 ч).");
        server("[Закон #8] Амнистия. Голосование: /law (12 ч).");
        // The second line arrived together with the first, so its toast is skipped.
        assertFalse(settled().has("Амнистия"));
        Game.advance(2_700);
        // This line arrives 400 + 2,700 = 3,100 ms after the first, past the 3 s gap.
        server("[Закон #9] Пошлины. Голосование: /law (6 ч).");
        Game.Frame f = settled();
        assertTrue(f.has("Закон #7") && f.has("Закон #9") && !f.has("Амнистия"), f.text());
        assertFalse(inChat("Закон #"));
    }

    @Test void lawLinesStayInChatWhenLawToastsAreOff() throws Exception {
        Path ui = dir.resolve("config/serveconomy_visual/ui2.json");
        Files.createDirectories(ui.getParent());
        // Written before join so the setting is read at startup.
        Files.writeString(ui, "{\"lawToasts\": false}");
        join();
        server("[Закон принят] Амнистия (за 9, против 1)");
        assertTrue(inChat("[Закон принят] Амнистия"));
        assertFalse(settled().has("Закон принят"));
    }

    /** Loan types and loans from /loan listings are kept in ui2.json; closed loans leave it. The lines stay in chat. */
    @Test void loanTypesAndLoansAreStored() throws Exception {
        join();
        // The comma decimal "0,5" is stored as the number 0.5.
        server("потреб «Потребительский»: 1–30 сут., до 4 платежей, ставка 0,5%/сут, комиссия 1%");
        server("#12 потреб действует 1000 ₽ | долг 900 ₽ (тело 800 ₽) | к оплате 150 ₽");
        server("#13 госзайм потреб заявка 500 ₽");
        Path ui = dir.resolve("config/serveconomy_visual/ui2.json");
        String saved = Files.readString(ui);
        assertTrue(saved.contains("\"name\": \"Потребительский\"") && saved.contains("\"ratePctDay\": 0.5")
                && saved.contains("\"debt\": \"900 ₽\"") && saved.contains("\"state\": true"), saved);
        // The repaid line drops loan #12 from the file, while application #13 stays.
        server("#12 потреб погашен 1000 ₽");
        saved = Files.readString(ui);
        assertTrue(!saved.contains("\"id\": 12,") && saved.contains("\"id\": 13,"), saved);
        assertTrue(inChat("#12 потреб погашен") && inChat("Потребительский"));
    }

    // ---------------------------------------------------------------- E24

    private static EconomyRows.TabPlayer row(String id, String name, String label, String rank, String flags) {
        return new EconomyRows.TabPlayer(id, name, label, 0x42A5F5, rank, flags);
    }

    @Test void tabListFromTheServerShowsWhileThePlayerListKeyIsHeld() {
        join();
        // The first row uses the local player's own id.
        String me = Minecraft.getInstance().player.getUUID().toString();
        Game.receive(new ModNet.TabData("TRI-NATION", "онлайн 2", List.of(
                row(me, "Player", "Союз", "Рядовой", "m"),
                row("00000000-0000-0000-0000-000000000002", "Alex", "Орда", "", ""))));
        // The overlay is drawn only while the player list key is held.
        assertFalse(Game.render().has("Alex"));
        Game.hold(TAB, true);
        Game.Frame f = Game.render();
        Game.hold(TAB, false);
        assertTrue(f.has("TRI-NATION") && f.has("онлайн 2") && f.has("Рядовой") && f.has("⚑")
                && f.has("Alex") && f.has("Орда") && f.has("Онлайн: 2"), f.text());
    }

    /** A row with a bad id is dropped alone; a list with no rows gives the vanilla list back. */
    @Test void badRowsAreDroppedAndAnEmptyListTurnsTheOverlayOff() {
        join();
        Game.receive(new ModNet.TabData("", "", List.of(
                row("not-a-uuid", "Ghost", "?", "", ""),
                row("00000000-0000-0000-0000-000000000002", "Alex", "Орда", "", ""))));
        Game.hold(TAB, true);
        Game.Frame f = Game.render();
        // The empty title falls back to the default header, and the count is 1 because the ghost
        // row was dropped.
        assertTrue(f.has("Tri-Nation") && f.has("Alex") && f.has("Онлайн: 1") && !f.has("Ghost"), f.text());
        // With its only row invalid, this list has no rows left and turns the overlay off while
        // TAB is still held.
        Game.receive(new ModNet.TabData("X", "", List.of(row("bad", "Ghost", "?", "", ""))));
        f = Game.render();
        Game.hold(TAB, false);
        assertFalse(f.has("Онлайн:") || f.has("Alex"), f.text());
    }
}
