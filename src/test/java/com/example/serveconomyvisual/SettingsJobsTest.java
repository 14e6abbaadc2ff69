/*
 * Checks client settings end to end through the Game harness. It covers how sounds from other mods
 * are rescaled by the military and alert volumes, the settings screen, the /tnhud command, the HUD
 * editor, the theme key and the mod-list config screen. Each test starts the game in a temporary
 * directory with a given client config body, then acts through commands, key presses, clicks,
 * drags and scrolls. It reads both rendered text and the files under config. The sound helpers
 * send an instance through the sound manager and take what reaches the engine, so volumes are seen
 * after every handler has run; Game.leave runs after each test.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E23 mod sound volumes, E27 settings, E28 /tnhud, E29 HUD editor, E30 theme key, E31 config screen. */
class SettingsJobsTest {
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    /**
     * Reads a file under the test's config folder; the tests check it with contains, so key order
     * and other lines do not matter.
     */
    private String file(String name) throws IOException {
        return Files.readString(dir.resolve("config").resolve(name));
    }

    private static void pressKey(int key) {
        // Presses with modifier 0, then runs one tick before the test reads the next frame.
        Game.press(key, 0);
        Game.tick(1);
    }

    /** Another mod plays a sound; what the sound engine gets after the event handlers. */
    private static SoundInstance play(SoundInstance s) {
        // Plays through the sound manager so handlers can swap or rescale the instance; lastSound
        // returns what the engine got, which may be another object.
        Minecraft.getInstance().getSoundManager().play(s);
        return lastSound();
    }

    /** A sound at a place in the world. */
    private static SoundInstance sound(String ns, String path) {
        // Volume 0.8, pitch 1, source PLAYERS and position 10, 64, -20; the volume checks work
        // from 0.8, e.g. 0.8 × 0.25 = 0.2, and the position must survive rescaling.
        return new SimpleSoundInstance(ResourceLocation.fromNamespaceAndPath(ns, path), SoundSource.PLAYERS, 0.8f, 1f, 10, 64, -20);
    }

    private static Net.Profile profile() {
        // Rank Министр and country Союз; the compact card shows " · Министр" from this profile.
        return new Net.Profile(300_000, 0, "Министр", "Союз", 0x66BB6A, new EconomyRows.Currency("₽", 1.0));
    }

    // ---- E23

    @Test void militaryModSoundsFollowTheMilitaryVolumeSlider() throws IOException {
        startSeen(dir, "");
        // servearms is one of the namespaces the military slider scales.
        SoundInstance shot = sound("servearms", "rifle_shot");
        assertSame(shot, play(shot)); // full volume: the original sound plays
        Game.command("tnsettings");
        // The slider track is taken to start at the label's x and run 270 px, 12 px below the
        // label, so x + 67.5 sets 0.25.
        Game.Text mil = find(Game.render(), "Военные звуки");
        Game.click(mil.x() + 270 * 0.25, mil.y() + 12, 0); // a quarter along the 270 px track
        // Releasing on the slider plays a preview, read here before the next played sound replaces
        // it.
        SoundInstance preview = lastSound();
        assertEquals("minecraft:entity.generic.explode", preview.getLocation().toString());
        assertEquals(0.15f, preview.getVolume(), 1e-4); // 0.25 x 0.6
        Game.press(ESC, 0);
        SoundInstance heard = play(shot);
        assertEquals(shot.getLocation(), heard.getLocation());
        // 0.8 × 0.25 = 0.2; location, source and position are kept and only the volume changes.
        assertEquals(0.2f, heard.getVolume(), 1e-4);
        assertEquals(SoundSource.PLAYERS, heard.getSource());
        assertEquals(List.of(10.0, 64.0, -20.0), List.of(heard.getX(), heard.getY(), heard.getZ()));
        // The slider value is already on disk once ESC has closed the screen.
        assertTrue(file("serveconomy_visual-client.toml").contains("volMil = 0.25"));
    }

    @Test void onlyTheFiveMilitaryNamespacesAreScaledAlertPathsByTheAlertVolumeTickablesNever() throws IOException {
        // volMil 0.5 turns serveair's engine into 0.8 × 0.5 = 0.4; lock_lost and air_raid_siren
        // take volAlert instead, 0.8 × 0.25 = 0.2, though their namespaces are military.
        startSeen(dir, "volMil = 0.5\nvolAlert = 0.25\n");
        assertEquals(0.4f, play(sound("serveair", "engine")).getVolume(), 1e-4);
        assertEquals(0.2f, play(sound("serveradar", "lock_lost")).getVolume(), 1e-4);
        assertEquals(0.2f, play(sound("servearmor", "air_raid_siren")).getVolume(), 1e-4);
        // servearmsx only begins like a military name and stays at 0.8, as do vanilla sounds, so
        // the whole namespace must match.
        assertEquals(0.8f, play(sound("servearmsx", "engine")).getVolume(), 1e-4);
        assertEquals(0.8f, play(sound("minecraft", "entity.generic.explode")).getVolume(), 1e-4);
        // A looping sound in a military namespace that never stops; tickable sounds must come back
        // as the same instance, unscaled.
        class Loop extends SimpleSoundInstance implements TickableSoundInstance {
            Loop() { super(ResourceLocation.fromNamespaceAndPath("serveflight", "jet"), 0.8f, 1f); }
            public boolean isStopped() { return false; }
            public void tick() { }
        }
        TickableSoundInstance loop = new Loop();
        assertSame(loop, play(loop));
    }

    // ---- E27

    @Test void settingsScreenEditsVolumeHudBannerMarksAndThemeAndSavesThem() throws IOException {
        startSeen(dir, "");
        Game.command("tnsettings");
        Game.Frame f = Game.render();
        assertTrue(f.has("Настройки интерфейса") && f.has("Общая громкость") && f.has("100%"), f.text());
        // The starting theme is read from the screen, and next is the one after it in the
        // three-step cycle, e.g. Тема: Светлая at index 1 gives Тема: Контрастная.
        String theme = find(f, "Тема: ").text();
        List<String> names = List.of("Тема: Тёмная", "Тема: Светлая", "Тема: Контрастная");
        String next = names.get((names.indexOf(theme) + 1) % 3);
        // Each click flips one option: HUD mode to compact, the banner and map marks off, and the
        // theme to the next.
        clickOn("Режим HUD: полный", 0);
        clickOn("Баннер ракетной опасности: вкл", 0);
        clickOn("Метки на карте: вкл", 0);
        clickOn(theme, 0);
        Game.Text master = find(Game.render(), "Общая громкость");
        // 135 px is half of the 270 px track, so the master volume becomes 0.5.
        Game.click(master.x() + 135, master.y() + 12, 0); // the middle of the track
        assertEquals(0.4f, lastSound().getVolume(), 1e-4); // preview click 0.5 x 0.8
        f = Game.render();
        assertTrue(f.has("Режим HUD: компактный") && f.has("Баннер ракетной опасности: выкл")
                && f.has("Метки на карте: выкл") && f.has(next) && f.has("50%"), f.text());
        // Готово closes the screen and writes the client toml; the theme goes into a separate
        // trination_ui.properties under its id.
        clickOn("Готово", 0);
        assertNull(Minecraft.getInstance().screen);
        String toml = file("serveconomy_visual-client.toml");
        assertTrue(toml.contains("hudCompact = true") && toml.contains("balBanner = false")
                && toml.contains("mapMarks = false") && toml.contains("volume = 0.5"), toml);
        // Maps the shown name to its id by the same index, e.g. Тема: Светлая to light.
        assertTrue(file("trination_ui.properties").contains("theme=" + List.of("dark", "light", "contrast").get(names.indexOf(next))));

        // Pressing the bound settings key reopens the screen, which still shows the saved compact
        // mode.
        bind("key.serveconomy_visual.ui3.settings", 297); // the player binds F8
        pressKey(297);
        assertTrue(Game.render().has("Режим HUD: компактный"));
    }

    // ---- E28

    @Test void tnhudTogglesWithAnActionBarMessageAndItsSubcommandsSetModeOpenTheEditorAndReset() throws IOException {
        // The config puts the card at hudPosX 500, top, scale 1.4, so Баланс is drawn right of 300
        // instead of at the left edge.
        startSeen(dir, "hudPosX = 500\nhudPosY = 0\nhudScale = 1.4\n");
        Game.receive(profile());
        assertTrue(find(Game.render(), "Баланс").x() > 300); // saved custom position, top centre
        // Bare /tnhud toggles between full and compact and reports the new mode on the action bar;
        // compact drops the Баланс line but keeps the rank.
        Game.command("tnhud");
        assertEquals("HUD: компактный", Game.actionBar().getString());
        Game.Frame f = Game.render();
        assertTrue(f.has(" · Министр") && !f.has("Баланс"), f.text());
        Game.command("tnhud");
        assertEquals("HUD: полный", Game.actionBar().getString());
        assertTrue(Game.render().has("Баланс"));
        // compact and full set the mode directly without touching the action bar, which still
        // holds the last toggle message.
        Game.command("tnhud compact");
        assertFalse(Game.render().has("Баланс"));
        Game.command("tnhud full");
        assertTrue(Game.render().has("Баланс"));
        assertEquals("HUD: полный", Game.actionBar().getString()); // subcommands say nothing
        // reset brings position and scale back to their defaults and saves them as hudPosX = -1
        // and hudScale = 1.0.
        Game.command("tnhud reset");
        assertTrue(find(Game.render(), "Баланс").x() < 40); // back at the left edge
        String toml = file("serveconomy_visual-client.toml");
        assertTrue(toml.contains("hudPosX = -1") && toml.contains("hudScale = 1.0"), toml);
        Game.command("tnhud edit");
        assertTrue(Game.render().has("Редактор HUD"));
    }

    // ---- E29

    @Test void hudEditorDragsCardAndMapWarnsOnOverlapScalesSwitchesModeResetsAndSaves() throws IOException {
        startSeen(dir, "");
        bind("key.serveconomy_visual.ui3.hud_edit", 299); // the player binds F10
        pressKey(299);
        Game.Frame f = Game.render();
        assertTrue(f.has("Редактор HUD") && f.has("Моя страна") && !f.has("перекрывает"), f.text());
        // The editor warns on overlap and saves at once, storing the new place as hudPosX = 1000
        // and hudPosY = 63.
        Game.drag(50, 240, 800, 60, 0); // the card (left, middle) onto the minimap (top right)
        assertTrue(Game.render().has("Карточка перекрывает миникарту"));
        String toml = file("serveconomy_visual-client.toml");
        assertTrue(toml.contains("hudPosX = 1000") && toml.contains("hudPosY = 63"), toml);
        // One wheel notch over the card raises the scale by 5 points, from 100% to 105%.
        Game.scroll(790, 40, 1); // wheel over the card
        assertTrue(Game.render().has("105%"));
        // Полностью switches the mode, so the sample card turns compact and shows " · Гражданин".
        clickOn("Полностью", 0);
        assertTrue(Game.render().has(" · Гражданин")); // compact sample card
        // Сброс resets position and scale but keeps the compact mode, and the overlap warning goes
        // away.
        clickOn("Сброс", 0);
        assertFalse(Game.render().has("перекрывает"));
        toml = file("serveconomy_visual-client.toml");
        assertTrue(toml.contains("hudPosX = -1") && toml.contains("hudScale = 1.0")
                && toml.contains("hudCompact = true"), toml);
        // Готово saves the side as mapRight = false in the client file and the 30 px drop as
        // offsetY = 30 in the separate minimap file.
        Game.drag(790, 50, 100, 80, 0); // the minimap to the left half, 30 px lower
        clickOn("Готово", 0);
        assertNull(Minecraft.getInstance().screen);
        assertTrue(file("serveconomy_visual-client.toml").contains("mapRight = false"));
        assertTrue(file("serveconomy_visual-minimap.toml").contains("offsetY = 30"));
    }

    @Test void editorWithTheMapOffHasOnlyTheCardAndTheWheelClampsItsScale() throws IOException {
        // With mapMode 0 the editor shows the off notice and no overlap warning, though the card
        // sits at the top right.
        startSeen(dir, "mapMode = 0\nhudPosX = 1000\nhudPosY = 0\n");
        Game.command("tnhud edit");
        Game.Frame f = Game.render();
        assertTrue(f.has("Миникарта выключена") && !f.has("перекрывает"), f.text());
        // Fifteen notches of 5 points from 100% would reach 175%, but the scale stops at 160%.
        for (int i = 0; i < 15; i++) Game.scroll(800, 20, 1);
        assertTrue(Game.render().has("160%"));
    }

    // ---- E30

    @Test void themeKeyCyclesTheThemeAndRemembersIt() throws IOException {
        startSeen(dir, "");
        List<String> ids = List.of("dark", "light", "contrast");
        Game.command("tnsettings");
        String before = find(Game.render(), "Тема: ").text();
        Game.press(ESC, 0);
        bind("key.serveconomy_visual.theme", 298); // the player binds F9
        // Two presses move the theme two steps, so the expected index is (before + 2) mod 3, e.g.
        // Светлая at 1 goes to Тёмная at 0.
        pressKey(298);
        pressKey(298);
        Game.command("tnsettings");
        String after = find(Game.render(), "Тема: ").text();
        List<String> names = List.of("Тема: Тёмная", "Тема: Светлая", "Тема: Контрастная");
        int i = (names.indexOf(before) + 2) % 3;
        assertEquals(names.get(i), after);
        // The theme key saves too, under the id at the same index.
        assertTrue(file("trination_ui.properties").contains("theme=" + ids.get(i)));
    }

    // ---- E31

    @Test void modListConfigScreenListsBothConfigFilesAndTheirValues() throws IOException {
        startSeen(dir, "mapMode = 2\n");
        // Opens the screen by mod id; it lists both config files and shows their values, mapMode 2
        // from the start config and an opacity of 0.85 the start config does not set.
        Game.openConfigScreen("serveconomy_visual");
        Game.Frame f = Game.render();
        assertTrue(f.has("serveconomy_visual-client.toml") && f.has("serveconomy_visual-minimap.toml")
                && f.has("Режим миникарты: 2") && f.has("Прозрачность миникарты: 0.85"), f.text());
    }
}
