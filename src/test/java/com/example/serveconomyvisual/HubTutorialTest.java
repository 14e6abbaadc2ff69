package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** E6: a screen's tutorial card on the first visit, replayed with F1, hidden for good with "Не показывать". */
class HubTutorialTest {
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    @Test void firstVisitShowsTheCardF1ReplaysItAndNeverShowIsKept() throws Exception {
        Game.start(dir);
        Game.join("Player", "localhost");
        Game.press(GLFW.GLFW_KEY_O, 0);
        Game.tick(1);
        assertTrue(Game.render().has("Подсказка 1 из 3"));
        clickOn("Далее", 0);
        assertTrue(Game.render().has("Подсказка 2 из 3"));
        // Esc drops the card but keeps the hub; F1 plays it again from the first page.
        Game.press(ESC, 0);
        assertFalse(Game.render().has("Подсказка"));
        assertInstanceOf(HubScreen.class, screen());
        Game.press(GLFW.GLFW_KEY_F1, 0);
        assertTrue(Game.render().has("Подсказка 1 из 3"));
        clickOn("Не показывать", 0);
        assertTrue(Files.readString(dir.resolve("config/trination_ui.properties")).contains("tuts_seen=hub"));
        Game.press(ESC, 0);
        Game.press(GLFW.GLFW_KEY_O, 0);
        Game.tick(1);
        assertFalse(Game.render().has("Подсказка"));
    }
}
