/*
 * Holds the attestation logic that doesn't depend on Minecraft: sanitised snapshot entries and
 * their tab-separated line form, SHA-256 and HMAC-SHA256 helpers, signed-token checks, size-capped
 * splitting of lines into parts, and judging a snapshot against a Policy. The client uses Entry,
 * listDigest, mac and chunk to build a report. parse, verifyToken, deriveKey, launcherDigest and
 * evaluate read such a report back and judge it. listDigest hashes encoded lines, so encode and
 * parse must stay in step.
 */
package com.example.serveauthvisual;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Чистая логика challenge-response аттестации без зависимостей от Minecraft/NeoForge:
 * записи снимка, подписи, токен, нарезка ответа и оценка списка по политике.
 */
final class AttestCore {

  /** Версия протокола подписи. */
  static final String PROTO = "v1";

  /** Потолок числа записей в ответе. */
  static final int MAX_ENTRIES = 2000;
  /** Длина одного поля записи после очистки управляющих символов. */
  static final int MAX_FIELD = 120;

  /** Префиксы имён jar ядра. */
  static final String[] CORE_PREFIXES = {
      "servervisual", "servercore", "servermilitary", "serverauth", "servereconomy", "tacz"};

  private AttestCore() {}

  /** Управляющие символы заменяются пробелом, длина режется до MAX_FIELD. */
  static String clean(String s) {
    // Null becomes empty, so encode never prints the text null.
    if (s == null) return "";
    StringBuilder b = new StringBuilder();
    // The cut counts UTF-16 chars, so a field holds at most 120 chars, not bytes.
    for (int i = 0; i < s.length() && b.length() < MAX_FIELD; i++) {
      char c = s.charAt(i);
      // Tabs (0x09) are below 0x20 and also become spaces, so a field can never add extra columns
      // to encode's tab-separated line.
      b.append(c >= 0x20 && c != 0x7f ? c : ' ');
    }
    return b.toString();
  }

  // ----------------------------------------------------------------------
  // запись снимка

  /** kind: jar | dir | jij | unk | swapped (jar поменялся после снимка при старте). */
  record Entry(String modId, String version, String kind, String sha256, String file) {
    /**
     * Field order must match parse: id, version, kind, sha256, file. Every field has passed clean,
     * so the line has exactly four tabs.
     */
    String encode() { return modId + "\t" + version + "\t" + kind + "\t" + sha256 + "\t" + file; }

    static Entry make(String modId, String version, String kind, String sha256, String file) {
      return new Entry(clean(modId), clean(version), clean(kind),
          clean(sha256).toLowerCase(Locale.ROOT), clean(file));
    }
  }

  static Entry parse(String line) {
    // Lines over 600 chars are rejected outright, not truncated.
    if (line == null || line.length() > 600) return null;
    // Limit -1 keeps trailing empty fields, so a line with an empty file name still gives exactly
    // 5 fields.
    String[] p = line.split("\t", -1);
    if (p.length != 5) return null;
    return Entry.make(p[0], p[1], p[2], p[3], p[4]);
  }

  // ----------------------------------------------------------------------
  // примитивы

  static String hex(byte[] b) {
    char[] hex = "0123456789abcdef".toCharArray();
    char[] out = new char[b.length * 2];
    // Each byte gives two digits, high nibble first, so 0x3f becomes "3f"; the & 0xf drops the
    // sign extension of negative bytes.
    for (int i = 0; i < b.length; i++) { out[i * 2] = hex[(b[i] >> 4) & 0xf]; out[i * 2 + 1] = hex[b[i] & 0xf]; }
    return new String(out);
  }

  static String sha256Hex(byte[] data) {
    try { return hex(MessageDigest.getInstance("SHA-256").digest(data)); }
    catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
  }

  static String sha256Hex(String data) { return sha256Hex(data.getBytes(StandardCharsets.UTF_8)); }

  static String hmacHex(String key, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      // The key text is used as its UTF-8 bytes; an empty key makes SecretKeySpec throw, which
      // surfaces as IllegalStateException.
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) { throw new IllegalStateException(e); }
  }

  static boolean constEq(String a, String b) {
    // MessageDigest.isEqual does not stop at the first differing byte.
    return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
  }

  // ----------------------------------------------------------------------
  // хеш списка, HMAC-ключ и подпись ответа

  /** Хеш набора записей в каноническом (отсортированном) порядке. */
  static String listDigest(Collection<Entry> entries) {
    List<String> lines = new ArrayList<>();
    for (var e : entries) lines.add(e.encode());
    // Sorting makes the digest independent of the order mods are listed in; lines are joined with
    // newlines and no trailing newline.
    Collections.sort(lines);
    return sha256Hex(String.join("\n", lines));
  }

  /** Ключ HMAC, выведенный из тела токена и ника. */
  static String deriveKey(String tokenPayload, String nick) {
    // Here the token payload is the HMAC key and the nick is the message; the hex result is what
    // mac later takes as its key string.
    return hmacHex(tokenPayload, "attest-key|" + nick);
  }

  /** MAC ответа: протокол, ник, nonce и хеш списка. */
  static String mac(String key, String nick, String nonce, String listDigest) {
    // Only the nick is lower-cased, and nonce and digest are used as given, so the message looks
    // like v1|steve|n1|<digest>.
    return hmacHex(key, PROTO + "|" + nick.toLowerCase(Locale.ROOT) + "|" + nonce + "|" + listDigest);
  }

  // ----------------------------------------------------------------------
  // токен: base64url(payload) "." hex(hmac)

  record Token(String payload, String nick, long exp, String nonce, String hd) {}

  /** Проверка подписи + срока; возвращает распарсенный токен или null. */
  static Token verifyToken(String secret, String token, String expectNick, long nowMs) {
    // A missing secret or a token over 600 chars is rejected early; any later parse failure also
    // returns null rather than throwing.
    if (secret == null || secret.isEmpty() || token == null || token.length() > 600) return null;
    try {
      int dot = token.indexOf('.');
      // Payload and signature must both be non-empty, so ".abc" and "abc." are refused.
      if (dot <= 0 || dot == token.length() - 1) return null;
      String payload = token.substring(0, dot);
      String mac = token.substring(dot + 1);
      // The signature covers the base64url text before it is decoded; the case of the signature's
      // hex is ignored.
      if (!constEq(hmacHex(secret, payload), mac.toLowerCase(Locale.ROOT))) return null;
      // формат тела: nick|exp|nonce[|hd].
      String[] f = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8).split("\\|");
      if (f.length < 3 || !f[0].equalsIgnoreCase(expectNick)) return null;
      long exp = Long.parseLong(f[1]);
      // exp is in seconds and nowMs in milliseconds; a token whose expiry equals now is already
      // rejected.
      if (exp * 1000L <= nowMs) return null;
      return new Token(payload, f[0], exp, f[2], f.length > 3 ? f[3] : "");
    } catch (Exception e) { return null; }
  }

  // ----------------------------------------------------------------------
  // ядро: короткий digest sha256 jar'ов ядра

  static String launcherDigest(Collection<String> coreSha256) {
    TreeSet<String> s = new TreeSet<>();
    // The TreeSet sorts the hashes and removes duplicates, so listing the same jar twice leaves
    // the digest unchanged.
    for (String h : coreSha256) s.add(h.toLowerCase(Locale.ROOT));
    // Only the first 16 hex chars of the hash are kept.
    return sha256Hex(String.join("\n", s)).substring(0, 16);
  }

  static boolean isCoreFile(String fileName) {
    // The file name is matched case-insensitively: it must end in .jar and start with one of the
    // prefixes.
    String f = fileName.toLowerCase(Locale.ROOT);
    if (!f.endsWith(".jar")) return false;
    for (String p : CORE_PREFIXES) if (f.startsWith(p)) return true;
    return false;
  }

  // ----------------------------------------------------------------------
  // пачкинг: ответ рвётся на куски, чтоб уложиться в лимит custom-пакета

  /** Режет записи на части ≤ maxBytes и ≤ maxItems. null = частей больше maxParts. */
  static List<List<String>> chunk(List<String> items, int maxBytes, int maxItems, int maxParts) {
    List<List<String>> parts = new ArrayList<>();
    List<String> cur = new ArrayList<>();
    int curBytes = 0;
    for (String it : items) {
      // Each item costs its UTF-8 length plus 4, so a 96-byte line counts as 100.
      int b = it.getBytes(StandardCharsets.UTF_8).length + 4; // + длина-префикс
      // A part is closed before an item that would overflow it, but only if the part already holds
      // something; a single item larger than maxBytes still gets a part of its own.
      if (!cur.isEmpty() && (curBytes + b > maxBytes || cur.size() >= maxItems)) {
        parts.add(cur); cur = new ArrayList<>(); curBytes = 0;
      }
      cur.add(it); curBytes += b;
    }
    // Empty input still yields one empty part, so a report always has at least one part.
    if (!cur.isEmpty() || parts.isEmpty()) parts.add(cur);
    return parts.size() > maxParts ? null : parts;
  }

  // ----------------------------------------------------------------------
  // политика и вердикт (оценка списка против белого списка)

  /** Политика для оценки снимка. */
  static final class Policy {
    /** modId(lower) → разрешённые sha256 jar'ов (lower). */
    final Map<String, Set<String>> allowed = new HashMap<>();
    /** modId, разрешённые поимённо (без проверки хеша). */
    final Set<String> extra = new HashSet<>();
    /** Обязательные modId. */
    final Set<String> required = new HashSet<>();

    /**
     * A policy whose only entries are the extra names minecraft and neoforge counts as empty;
     * required is not consulted.
     */
    boolean isEmpty() {
      if (!allowed.isEmpty()) return false;
      for (String m : extra) if (!m.equals("minecraft") && !m.equals("neoforge")) return false;
      return true;
    }

    Policy allow(String modId, Collection<String> sha) {
      // allow with no usable hashes still pins the mod with an empty set, so every jar of that mod
      // is later flagged as changed.
      Set<String> s = allowed.computeIfAbsent(modId.toLowerCase(Locale.ROOT), k -> new HashSet<>());
      for (String h : sha) if (h != null && !h.isBlank()) s.add(h.trim().toLowerCase(Locale.ROOT));
      return this;
    }

    Policy extra(Collection<String> modIds) {
      for (String m : modIds) if (m != null && !m.isBlank()) extra.add(m.trim().toLowerCase(Locale.ROOT));
      return this;
    }

    Policy require(Collection<String> modIds) {
      for (String m : modIds) if (m != null && !m.isBlank()) required.add(m.trim().toLowerCase(Locale.ROOT));
      return this;
    }
  }

  /**
   * Сверка — ядро вердикта. Красные флаги: мод без modId; jar изменён после старта
   * (swapped); неизвестный мод; jar с хешем вне списка; мод не из jar без поимённого
   * разрешения; нет обязательного мода; набор jar ядра не совпадает с launcherDigest.
   * Пустой список красных флагов = чисто.
   */
  static List<String> evaluate(List<Entry> entries, Policy policy, String launcherDigest) {
    List<String> bad = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    List<String> coreSeen = new ArrayList<>();

    for (var e : entries) {
      // The id is recorded in seen before any check, so even a flagged mod counts toward required.
      String id = e.modId.toLowerCase(Locale.ROOT);
      seen.add(id);
      if (id.isEmpty()) { bad.add("мод без modId (" + e.file + ")"); continue; }

      boolean pinned = policy.allowed.containsKey(id);
      boolean whitelisted = policy.extra.contains(id);

      // swapped is checked before the list lookups, so a pinned or extra mod is still flagged when
      // its jar changed.
      if (e.kind.equals("swapped")) {
        // хеш jar разошёлся со стартовым снимком.
        bad.add("jar изменён после старта игры: " + id);
        continue;
      }
      // A mod in neither allowed nor extra is flagged whatever its kind.
      if (!pinned && !whitelisted) { bad.add("мод вне списка: " + id + (e.file.isEmpty() ? "" : " (" + e.file + ")")); continue; }

      switch (e.kind) {
        case "jar" -> {
          // Core jars are gathered whether pinned or extra-only; their hashes are already
          // lower-case from make.
          if (isCoreFile(e.file)) coreSeen.add(e.sha256);
          // A mod that is only in extra is accepted by name, and its jar hash is not checked.
          if (pinned && !policy.allowed.get(id).contains(e.sha256))
            bad.add("изменённый jar: " + id + " (" + e.file + ")");
        }
        case "jij" -> { /* вложенные jar не проверяются */ }
        // dir, unk and any other kind pass only for extra names, so a mod that is only pinned and
        // loaded from a directory is flagged.
        default -> { if (!whitelisted) bad.add("мод не из jar (" + e.kind + "): " + id); }
      }
    }

    for (String req : policy.required) if (!seen.contains(req)) bad.add("нет обязательного мода: " + req);

    // The check is skipped when no digest is supplied or no core jar was seen.
    if (launcherDigest != null && !launcherDigest.isEmpty() && !coreSeen.isEmpty()
        && !launcherDigest.equals(launcherDigest(coreSeen)))
      bad.add("jar загружены не те, что проверял лаунчер (подмена после проверки)");

    return bad;
  }
}
