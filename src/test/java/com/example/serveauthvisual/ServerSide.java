package com.example.serveauthvisual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import standin.Game;

/** The server's half of the auth exchange for the tests, with the same SCRAM maths. */
final class ServerSide {
    static final String ID = "srv";
    static final byte[] SALT = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    static final int ITER = 210_000;
    static final int ENTER = 257;

    private ServerSide() {}

    /** Starts the game, joins as Steve and sends a prompt in this mode. */
    static void connect(Path dir, String mode) {
        Game.start(dir);
        Game.join("Steve", "localhost");
        Game.receive(new AuthNet.Prompt(mode, ID, "", 60, 6));
        Game.tick(1);
    }

    static AuthNet.Challenge challenge(String purpose, String newParams) {
        return new AuthNet.Challenge(purpose, "sn-" + purpose, ScramCrypto.b64(SALT), ITER, newParams, true);
    }

    static AuthNet.Submit last() {
        List<AuthNet.Submit> s = Game.sent(AuthNet.Submit.class);
        return s.get(s.size() - 1);
    }

    /** Checks the client proof of a submit for this password and returns the server signature. */
    static String verifyAndSign(String password, AuthNet.Submit s, String extra) {
        ScramCrypto.Creds c = ScramCrypto.derive(password, SALT, ITER);
        byte[] am = ScramCrypto.authMessage(ID, s.action(), "steve", s.nonce(), s.cnonce(), extra);
        assertEquals(ScramCrypto.b64(ScramCrypto.clientProof(c.clientKey, c.storedKey, am)), s.proof());
        return ScramCrypto.b64(ScramCrypto.serverSignature(c.serverKey, am));
    }

    /** Clicks the widget whose text (or the field under whose label, dy 14) is drawn. */
    static void click(String text, int dy) {
        Game.Text t = Game.render().texts().stream().filter(x -> x.text().contains(text)).findFirst().orElseThrow();
        Game.click(t.x() + 2, t.y() + dy, 0);
    }

    static String token() { return TokenStore.get(TokenStore.key(ID, "Steve")); }
}
