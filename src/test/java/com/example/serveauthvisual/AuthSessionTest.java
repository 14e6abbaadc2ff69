/*
 * Covers what happens around a session. A launcher token taken from the system property "tn.proof"
 * is sent as a Launcher packet on join. Leaving during a login drops the pending exchange, so a
 * later challenge brings no submit. A client TOML config can turn off auto-login and the remember
 * default, and the config screen shows both values. Each test starts the game in its own temporary
 * directory.
 */
package com.example.serveauthvisual;

import static com.example.serveauthvisual.ServerSide.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** A10 launcher token, A11 reset on leaving, A13 client config. */
class AuthSessionTest {
    @TempDir Path dir;

    @Test void launcherTokenIsSentOnJoin() {
        // The property is read during start or join and cleared in finally, so it cannot leak into
        // other tests in the same JVM.
        System.setProperty("tn.proof", "launch-tok");
        try {
            Game.start(dir);
            Game.join("Steve", "localhost");
        } finally {
            System.clearProperty("tn.proof");
        }
        assertEquals(List.of(new AuthNet.Launcher("launch-tok")), Game.sent(AuthNet.Launcher.class));
    }

    @Test void leavingTheServerEndsTheWait() {
        connect(dir, "login");
        assertInstanceOf(AuthScreen.class, Minecraft.getInstance().screen);
        Game.type("secret-pass");
        Game.press(ENTER, 0); // asks for a challenge; the player leaves before it comes
        Game.leave();
        Game.join("Steve", "localhost");
        // After rejoining no prompt has come yet, so no screen opens.
        Game.tick(2);
        assertNull(Minecraft.getInstance().screen);
        Game.receive(new AuthNet.Prompt("login", ID, "", 60, 6));
        // Sent packets are cleared so the check below sees only what the new challenge causes.
        Game.clearSent();
        Game.receive(new AuthNet.Challenge("login", "n1", "", 0, "", false));
        // The password typed before leaving is not reused for the new session's challenge.
        assertTrue(Game.sent(AuthNet.Submit.class).isEmpty());
    }

    @Test void configTurnsOffAutoLoginAndTheRememberDefault() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/serveauth_visual-client.toml"), "autoLogin = false\nrememberDefault = false\n");
        Game.start(dir);
        // A saved token for this server and name is present, so the empty submit list below shows
        // autoLogin = false keeps it from being sent.
        TokenStore.put(TokenStore.key(ID, "Steve"), "tok-1");
        Game.join("Steve", "localhost");
        Game.receive(new AuthNet.Prompt("login", ID, "", 60, 6));
        Game.tick(1);
        assertTrue(Game.sent(AuthNet.Submit.class).isEmpty());
        // The unticked box comes from rememberDefault = false.
        assertTrue(Game.render().has("[ ] Запомнить"));
        Game.openConfigScreen("serveauth_visual");
        Game.Frame f = Game.render();
        assertTrue(f.has("serveauth_visual-client.toml") && f.has("Автовход: false")
                && f.has("«Запомнить меня» по умолчанию: false"), f.text());
    }
}
