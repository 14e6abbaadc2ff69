/*
 * Drives the account screen through Game. Joining with an account prompt or pressing the bound key
 * opens it and sends a challenge request. Each action (change password, log out everywhere, forget
 * this device) is checked by the Submit it sends and by how the stored token changes after the
 * server's Result. open joins and answers the first challenge with the given parameters.
 */
package com.example.serveauthvisual;

import static com.example.serveauthvisual.ServerSide.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** A6 account screen, A7 change password, A8 log out everywhere, A9 forget this device. */
class AuthAccountTest {
    @TempDir Path dir;

    @AfterEach void leave() { Game.leave(); }

    /** Joins, the server opens the account screen and answers its challenge. */
    private void open(String newParams) {
        connect(dir, "account");
        Game.receive(challenge("account", newParams));
    }

    @Test void accountPromptAndKeyOpenTheAccountScreen() {
        connect(dir, "account");
        Game.Frame f = Game.render();
        assertTrue(f.has("Аккаунт") && f.has("Автовход на этом устройстве: выключен"), f.text());
        assertEquals("challenge", last().action());
        // Unlike the sign-in screen, Esc closes the account screen.
        Game.press(256, 0); // Esc
        assertNull(Minecraft.getInstance().screen);

        // Key code 296 is bound to the account action; one tick after pressing it, the screen is
        // open again and a new challenge request has gone out.
        Keys.ACCOUNT.setKey(InputConstants.Type.KEYSYM.getOrCreate(296)); // the player binds F7
        Game.clearSent();
        Game.press(296, 0);
        Game.tick(1);
        assertTrue(Game.render().has("Аккаунт"));
        assertEquals("challenge", last().action());
    }

    @Test void changePasswordProvesTheOldOneOverTheNewVerifier() {
        open("s=AAAA,i=5");
        Game.press(ENTER, 0);
        // The form checks in this order: current password present, new password at least 8
        // characters, repeat equal to the new one, and only then the server parameters, where
        // "s=AAAA,i=5" fails.
        assertTrue(Game.render().has("Введите текущий пароль."));
        Game.type("old-pass-1");
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("Пароль: минимум 8 символов."));
        click("Новый пароль", 14);
        Game.type("new-pass-2");
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("Пароли не совпадают."));
        click("Повтор нового пароля", 14);
        Game.type("new-pass-2");
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("Сервер прислал некорректные параметры."));

        Game.clearSent();
        // A second Enter requests a fresh challenge; answered with a 16-byte salt and ITER, it
        // makes the client send a change Submit whose data is the verifier derived from the new
        // password.
        Game.press(ENTER, 0);
        assertEquals("challenge", last().action());
        byte[] salt = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        Game.receive(challenge("account", "s=" + ScramCrypto.b64(salt) + ",i=" + ITER));
        AuthNet.Submit s = last();
        String verifier = ScramCrypto.encodeCreds(ScramCrypto.derive("new-pass-2", salt, ITER));
        assertEquals("change", s.action());
        assertEquals(verifier, s.data());
        // The Result is signed for the old password, which the proof used, and its token tok-2
        // replaces the stored one.
        Game.receive(new AuthNet.Result(true, "change", "Пароль изменён", "tok-2", verifyAndSign("old-pass-1", s, verifier)));
        assertTrue(Game.render().has("Пароль изменён"));
        assertEquals("tok-2", token());
    }

    @Test void logOutEverywhereNeedsThePasswordAndDropsTheToken() {
        open("");
        TokenStore.put(TokenStore.key(ID, "Steve"), "tok-1");
        // Without a typed current password the button only shows a hint; with it, a logoutall
        // Submit goes out, and a successful Result clears the token.
        click("Выйти везде", 2);
        assertTrue(Game.render().has("Для этого введите текущий пароль."));
        click("Текущий пароль", 14);
        Game.type("secret-pass");
        click("Выйти везде", 2);
        AuthNet.Submit s = last();
        assertEquals("logoutall", s.action());
        Game.receive(new AuthNet.Result(true, "logoutall", "Вы вышли на всех устройствах", "", verifyAndSign("secret-pass", s, "")));
        assertTrue(Game.render().has("Вы вышли на всех устройствах"));
        assertEquals("", token());
    }

    @Test void forgetThisDeviceDropsTheTokenButKeepsTheScramMark() {
        open("");
        TokenStore.put(TokenStore.key(ID, "Steve"), "tok-1");
        assertTrue(Game.render().has("Автовход на этом устройстве: включён"));
        click("Забыть это устр", 2);
        // Forget needs no password: the Submit carries only the stored token tok-1, with remember
        // off.
        assertEquals(new AuthNet.Submit("forget", "", "", "tok-1", "", false), last());
        Game.receive(new AuthNet.Result(true, "forget", "", "", ""));
        assertTrue(Game.render().has("Автовход на этом устройстве: выключен"));
        assertEquals("", token());
        // Only the token is dropped; the SCRAM mark for this server and player stays.
        assertTrue(TokenStore.isScram(TokenStore.key(ID, "Steve")));
    }
}
