/*
 * SCRAM-SHA-256 maths for the client (RFC 5802 / RFC 7677): PBKDF2 salted password, the client,
 * stored and server keys, the client proof and the expected server signature. The auth message is
 * this mod's own: it binds the server id, action, lowercase name, both nonces and an extra field.
 * Credentials travel as one text form "s=<salt>,i=<iter>,k=<StoredKey>,v=<ServerKey>" (base64
 * values); the challenge's newParams use the same form with only s and i.
 */
package com.example.serveauthvisual;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Криптография SCRAM-SHA-256 на стороне клиента. */
final class ScramCrypto {
    private ScramCrypto() {}

    private static final SecureRandom RNG = new SecureRandom();

    /** Ключи, полученные из пароля, и параметры, из которых они получены. */
    static final class Creds {
        byte[] clientKey, storedKey, serverKey, salt;
        int iter;
    }

    /** Base64 → байты; null для некорректного ввода. */
    static byte[] unb64(String s) {
        if (s == null) return null;
        try { return Base64.getDecoder().decode(s); }
        catch (IllegalArgumentException e) { return null; }
    }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    /** Случайные байты из SecureRandom (соль, client-nonce). */
    static byte[] random(int n) {
        byte[] b = new byte[n];
        RNG.nextBytes(b);
        return b;
    }

    /** SaltedPassword = PBKDF2-HMAC-SHA-256(пароль, соль, iter); из него — три ключа. */
    static Creds derive(String password, byte[] salt, int iter) {
        try {
            // The JDK encodes the password chars as UTF-8 before hashing; 256 bits = one SHA-256 block.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iter, 256);
            byte[] sp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            spec.clearPassword();
            Creds c = new Creds();
            c.clientKey = hmac(sp, "Client Key".getBytes(StandardCharsets.UTF_8));
            c.storedKey = MessageDigest.getInstance("SHA-256").digest(c.clientKey);
            c.serverKey = hmac(sp, "Server Key".getBytes(StandardCharsets.UTF_8));
            c.salt = salt;
            c.iter = iter;
            return c;
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }

    /** Верификатор для сервера: соль, iter, StoredKey, ServerKey — без ClientKey. */
    static String encodeCreds(Creds c) {
        return "s=" + b64(c.salt) + ",i=" + c.iter + ",k=" + b64(c.storedKey) + ",v=" + b64(c.serverKey);
    }

    /**
     * Соль и iter из newParams ("s=…,i=…"); null, если формат неверен, соль не 16 байт или iter
     * вне 210000..2000000 (как у challenge).
     */
    static Creds parseParams(String s) {
        if (s == null || s.isEmpty()) return null;
        byte[] salt = null;
        int iter = -1;
        for (String part : s.split(",")) {
            // Split at the first '=' only: base64 padding also uses '='.
            int eq = part.indexOf('=');
            if (eq < 0) return null;
            String k = part.substring(0, eq), v = part.substring(eq + 1);
            if (k.equals("s")) salt = unb64(v);
            else if (k.equals("i")) {
                try { iter = Integer.parseInt(v); } catch (NumberFormatException e) { return null; }
            }
        }
        if (salt == null || salt.length != 16 || iter < 210_000 || iter > 2_000_000) return null;
        Creds c = new Creds();
        c.salt = salt;
        c.iter = iter;
        return c;
    }

    /** Сообщение, которое подписывают обе стороны; поля разделены переводом строки, extra — последним. */
    static byte[] authMessage(String serverId, String action, String lowerName, String serverNonce,
                              String clientNonce, String extra) {
        return String.join("\n", "serveauth-scram", serverId, action, lowerName, serverNonce, clientNonce, extra)
                .getBytes(StandardCharsets.UTF_8);
    }

    /** ServerSignature = HMAC(ServerKey, am). */
    static byte[] serverSignature(byte[] serverKey, byte[] am) { return hmac(serverKey, am); }

    /** ClientProof = ClientKey XOR HMAC(StoredKey, am). */
    static byte[] clientProof(byte[] clientKey, byte[] storedKey, byte[] am) {
        byte[] sig = hmac(storedKey, am);
        byte[] p = new byte[sig.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) (clientKey[i] ^ sig[i]);
        return p;
    }

    /** Сравнение за постоянное время; got может быть null. */
    static boolean eq(byte[] expected, byte[] got) {
        return expected != null && got != null && MessageDigest.isEqual(expected, got);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key, "HmacSHA256"));
            return m.doFinal(data);
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }
}
