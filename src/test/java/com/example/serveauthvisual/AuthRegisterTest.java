/*
 * Drives registration through the auth screen against the test's server half. A too-short
 * password, then a repeat that does not match, each stops the client with its own message. A
 * matching pair first asks for a challenge. The register submit that answers it carries
 * credentials encoded from the password, salt and iteration count, in place of a proof. A success
 * result then closes the screen and stores the token. A second test checks PasswordPolicy's
 * messages on their own.
 */
package com.example.serveauthvisual;

import static com.example.serveauthvisual.ServerSide.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** A4 registration and the password rules it rests on. */
class AuthRegisterTest {
    @Test void registerChecksThePasswordThenSendsTheVerifier(@TempDir Path dir) {
        connect(dir, "register");
        Game.type("abc");
        Game.press(ENTER, 0);
        // Three characters fail the length rule before anything is sent.
        assertTrue(Game.render().has("Пароль: минимум 8 символов."));
        // Appended to the same field this makes "abcdefgh12", which passes the length rule while
        // the repeat field is still empty.
        Game.type("defgh12");
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("Пароли не совпадают."));
        // Fourteen pixels below the label lands inside the repeat field.
        click("Повтор пароля", 14);
        Game.type("abcdefgh12");
        Game.press(ENTER, 0);
        // The first packet is only a challenge request, not the registration itself.
        assertEquals("challenge", last().action());
        Game.receive(challenge("register", ""));
        AuthNet.Submit s = last();
        assertEquals("register", s.action());
        assertEquals("sn-register", s.nonce());
        assertEquals("", s.proof());
        assertFalse(s.cnonce().isEmpty());
        ScramCrypto.Creds c = ScramCrypto.derive("abcdefgh12", SALT, ITER);
        assertEquals(ScramCrypto.encodeCreds(c), s.data());
        // Only the derived credentials go out, never the client key in its base64 form.
        assertFalse(s.data().contains(ScramCrypto.b64(c.clientKey)));
        Game.receive(new AuthNet.Result(true, "register", "Аккаунт создан", "tok-r", ""));
        assertNull(Minecraft.getInstance().screen);
        assertEquals("tok-r", token());
    }

    @Test void passwordRules() {
        // Eleven characters against a minimum of 12.
        assertEquals("Пароль: минимум 12 символов.", PasswordPolicy.check("abcdefgh123", "Steve", 12));
        assertEquals("Слишком распространённый пароль — придумайте другой.", PasswordPolicy.check("PassWord1", "Steve", 8));
        assertEquals("Пароль не должен содержать ваш ник.", PasswordPolicy.check("my-STEVE-42", "Steve", 8));
        assertNull(PasswordPolicy.check("my-jo-pass", "Jo", 8));
        assertEquals("Пароль слишком простой (мало разных символов).", PasswordPolicy.check("aAaAbBbB", "Steve", 8));
        // Three distinct characters pass here while four fail above, so the rule is not a plain
        // count of distinct characters.
        assertNull(PasswordPolicy.check("aaaaaabc", "Steve", 8));
    }
}
