/*
 * Tests the in-game overlay features: the profile card, toasts and the notification centre, coin
 * and confetti effects, the missile banner and the operator TPS readout. The join helper starts a
 * session with a given client TOML text, then moves the clock forward. Tests send payloads or chat
 * lines and then inspect what the harness recorded: the rendered frame's texts, colours and
 * pixels, the sounds played and the chat log. The helpers count text runs and scan the frame
 * image, so assertions can check placement and particles as well as text.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E19 profile card, E20 toasts, E21 fx, E22 missile banner, E25 TPS readout; their rules. */
class HudJobsTest {
    /**
     * The banner heading every missile test looks for, both present and absent.
     */
    static final String BANNER = "⚠ РАКЕТНАЯ ОПАСНОСТЬ ⚠";
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    /**
     * The given text is passed on as client config; "" keeps the defaults, while lines such as
     * "animations = false\n" switch one option.
     */
    private void join(String clientToml) throws IOException {
        startSeen(dir, clientToml);
        Game.advance(1000); // sound cooldowns of an earlier session in this JVM have passed
    }

    /**
     * The treasury is fixed at 250000 and the currency rate at 0.5. With these the card shows
     * balance × 0.5 / 100: 300000 appears as 1500.00 ₽ and the treasury as 1250.00 ₽.
     */
    private static Net.Profile profile(long balance, String role, String country) {
        return new Net.Profile(balance, 250_000L, role, country, 0x66BB6A, new EconomyRows.Currency("₽", 0.5));
    }

    private static long count(Game.Frame f, String s) {
        // Counts drawn text runs, so a toast drawn twice gives 2 and not 1.
        return f.texts().stream().filter(t -> t.text().contains(s)).count();
    }

    /** Any painted pixel in the rectangle. */
    private static boolean painted(Game.Frame f, int x0, int y0, int x1, int y1) {
        BufferedImage img = f.image();
        // Only the alpha byte is tested; x1 and y1 are exclusive.
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if ((img.getRGB(x, y) >>> 24) != 0) return true;
        return false;
    }

    private static int pixels(Game.Frame f, int argb) {
        int n = 0;
        BufferedImage img = f.image();
        // Compares the full ARGB value, alpha included, so callers pass opaque colours such as
        // 0xFFAB47BC.
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) if (img.getRGB(x, y) == argb) n++;
        return n;
    }

    // ---- E19

    @Test void profileCardShowsBalanceCountryRoleAndRollsToNewBalanceWithADelta() throws IOException {
        join("");
        // No card is drawn until the first profile arrives.
        assertFalse(Game.render().has("Баланс"));
        Game.receive(profile(300_000, "Министр", "Союз"));
        Game.Frame f = Game.render();
        assertTrue(f.has("Баланс") && f.has("1500.00 ₽") && f.has("Союз") && f.has("Министр"), f.text());
        Game.receive(profile(320_000, "Министр", "Союз"));
        f = Game.render();
        // The rise is 320000 − 300000 = 20000 raw, which is 20000 × 0.5 / 100 = +100.00 ₽, drawn
        // in green.
        assertEquals(0x66BB6A, find(f, "+100.00 ₽").color() & 0xFFFFFF);
        assertTrue(f.has("1512.00 ₽"), f.text()); // 12 % of the gap per frame
        for (int i = 0; i < 100; i++) Game.render();
        // One hundred frames bring the rolling figure to its target; 2.6 s more lets the delta
        // label expire.
        Game.advance(2600);
        f = Game.render();
        // 320000 × 0.5 / 100 = 1600.00 ₽, and the treasury 250000 gives 1250.00 ₽.
        assertTrue(f.has("1600.00 ₽") && f.has("Казна: 1250.00 ₽") && !f.has("+100.00"), f.text());
    }

    @Test void cardWithoutCountryShowsOnlyThePlaceholderAndALossInRed() throws IOException {
        join("");
        Game.receive(profile(300_000, "", ""));
        // A drop of 10000 raw is −50.00 ₽, written with the minus sign U+2212.
        Game.receive(profile(290_000, "", ""));
        Game.Frame f = Game.render();
        assertTrue(f.has("Без страны"), f.text());
        // With no country, neither the empty-role placeholder nor the treasury line is drawn.
        assertFalse(f.has("Без должности") || f.has("Казна"), f.text());
        assertEquals(0xEF5350, find(f, "−50.00 ₽").color() & 0xFFFFFF);
    }

    // ---- E20

    @Test void toastsAndLawLinesPopUpWithASoundAndAreCopiedToTheNotificationCentre() throws IOException {
        join("");
        Game.receive(new Net.Toast("Казна", "Налог +100 ₽", 0xFFD54F));
        Game.advance(400); // toasts slide in from the right edge
        Game.Frame f = Game.render();
        assertTrue(f.has("Казна") && f.has("Налог +100 ₽"), f.text());
        // A toast plays the note-block chime.
        assertEquals("minecraft:block.note_block.chime", lastSound().getLocation().toString());
        String said = "[Закон принят] Шутка (за 0, против 9)";
        Game.chat(Component.literal(said), false); // a player's chat line is not parsed
        String law = "[Закон #7] Налог на воздух. Голосование: /law (24 ч)";
        // A system line in the law format is turned into a "new law" toast and is removed from
        // chat.
        Game.chat(Component.literal(law), true);
        // Only the player's line is left in the chat log.
        assertEquals(List.of(said), Game.chatLog().stream().map(Component::getString).toList());
        Game.advance(400);
        f = Game.render();
        assertTrue(f.has("Новый закон на") && f.has("Закон #7") && !f.has("Закон принят"), f.text());
        // About 5.5 s after it appeared, the law toast has gone.
        Game.advance(5100);
        assertFalse(Game.render().has("Новый закон"));
        bind("key.serveconomy_visual.notifs", 295); // the player binds F6
        Game.press(295, 0);
        Game.tick(1);
        f = Game.render();
        // The notification centre keeps both notices under their category tags after the toasts
        // have expired.
        assertTrue(f.has("[Деньги] Казна") && f.has("[Информация] Новый закон на голосовании"), f.text());
    }

    @Test void toastDedupRules() throws IOException {
        join("");
        Game.receive(new Net.Toast("Рынок", "Лот продан", 0x66BB6A));
        Game.receive(new Net.Toast("Рынок", "Лот продан", 0x66BB6A)); // same within 10 s: dropped
        Game.receive(new Net.Toast("Рынок", "Слишком часто, подождите", 0x66BB6A)); // never shown
        Game.receive(new Net.Toast("Новый аукцион", "Алмазы x64", 0xFFD54F)); // journal only
        Game.receive(new Net.Toast("Рынок", "Лот куплен", 0x66BB6A));
        Game.receive(new Net.Toast("Рынок", "Лот продан", 0x66BB6A)); // within 2 s: replaces, no stacking
        Game.advance(400);
        Game.Frame f = Game.render();
        assertEquals(1, count(f, "Лот продан"), f.text());
        assertTrue(f.has("Лот куплен") && !f.has("Слишком часто") && !f.has("Новый аукцион"), f.text());
        assertEquals(1, Game.sound().size()); // one chime for the burst
        // After 10.1 s the dedup window has passed and the old toast has expired, so an identical
        // toast shows again.
        Game.advance(10_100);
        assertFalse(Game.render().has("Лот продан"));
        Game.receive(new Net.Toast("Рынок", "Лот продан", 0x66BB6A));
        Game.advance(400);
        assertTrue(Game.render().has("Лот продан"));
        bind("key.serveconomy_visual.notifs", 295);
        Game.press(295, 0);
        Game.tick(1);
        // A journal-only toast still shows up in the notification centre.
        assertTrue(Game.render().has("Новый аукцион"));
    }

    // ---- E21

    @Test void fxPayloadPlaysItsSoundAndThrowsCoinsOrConfetti() throws IOException {
        join("");
        int violet = 0xFFAB47BC;
        Game.Frame f = Game.render();
        // Before any effect arrives, the strip at the left edge where coins rise is empty.
        assertFalse(painted(f, 10, 210, 100, 270));
        int before = pixels(f, violet);
        Game.receive(new Net.Fx("coins"));
        assertEquals("minecraft:entity.experience_orb.pickup", lastSound().getLocation().toString());
        assertTrue(painted(Game.render(), 10, 210, 100, 270)); // nuggets fly up from the left edge
        // 200 ms clears the 150 ms effect cooldown named in the next test, so "win" is not
        // dropped.
        Game.advance(200);
        Game.receive(new Net.Fx("win"));
        assertEquals("minecraft:entity.player.levelup", lastSound().getLocation().toString());
        // Twenty frames of 50 ms each give the confetti one second to fall.
        for (int i = 0; i < 20; i++) {
            Game.advance(50);
            f = Game.render();
        }
        assertTrue(pixels(f, violet) > before); // confetti has fallen into view
    }

    @Test void fxShareA150msCooldownUnknownKindsChimeAndAnimationsOffMeansNoParticles() throws IOException {
        // Particles are switched off through client config; sounds still play.
        join("animations = false\n");
        Game.receive(new Net.Fx("coins"));
        Game.receive(new Net.Fx("sale"));
        // "sale" comes within 150 ms of "coins", so it plays no second sound.
        assertEquals(1, Game.sound().size());
        assertFalse(painted(Game.render(), 10, 210, 100, 270));
        Game.advance(200);
        Game.receive(new Net.Fx("boom"));
        // An effect kind with no sound of its own falls back to the chime.
        assertEquals("minecraft:block.note_block.chime", lastSound().getLocation().toString());
        assertEquals(2, Game.sound().size());
    }

    // ---- E22

    @Test void systemMissileWarningShowsTheBannerUntilAllClearOrTwelveSeconds() throws IOException {
        join("");
        Game.chat(Component.literal("Ракетная опасность — шутка"), false); // player chat: ignored
        assertFalse(Game.render().has(BANNER));
        // A system line with a colour code still triggers the banner, and the banner quotes the
        // warning text.
        Game.chat(Component.literal("§cРАКЕТНАЯ ОПАСНОСТЬ в секторе Б!"), true);
        Game.Frame f = Game.render();
        assertTrue(f.has(BANNER) && f.has("РАКЕТНАЯ ОПАСНОСТЬ в секторе Б!"), f.text());
        // The warning also stays in chat.
        assertTrue(Game.chatLog().stream().anyMatch(c -> c.getString().contains("в секторе Б")));
        // An all-clear system line hides the banner at once.
        Game.chat(Component.literal("Отбой ракетной опасности"), true);
        assertFalse(Game.render().has(BANNER));
        Game.chat(Component.literal("Ракетная опасность: север"), true);
        Game.advance(11_000);
        // At 11 s with no all-clear the banner is still up; at 12.1 s it has gone.
        assertTrue(Game.render().has(BANNER));
        Game.advance(1_100);
        assertFalse(Game.render().has(BANNER));
    }

    @Test void disabledBannerIgnoresWarningsButTheSettingsTestButtonStillShowsIt() throws IOException {
        // With balBanner off, real warnings draw nothing.
        join("balBanner = false\n");
        Game.chat(Component.literal("РАКЕТНАЯ ОПАСНОСТЬ"), true);
        assertFalse(Game.render().has(BANNER));
        Game.command("tnsettings");
        clickOn("Показать тестовый баннер", 0);
        // The test button closes the settings screen, so the banner is drawn over the world.
        assertNull(Minecraft.getInstance().screen);
        Game.Frame f = Game.render();
        assertTrue(f.has(BANNER) && f.has("Тестовый баннер: это проверка, тревоги нет"), f.text());
    }

    // ---- E25

    @Test void operatorsSeeTpsAndMsptWhileHoldingThePlayerListKey() throws IOException {
        join("");
        Game.receive(new Net.Tps(18.5f, 42f));
        // The readout is shown only while the player-list key is held, and only to operators.
        Game.hold(TAB, true);
        assertFalse(Game.render().has("TPS")); // not an operator
        // Raising the permission level to 2 is enough for the next frame to show it.
        Minecraft.getInstance().player.setPermissionLevel(2);
        Game.Frame f = Game.render();
        assertTrue(f.has("TPS") && f.has("19.8") && f.has("6.3 мс"), f.text()); // eased towards 18.5 / 42
        Game.hold(TAB, false);
        assertFalse(Game.render().has("TPS"));
    }
}
