/*
 * Holds the client's authentication state in static fields and runs the challenge-response
 * exchange with the server. A prompt from the server (onPrompt) resets the per-exchange state and
 * may start a token auto-login. Each user operation first calls needChallenge, which queues the
 * operation as a pending Supplier; onChallenge replays it once a challenge with the matching
 * purpose arrives. SCRAM operations record the server signature they expect in expectSig and
 * expectAction. onResult checks that signature before it stores tokens or closes the screen.
 */
package com.example.serveauthvisual;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Глобальное состояние + протокол SCRAM на клиенте. */
final class AuthState {
    private AuthState() {}

    // ── общее состояние ──
    static boolean waiting;
    /**
     * Screen mode from the last prompt that was not in account mode; account prompts leave it
     * unchanged.
     */
    static String mode = "login";
    static String serverId = "", name = "";
    /**
     * Absolute expiry time in Util.getMillis() units. For example, a 60-second prompt received at
     * 5000 ms gives 65000.
     */
    static long deadline;
    /**
     * onPrompt raises this to at least 8, whatever the server sends.
     */
    static int minLen = 6;
    static String message = "";
    /**
     * True while the stored-token login sent by onPrompt waits for its reply. It is cleared on a
     * failed token reply, on any successful login-type reply, and in reset.
     */
    static boolean autoTrying;

    // challenge
    static String chPurpose = "", chNonce = "", chSalt = "", chNewParams = "";
    static int chIter;
    static boolean chScram, chValid;
    static long chTime;

    // ожидание проверки взаимности
    static byte[] expectSig;
    static String expectAction = "";

    /**
     * Set by a legacylogin and read by the next upgrade challenge. onChallenge clears it whether
     * or not an upgrade is sent.
     */
    private static String legacyPw; // пароль для одноразового login→upgrade

    private static final String DOWNGRADE = "Сервер предлагает устаревший вход, хотя раньше был защищённый. "
            + "Возможна подмена сервера — вход отменён.";

    /**
     * Token-store key for the current server and player name, both of which are set in onPrompt.
     */
    static String key() { return TokenStore.key(serverId, name); }
    /**
     * Locale.ROOT makes the lowercase name the same on every client locale, so the hashes and auth
     * messages built from it match.
     */
    static String lower() { return name.toLowerCase(Locale.ROOT); }

    /** Легаси-хеш — только для общения со старыми серверами. */
    static String legacyHash(String password) {
        // Hex-encodes the SHA-256 of "serveauth|" + lowercase name + "|" + password. Each byte
        // gives two lowercase hex digits, so the result is always 64 characters. The checked
        // exception becomes an unchecked one.
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(
                    ("serveauth|" + lower() + "|" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : h) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    // ── отправка ──
    static void send(String action, String nonce, String cn, String proof, String newVerifier,
                     boolean remember) {
        // Fields an action doesn't use are sent as empty strings; the boolean carries the caller's
        // remember choice.
        PacketDistributor.sendToServer(new AuthNet.Submit(action, nonce, cn, proof, newVerifier, remember));
    }

    /**
     * The reply arrives through onChallenge.
     */
    static void requestChallenge() { send("challenge", "", "", "", "", false); }

    // ── challenge ──
    static void onChallenge(AuthNet.Challenge c) {
        // A challenge passes only if it is non-SCRAM with an empty salt, or if its salt decodes to
        // 16 bytes and the iteration count is between 210,000 and 2,000,000 inclusive. For
        // example, iter 100000 makes ok false.
        byte[] saltRaw = ScramCrypto.unb64(c.salt());
        boolean ok = (!c.scram() && c.salt().isEmpty())
                || (saltRaw != null && saltRaw.length == 16 && c.iter() >= 210_000 && c.iter() <= 2_000_000);

        // An upgrade challenge follows a legacy login. It derives SCRAM credentials from the
        // remembered password and sends them as the new verifier, leaving the cached challenge and
        // the pending operation untouched.
        if (c.purpose().equals("upgrade")) {
            String pw = legacyPw;
            legacyPw = null;
            if (pw != null && saltRaw != null && ok && c.iter() >= 210_000) {
                ScramCrypto.Creds cred = ScramCrypto.derive(pw, saltRaw, c.iter());
                send("upgrade", "", "", "", ScramCrypto.encodeCreds(cred), false);
            }
            return;
        }

        // A rejected challenge invalidates the cached one, but any pending operation stays queued.
        if (!ok) { chValid = false; return; }
        chPurpose = c.purpose();
        chNonce = c.nonce();
        chSalt = c.salt();
        chIter = c.iter();
        chNewParams = c.newParams();
        chScram = c.scram();
        chValid = true;
        chTime = Util.getMillis();

        // Once this key is marked SCRAM, later non-SCRAM challenges for it make the operations
        // return DOWNGRADE.
        if (chScram) TokenStore.markScram(key());

        // The queued operation is replayed only if its purpose matches. pending is cleared before
        // the run so the operation is not replayed again. A message it returns, or the error text
        // when it throws, is shown on an open AuthScreen as a failed result.
        if (pending != null && pendingPurpose.equals(chPurpose)) {
            Supplier<String> r = pending;
            pending = null;
            String error;
            try { error = r.get(); }
            catch (RuntimeException e) { error = "Ошибка входа — нажмите ещё раз."; }
            if (error != null && Minecraft.getInstance().screen instanceof AuthScreen s)
                s.onResult(new AuthNet.Result(false, chPurpose, error, "", ""));
        }
    }

    /**
     * Only one operation can wait at a time; each needChallenge call replaces the previous one.
     */
    private static Supplier<String> pending;
    private static String pendingPurpose = "";

    /** Возвращает сообщение ожидания, или null если challenge свежий. */
    private static String needChallenge(String purpose, Supplier<String> doAfter) {
        // A challenge is reused only if it is valid, has the same purpose and is at most 40 s old.
        // For example, one fetched at 10000 ms is stale at 50001 ms.
        if (chValid && chPurpose.equals(purpose) && Util.getMillis() - chTime <= 40_000) return null;
        chValid = false;
        pending = doAfter;
        pendingPurpose = purpose;
        requestChallenge();
        return "Проверяем данные…";
    }

    // ── операции ──
    /** SCRAM-регистрация. Возвращает сообщение об ожидании/ошибке или null. */
    static String doRegister(String password, boolean remember) {
        // The first call returns the waiting text and queues itself. The replay from onChallenge
        // passes this point with a fresh challenge.
        String wait = needChallenge("register", () -> doRegister(password, remember));
        if (wait != null) return wait;
        ScramCrypto.Creds cred = ScramCrypto.derive(password, ScramCrypto.unb64(chSalt), chIter);
        chValid = false;
        // The client nonce is sent without a proof; registration transmits only the derived
        // verifier.
        String cn = ScramCrypto.b64(ScramCrypto.random(24));
        send("register", chNonce, cn, "", ScramCrypto.encodeCreds(cred), remember);
        return null;
    }

    /** SCRAM-вход с client-nonce; legacy-сервер → разовый upgrade. */
    static String doLogin(String password, boolean remember) {
        String wait = needChallenge("login", () -> doLogin(password, remember));
        if (wait != null) return wait;
        chValid = false;

        // For a non-SCRAM server, the login is refused if this key was once marked SCRAM.
        // Otherwise the legacy hash is sent and the password is kept so a later upgrade challenge
        // can convert it.
        if (!chScram) {
            if (TokenStore.isScram(key()))
                return DOWNGRADE;
            legacyPw = password;
            send("legacylogin", chNonce, "", legacyHash(password), "", remember);
            return null;
        }

        String cn = ScramCrypto.b64(ScramCrypto.random(24));
        ScramCrypto.Creds cred = ScramCrypto.derive(password, ScramCrypto.unb64(chSalt), chIter);
        // The auth message binds the server id, action, lowercase name and both nonces, with an
        // empty extra field. The same bytes feed both the expected server signature and the client
        // proof.
        byte[] am = ScramCrypto.authMessage(serverId, "login", lower(), chNonce, cn, "");
        expectSig = ScramCrypto.serverSignature(cred.serverKey, am);
        expectAction = "login";
        byte[] proof = ScramCrypto.clientProof(cred.clientKey, cred.storedKey, am);
        send("login", chNonce, cn, ScramCrypto.b64(proof), "", remember);
        return null;
    }

    /** Смена пароля. */
    static String doChange(String oldPw, String newPw, boolean remember) {
        String wait = needChallenge("account", () -> doChange(oldPw, newPw, remember));
        if (wait != null) return wait;
        chValid = false;
        // The new password's salt and iteration count come from the challenge's newParams, so the
        // new verifier is built before the old password is proven.
        ScramCrypto.Creds np = ScramCrypto.parseParams(chNewParams);
        if (np == null) return "Сервер прислал некорректные параметры.";
        ScramCrypto.Creds newCred = ScramCrypto.derive(newPw, np.salt, np.iter);
        String verifier = ScramCrypto.encodeCreds(newCred);

        if (!chScram) {
            if (TokenStore.isScram(key()))
                return DOWNGRADE;
            send("change", chNonce, "", legacyHash(oldPw), verifier, remember);
            return null;
        }
        String cn = ScramCrypto.b64(ScramCrypto.random(24));
        ScramCrypto.Creds old = ScramCrypto.derive(oldPw, ScramCrypto.unb64(chSalt), chIter);
        // The new verifier is the auth message's extra field, so the signature and the proof both
        // cover it.
        byte[] am = ScramCrypto.authMessage(serverId, "change", lower(), chNonce, cn, verifier);
        expectSig = ScramCrypto.serverSignature(old.serverKey, am);
        expectAction = "change";
        send("change", chNonce, cn, ScramCrypto.b64(ScramCrypto.clientProof(old.clientKey, old.storedKey, am)),
                verifier, remember);
        return null;
    }

    /** Выйти со всех устройств. */
    static String doLogoutAll(String password) {
        // This shares the account purpose with doChange, so either operation can use a fresh
        // account challenge, but whichever runs first consumes it.
        String wait = needChallenge("account", () -> doLogoutAll(password));
        if (wait != null) return wait;
        chValid = false;
        if (!chScram) {
            if (TokenStore.isScram(key()))
                return DOWNGRADE;
            send("logoutall", chNonce, "", legacyHash(password), "", false);
            return null;
        }
        String cn = ScramCrypto.b64(ScramCrypto.random(24));
        ScramCrypto.Creds cred = ScramCrypto.derive(password, ScramCrypto.unb64(chSalt), chIter);
        byte[] am = ScramCrypto.authMessage(serverId, "logoutall", lower(), chNonce, cn, "");
        expectSig = ScramCrypto.serverSignature(cred.serverKey, am);
        expectAction = "logoutall";
        send("logoutall", chNonce, cn, ScramCrypto.b64(ScramCrypto.clientProof(cred.clientKey, cred.storedKey, am)),
                "", false);
        return null;
    }

    // ── ответ ──
    private static void serverFailed() {
        // Runs when a successful SCRAM reply carries a missing or wrong signature. Any runtime
        // exception from the disconnect is ignored, and an open AuthScreen is shown a failed login
        // result.
        Minecraft mc = Minecraft.getInstance();
        message = "Сервер не подтвердил себя. Соединение закрыто.";
        try {
            if (mc.getConnection() != null)
                mc.getConnection().getConnection().disconnect(Component.literal(
                        "§cServer Auth: сервер не прошёл проверку подлинности."));
        } catch (RuntimeException ignored) {}
        if (mc.screen instanceof AuthScreen s) s.onResult(new AuthNet.Result(false, "login", message, "", ""));
    }

    /**
     * Clears per-connection state. name, mode, minLen and the stored challenge fields other than
     * chValid are kept.
     */
    static void reset() {
        chValid = false;
        expectSig = null;
        expectAction = "";
        legacyPw = null;
        pending = null;
        waiting = false;
        autoTrying = false;
        message = "";
        serverId = "";
    }

    /**
     * Every prompt drops the cached challenge, the signature expectation and any legacy password,
     * since they belong to the previous exchange.
     */
    static void onPrompt(AuthNet.Prompt p) {
        Minecraft mc = Minecraft.getInstance();
        name = mc.getUser().getName();
        serverId = p.serverId();
        minLen = Math.max(PasswordPolicy.MIN, p.minLen());
        chValid = false;
        expectSig = null;
        expectAction = "";
        legacyPw = null;

        // Account mode opens the account screen only when no login is waiting and no auth screen
        // is open. It then fetches a challenge without changing mode, message or deadline.
        if (p.mode().equals("account")) {
            if (!waiting && !(mc.screen instanceof AuthScreen)) mc.setScreen(new AuthScreen("account"));
            requestChallenge();
            return;
        }

        waiting = true;
        mode = p.mode();
        message = p.message();
        deadline = Util.getMillis() + p.seconds() * 1000L;
        autoTrying = false;

        // авто-вход по токену — только на login и только при включённой настройке
        if (mode.equals("login") && AuthClientConfig.autoLogin()) {
            String token = TokenStore.get(key());
            // An empty stored token means nothing is remembered, so no auto-login is attempted.
            if (!token.isEmpty()) {
                autoTrying = true;
                send("token", "", "", token, "", true);
            }
        }

        // An open auth screen is rebuilt if its mode matches and replaced otherwise. No screen is
        // opened when a different screen is showing.
        if (mc.screen instanceof AuthScreen s) {
            if (s.modeIs(mode)) s.rebuild();
            else mc.setScreen(new AuthScreen(mode));
        }
    }

    /**
     * The signature is checked first, so a successful reply with a bad signature closes the
     * connection before any token is stored.
     */
    static void onResult(AuthNet.Result r) {
        Minecraft mc = Minecraft.getInstance();
        String k = key();

        // Only successful replies are verified; a failed reply for the expected action just clears
        // the expectation.
        if (!expectAction.isEmpty() && r.action().equals(expectAction)) {
            byte[] exp = expectSig;
            expectSig = null;
            expectAction = "";
            if (r.ok()) {
                byte[] got = ScramCrypto.unb64(r.serverSig());
                if (exp == null || !ScramCrypto.eq(exp, got)) { serverFailed(); return; }
                TokenStore.markScram(k);
            }
        }

        // An upgrade reply only marks SCRAM and notifies the player, then returns before any token
        // handling or screen update.
        if (r.action().equals("upgrade")) {
            if (r.ok()) {
                TokenStore.markScram(k);
                if (mc.player != null)
                    mc.player.displayClientMessage(Component.literal("§a" + r.message()), true);
            }
            return;
        }

        // change stores or removes the token itself, which is why the generic put below skips it.
        // A failed token login drops the stored token so auto-login won't resend it.
        switch (r.action()) {
            case "logoutall", "forget" -> { if (r.ok()) TokenStore.remove(k); }
            case "change" -> {
                if (r.ok()) {
                    if (r.token().isEmpty()) TokenStore.remove(k);
                    else TokenStore.put(k, r.token());
                }
            }
            case "token" -> { if (!r.ok()) { TokenStore.remove(k); autoTrying = false; } }
            default -> {}
        }
        if (r.ok() && !r.token().isEmpty() && !r.action().equals("change"))
            TokenStore.put(k, r.token());

        // Successful login-type actions end the waiting state and close the auth screen. Every
        // other reply, including failures, goes to an open AuthScreen.
        boolean loginAction = r.action().equals("login") || r.action().equals("legacylogin")
                || r.action().equals("register") || r.action().equals("token");
        if (r.ok() && loginAction) {
            waiting = false;
            autoTrying = false;
            if (mc.screen instanceof AuthScreen) mc.setScreen(null);
            if (mc.player != null)
                mc.player.displayClientMessage(Component.literal("§a" + r.message()), true);
            return;
        }
        if (mc.screen instanceof AuthScreen s) s.onResult(r);
    }
}
