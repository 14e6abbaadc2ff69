/*
 * Tests the sign-in screen and its SCRAM exchange through Game. Joining with a prompt opens the
 * screen, and Enter requests a challenge. The server's challenge then decides whether the client
 * sends a SCRAM proof, a legacy hash or nothing. Outcomes are checked by the Submits sent, the
 * screen text and whether a token is kept; the first test pins the shared maths to the RFC 7677
 * example.
 */
package com.example.serveauthvisual;

import static com.example.serveauthvisual.ServerSide.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** A1 sign-in prompt, A2 login, A3 remember me, A5 legacy upgrade and the challenge rules. */
class AuthLoginTest {
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    /**
     * Typing the password and pressing Enter must first send a challenge request; the login
     * challenge that answers it makes the client send its proof, which is returned.
     */
    private static AuthNet.Submit loginUpToProof(String pw) {
        Game.type(pw);
        Game.press(ENTER, 0);
        assertEquals("challenge", last().action());
        Game.receive(challenge("login", ""));
        return last();
    }

    /** The maths every other test shares with the client: the RFC 7677 SCRAM-SHA-256 example. */
    @Test void scramMathsMatchTheRfcExample() {
        // Inputs of the RFC 7677 example are password pencil, its salt and 4096 iterations; the
        // auth message joins client-first-bare, server-first and client-final-without-proof with
        // commas.
        ScramCrypto.Creds c = ScramCrypto.derive("pencil", ScramCrypto.unb64("W22ZaJ0SNY7soEsUEjb6gQ=="), 4096);
        String r = "r=rOprNGfwEbeRWgbNEkqO%hvYDpWUa2RaTCAfuxFIlj)hNlF$k0";
        byte[] am = ("n=user,r=rOprNGfwEbeRWgbNEkqO," + r + ",s=W22ZaJ0SNY7soEsUEjb6gQ==,i=4096,c=biws," + r)
                .getBytes(StandardCharsets.UTF_8);
        assertEquals("dHzbZapWIk4jUhN+Ute9ytag9zjfMHgsqmmiz7AndVQ=", ScramCrypto.b64(ScramCrypto.clientProof(c.clientKey, c.storedKey, am)));
        assertEquals("6rriTRBi23WpRR/wtup+mMhUZUn/dB5nLTJRsjl95G4=", ScramCrypto.b64(ScramCrypto.serverSignature(c.serverKey, am)));
    }

    @Test void promptOpensSignInScreenThatStaysOpen() {
        connect(dir, "register");
        Game.Frame f = Game.render();
        assertTrue(f.has("Регистрация") && f.has("Логин: Steve") && f.has("Осталось времени на вход: "), f.text());
        // Esc leaves AuthScreen open, and clearing the screen directly only lasts until the next
        // tick.
        Game.press(256, 0); // Esc
        assertInstanceOf(AuthScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);
        Game.tick(1);
        assertTrue(Game.render().has("Регистрация"));
        Game.receive(new AuthNet.Prompt("login", ID, "С возвращением!", 60, 6));
        assertTrue(Game.render().has("С возвращением!"));
        assertTrue(Game.render().has("Вход"));
    }

    @Test void loginSendsScramProofAndAcceptsTheRightSignature() {
        connect(dir, "login");
        // An empty password shows a hint and sends nothing, not even a challenge request.
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("Введите пароль."));
        assertTrue(Game.sent(AuthNet.Submit.class).isEmpty());
        AuthNet.Submit s = loginUpToProof("secret-pass");
        assertEquals("login", s.action());
        assertTrue(s.remember());
        Game.receive(new AuthNet.Result(true, "login", "Добро пожаловать", "tok-1", verifyAndSign("secret-pass", s, "")));
        assertNull(Minecraft.getInstance().screen);
        // The success message goes to the action bar with the §a colour code in front.
        assertEquals("Добро пожаловать", Game.actionBar().getString().replace("§a", ""));
        assertEquals("tok-1", token());
    }

    @Test void wrongServerSignatureDisconnectsWithoutStoringToken() {
        connect(dir, "login");
        loginUpToProof("secret-pass");
        // A server signature that is not the right one disconnects the player and keeps no token.
        Game.receive(new AuthNet.Result(true, "login", "ok", "tok-1", ScramCrypto.b64(new byte[32])));
        assertTrue(Game.disconnected().contains("сервер не прошёл проверку"), Game.disconnected());
        assertEquals("", token());
    }

    @Test void challengeOutsideTheLimitsIsIgnored() {
        connect(dir, "login");
        Game.type("secret-pass");
        Game.press(ENTER, 0);
        Game.clearSent();
        String salt = ScramCrypto.b64(SALT);
        // Each of these is dropped with no reply: iterations just below 210_000, iterations just
        // above 2_000_000, a 15-byte salt, and an empty salt with the SCRAM flag set. A valid
        // challenge afterwards is still answered.
        Game.receive(new AuthNet.Challenge("login", "n", salt, 209_999, "", true));
        Game.receive(new AuthNet.Challenge("login", "n", salt, 2_000_001, "", true));
        Game.receive(new AuthNet.Challenge("login", "n", ScramCrypto.b64(new byte[15]), ITER, "", true));
        Game.receive(new AuthNet.Challenge("login", "n", "", 0, "", true));
        assertTrue(Game.sent().isEmpty());
        Game.receive(challenge("login", ""));
        assertEquals("login", last().action());
    }

    @Test void legacyLoginUpgradesAndThenRefusesADowngrade() throws Exception {
        connect(dir, "login");
        Game.type("old-secret");
        Game.press(ENTER, 0);
        // An empty salt with the flag false makes the client fall back to legacylogin, sending the
        // hex SHA-256 of "serveauth|", the lower-cased name and the password.
        Game.receive(new AuthNet.Challenge("login", "n1", "", 0, "", false));
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest("serveauth|steve|old-secret".getBytes(StandardCharsets.UTF_8)));
        assertEquals(new AuthNet.Submit("legacylogin", "n1", "", hash, "", true), last());
        Game.receive(new AuthNet.Result(true, "legacylogin", "ok", "", ""));
        // After the legacy login succeeds, an upgrade challenge makes the client send a SCRAM
        // verifier derived from the same password with SALT and ITER.
        Game.receive(challenge("upgrade", ""));
        assertEquals("upgrade", last().action());
        assertEquals(ScramCrypto.encodeCreds(ScramCrypto.derive("old-secret", SALT, ITER)), last().data());
        Game.receive(new AuthNet.Result(true, "upgrade", "Вход защищён", "", ""));

        // Once upgraded, a legacy challenge is refused whether it arrives before the password is
        // typed or after: the screen warns of a server swap and nothing but the challenge request
        // is sent.
        Game.join("Steve", "localhost");
        Game.receive(new AuthNet.Prompt("login", ID, "", 60, 6));
        Game.receive(new AuthNet.Challenge("login", "n2", "", 0, "", false));
        Game.tick(1);
        Game.clearSent();
        Game.type("old-secret");
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("подмена сервера — вход отменён"));
        assertTrue(Game.sent().isEmpty());

        Game.join("Steve", "localhost");
        Game.receive(new AuthNet.Prompt("login", ID, "", 60, 6));
        Game.tick(1);
        Game.clearSent();
        Game.type("old-secret");
        Game.press(ENTER, 0);
        Game.receive(new AuthNet.Challenge("login", "n3", "", 0, "", false));
        assertTrue(Game.render().has("подмена сервера — вход отменён"));
        assertEquals(List.of("challenge"), Game.sent(AuthNet.Submit.class).stream().map(AuthNet.Submit::action).toList());
    }

    @Test void rememberedTokenLogsInAfterRestartAndIsDroppedWhenRefused() {
        connect(dir, "login");
        AuthNet.Submit s = loginUpToProof("secret-pass");
        Game.receive(new AuthNet.Result(true, "login", "ok", "tok-1", verifyAndSign("secret-pass", s, "")));
        Game.leave();

        connect(dir, "login");
        // On a new connect the remembered token is sent at once with remember on, and the screen
        // shows automatic login without the Войти label.
        assertEquals(new AuthNet.Submit("token", "", "", "tok-1", "", true), last());
        Game.Frame f = Game.render();
        assertTrue(f.has("Автоматический вход") && !f.has("Войти"), f.text());
        // A refused token brings the password form back, and the next connect sends nothing, so
        // the token was dropped.
        Game.receive(new AuthNet.Result(false, "token", "", "", ""));
        f = Game.render();
        assertTrue(f.has("Введите пароль.") && f.has("Войти"), f.text());
        Game.leave();

        connect(dir, "login");
        assertTrue(Game.sent(AuthNet.Submit.class).isEmpty());
    }
}
