/*
 * Checks the moderator badge, panel and forced-check screen by feeding ModState and CheckState
 * payloads, pressing keys or clicking drawn labels, and reading what the client sent. The state
 * helper always carries one check, one report and one log line and varies only its three flags.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E35 moderator panel and badge, E36 forced check. */
class ModJobsTest {
    /**
     * GLFW key code for F7, the panel key.
     */
    static final int F7 = 296;
    @TempDir Path dir;

    @BeforeEach void join() {
        Game.start(dir);
        Game.join("Player", "localhost");
    }

    @AfterEach void leave() { Game.leave(); }

    /**
     * Flags are moderator, operator and open, in that order.
     */
    private static ModNet.ModState state(boolean mod, boolean op, boolean open) {
        return new ModNet.ModState(mod, op, open,
                List.of(new EconomyRows.Check("Griefer", "Mod", 125)),
                List.of(new EconomyRows.Report("12:00", "Alex", "Griefer", "чит")),
                List.of(new EconomyRows.ModLog("12:05", "Mod", "kick", "Griefer", "")));
    }

    // ---------------------------------------------------------------- E35

    @Test void moderatorPanelSendsModCommandsAndTheBadgeCountsReports() {
        Game.receive(state(true, false, false));
        // One pending check and one report; the exclamation mark flags the report as unseen.
        assertTrue(Game.render().has("МОД · пров. 1 · жал. 1! F7"));
        Game.press(F7, 0);
        Game.tick(1);
        assertInstanceOf(ModPanelScreen.class, Minecraft.getInstance().screen);
        clickOn("Player", 0);
        assertTrue(Game.render().has("Игрок: Player"));
        // The reason typed here is appended to each command sent afterwards.
        clickOn("Причина (необязательно)", 0);
        Game.type("спам");
        clickOn("Кик", 0);
        clickOn("Мут на срок", 0);
        clickOn("Проверки (1)", 0);
        // The check's 125 seconds read as 2:05.
        assertTrue(Game.render().has("Griefer — модератор Mod · 2:05"));
        clickOn("Чист", 0);
        // The timed mute goes out with a 1d duration.
        assertEquals(List.of("/mod kick Player спам", "/mod mute Player 1d спам", "/check end Griefer clean"),
                Game.sent(String.class));
        Game.press(ESC, 0);
        assertTrue(Game.render().has("жал. 1 F7")); // the report is seen now
        Game.hold(TAB, true);
        assertFalse(Game.render().has("МОД")); // no badge over the player list
        Game.hold(TAB, false);
    }

    /** The panel is for moderators only; the journal tab and the permanent ban for operators only. */
    @Test void panelOpensForModeratorsOnlyAndTheJournalForOperators() {
        // Without the moderator flag neither F7 nor the open flag shows the panel, and no badge is
        // drawn.
        Game.receive(state(false, false, true));
        Game.press(F7, 0);
        Game.tick(1);
        Game.Frame f = Game.render();
        assertNull(Minecraft.getInstance().screen);
        assertFalse(f.has("МОД"), f.text());
        // Moderator with open set: the panel appears on the state alone, without the operator-only
        // tab and ban.
        Game.receive(state(true, false, true));
        f = Game.render();
        assertTrue(f.has("Панель модератора") && !f.has("Журнал") && !f.has("Бан навсегда"), f.text());
        Game.receive(state(true, true, true));
        clickOn("Журнал", 0);
        f = Game.render();
        assertTrue(f.has("12:05 Mod · kick Griefer"), f.text());
    }

    // ---------------------------------------------------------------- E36

    @Test void forcedCheckLocksTheScreenAndSendsMessages() {
        Game.receive(new ModNet.CheckState(true, "Зайдите в голосовой канал\nи ждите модератора"));
        Game.Frame f = Game.render();
        assertTrue(f.has("ПРОВЕРКА") && f.has("Зайдите в голосовой канал") && f.has("и ждите модератора"), f.text());
        // Escape does not close the check screen.
        Game.press(ESC, 0);
        Game.command("tnmenu"); // any other screen is replaced by the check
        assertInstanceOf(CheckScreen.class, Minecraft.getInstance().screen);
        // Clearing the screen directly is undone on the next tick.
        Minecraft.getInstance().setScreen(null);
        Game.tick(1);
        assertInstanceOf(CheckScreen.class, Minecraft.getInstance().screen);
        // Whitespace alone is not sent, as the one-message list below shows; the next message goes
        // out trimmed.
        Game.type("  ");
        Game.press(ENTER, 0);
        Game.type(" я тут ");
        clickOn("Отправить", 0);
        assertEquals(List.of(new ModNet.CheckMsg("я тут")), Game.sent(ModNet.CheckMsg.class));
        Game.receive(new ModNet.CheckState(false, ""));
        assertNull(Minecraft.getInstance().screen);
    }
}
