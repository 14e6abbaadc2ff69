/*
 * Two toasts become unread entries in the notification centre, opened from the hub's "Мои дела"
 * card. The "Тревоги" filter hides money entries, and clicking an entry marks it read. Opening
 * "Мои дела" sends a TIn deeds request. The TOut answer lists a loan deed, and clicking that deed
 * opens the hub at the loan calculator.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E7: the notification centre opened from the hub — filters, read marks, deeds and their targets. */
class HubNotifsTest {
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    @Test void notificationCentreFiltersMarksReadAndOpensDeeds() throws Exception {
        startSeen(dir);
        // The tax toast shows under the [Деньги] category.
        Game.receive(new Net.Toast("Налог", "Списано 5 $", 0xFFD54F));
        Game.receive(new Net.Toast("Тревога", "Ракетная опасность", 0xEF5350));
        openHub(4);
        clickOn("Мои дела", 0);
        assertInstanceOf(Notifs.NScreen.class, screen());
        Game.Frame f = Game.render();
        assertTrue(f.has("непрочитано: 2") && f.has("● [Деньги] Налог"), f.text());
        clickOn("Тревоги", 0);
        f = Game.render();
        assertTrue(f.has("[Тревога] Тревога") && !f.has("[Деньги]"), f.text());
        // Clicking the entry marks it read, so the unread count drops to 1.
        clickOn("[Тревога]", 0);
        assertTrue(Game.render().has("непрочитано: 1"));
        clickOn("Мои дела", 0);
        assertEquals(List.of(new TMap.TIn("deeds", "")), Game.sent(TMap.TIn.class));
        Game.receive(new TMap.TOut("D|2|Погасить кредит|0|tab:bank"));
        clickOn("Погасить кредит", 0);
        assertInstanceOf(HubScreen.class, screen());
        assertTrue(Game.render().has("Калькулятор кредита"));
    }
}
