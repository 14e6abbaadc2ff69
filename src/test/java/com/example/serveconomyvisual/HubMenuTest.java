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
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** E1 the hub's tile menu, E3 the workspace chrome's way back to it, and the 400 ms command throttle. */
class HubMenuTest {
    @TempDir Path dir;

    @BeforeEach void join() throws Exception { startSeen(dir); }

    @AfterEach void leave() { Game.leave(); }

    @Test void keyOAndTnmenuOpenTheTileMenuDrivenByKeysMouseAndWheel() {
        Game.command("tnmenu");
        assertInstanceOf(HubScreen.class, screen());
        Game.press(ESC, 0);
        assertNull(screen());
        // A small window: category 0 has 7 cards in 2 columns, 2 rows visible.
        Minecraft.getInstance().getWindow().setGuiScaledSize(427, 240);
        openHub(0);
        Game.Frame f = Game.render();
        assertTrue(f.has("ГЛАВНАЯ") && f.has("Купить") && !f.has("Как играть"), f.text());
        Game.scroll(200, 120, -1);
        Game.scroll(200, 120, -1);
        f = Game.render();
        assertTrue(f.has("Как играть") && !f.has("Купить"), f.text());
        // Tab moves to category 1, Right selects its second card, Enter runs it.
        Game.press(TAB, 0);
        Game.advance(1000);
        Game.render();
        Game.press(GLFW.GLFW_KEY_RIGHT, 0);
        Game.press(ENTER, 0);
        Game.advance(400);
        clickOn("Паспорт", 0);
        assertEquals(List.of("/city", "/passport"), Game.sent(String.class));
        Game.press(GLFW.GLFW_KEY_4, 0);
        Game.advance(1000);
        clickOn("Война", 0);
        assertInstanceOf(WarScreen.class, screen());
    }

    @Test void workspaceChromeTabsOpenTheHubAtTheirCategory() {
        openHub(4);
        clickOn("Настройки", 0);
        assertInstanceOf(Ui3SettingsScreen.class, screen());
        clickOn("ВОЙНА", 0);
        assertInstanceOf(HubScreen.class, screen());
        Game.advance(1000);
        Game.Frame f = Game.render();
        assertTrue(f.has("Карта") && f.has("Снабжение") && !f.has("Мой город"), f.text());
    }

    @Test void commandsAreSentAtMostOncePer400Ms() {
        openHub(1);
        Game.Text city = find(Game.render(), "Мой город");
        Runnable click = () -> Game.click(city.x() + 2, city.y() + 3, 0);
        click.run();
        click.run();
        Game.advance(300);
        click.run();
        assertEquals(List.of("/city"), Game.sent(String.class));
        // Refused calls do not move the window: 400 ms after the first send goes through.
        Game.advance(100);
        click.run();
        assertEquals(List.of("/city", "/city"), Game.sent(String.class));
    }
}
