/*
 * Keeps the device's remembered login tokens and the "this account uses SCRAM" marks per server and
 * player in <gameDir>/.tn/serveauth-tokens.properties, so they survive restarts. Every call reads
 * the small file again and every change rewrites it (temp file, then move), so nothing is cached
 * across game directories. Entries are "token.<key>" and "scram.<key>"; removing a token keeps the
 * mark, which is what lets AuthState refuse a later downgrade to the legacy login.
 */
package com.example.serveauthvisual;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

/** Токены автовхода и отметки SCRAM этого устройства. */
final class TokenStore {
    private TokenStore() {}

    private static Path file() {
        return FMLPaths.GAMEDIR.get().resolve(".tn").resolve("serveauth-tokens.properties");
    }

    /** Ключ записи: сервер + ник (ник без учёта регистра). */
    static String key(String serverId, String name) {
        return serverId + "|" + name.toLowerCase(Locale.ROOT);
    }

    /** Сохранённый токен или "" если его нет. */
    static synchronized String get(String key) {
        return load().getProperty("token." + key, "");
    }

    static synchronized void put(String key, String token) {
        Properties p = load();
        p.setProperty("token." + key, token);
        save(p);
    }

    /** Удаляет только токен; отметка SCRAM остаётся. */
    static synchronized void remove(String key) {
        Properties p = load();
        if (p.remove("token." + key) != null) save(p);
    }

    static synchronized void markScram(String key) {
        Properties p = load();
        if (p.setProperty("scram." + key, "1") == null) save(p);
    }

    static synchronized boolean isScram(String key) {
        return load().containsKey("scram." + key);
    }

    private static Properties load() {
        // A missing or unreadable file counts as empty.
        Properties p = new Properties();
        Path f = file();
        if (Files.isRegularFile(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) { p.load(r); }
            catch (IOException | IllegalArgumentException ignored) {}
        }
        return p;
    }

    private static void save(Properties p) {
        // Written beside the target and moved over it, so a crash never leaves half a file.
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) { p.store(w, "serveauth"); }
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            // Not saved: auto-login just asks for the password next time.
        }
    }
}
