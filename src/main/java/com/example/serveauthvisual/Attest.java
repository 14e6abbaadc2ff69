/*
 * Builds the client's answer to a server attestation challenge. start runs once at client setup:
 * it reads the token and HMAC key, then hashes every loaded mod jar on a daemon thread to make the
 * startup snapshot. onChallenge later collects the mod list again on another daemon thread and
 * compares each jar hash with that snapshot by mod id. It then signs the list digest with the key,
 * splits the encoded lines into parts and hands the sending to the client thread. The volatile
 * static token, key and startup fields are shared across these threads.
 */
package com.example.serveauthvisual;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Клиентская аттестация: по challenge сервера заново снимает состав модов и sha256
 * каждого jar, сверяет со снимком при старте клиента, подписывает HMAC и шлёт пачками.
 */
final class Attest {
  private static final Logger LOG = LogUtils.getLogger();

  /** Снимок модов при старте клиента — эталон для сравнения (может быть null). */
  private static volatile List<AttestCore.Entry> startup;
  /**
   * Empty until readKeyFile runs; the same value goes out in every Report part of a reply.
   */
  private static volatile String token = "";
  /**
   * Empty means there is no key, and onChallenge then sends an empty MAC instead of signing.
   */
  private static volatile String key = "";
  /**
   * The synchronized start method guards this flag, so the key file read and the snapshot thread
   * happen once per process.
   */
  private static boolean started;

  private Attest() {}

  /** Вызывается из FMLClientSetupEvent; снимок считается в фоновом потоке один раз. */
  static synchronized void start() {
    if (started) return;
    started = true;
    // The file is read on the calling thread, not the background one, so token and key are
    // assigned before start returns.
    readKeyFile();
    Thread t = new Thread(() -> {
      // If hashing fails, startup stays null, and collect then skips the swapped check entirely.
      try { startup = collect(null); }
      catch (Throwable e) { LOG.warn("[attest] снимок модов не удался: {}", e.toString()); }
    }, "serveauth-attest-start");
    // A daemon thread, so a slow hash over many jars does not keep the JVM alive at exit.
    t.setDaemon(true);
    t.start();
  }

  /** token/key читаются из .tn/attest.json (token по умолчанию из -Dtn.proof); файл после чтения удаляется. */
  private static void readKeyFile() {
    // The system property is only the fallback token, and a token field in the file overrides it;
    // the key has no fallback and stays empty without the file.
    String tok = System.getProperty("tn.proof", "");
    String fileKey = "";
    try {
      Path f = FMLPaths.GAMEDIR.get().resolve(".tn").resolve("attest.json");
      if (Files.isRegularFile(f)) {
        JsonObject json = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
        if (json.has("token")) tok = json.get("token").getAsString();
        if (json.has("key")) fileKey = json.get("key").getAsString();
        // The file is deleted right after parsing; a read or parse error before this line leaves
        // it on disk and both values at their defaults.
        Files.deleteIfExists(f);
      }
    } catch (Throwable e) {
      LOG.warn("[attest] файл ключа не прочитан: {}", e.toString());
    }
    // Normalising to empty strings lets later isEmpty checks run without null handling.
    token = tok == null ? "" : tok;
    key = fileKey == null ? "" : fileKey;
  }

  /** sha256 файла потоком; при ошибке — пустая строка. */
  static String sha256(Path file) {
    // Any I/O or digest failure returns an empty string, which collect records as kind unk rather
    // than jar.
    try (InputStream in = Files.newInputStream(file)) {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      // The jar is streamed through a 64 KiB buffer rather than loaded whole.
      byte[] buf = new byte[65536];
      int n;
      while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
      return AttestCore.hex(md.digest());
    } catch (Exception e) { return ""; }
  }

  /**
   * Снимок списка модов: каждый jar хешируется заново. Если передан стартовый снимок,
   * хеши jar сверяются с ним по modId: расхождение = swapped.
   */
  static List<AttestCore.Entry> collect(List<AttestCore.Entry> reference) {
    Map<String, String> startHash = new HashMap<>();
    // Only jar entries of the reference snapshot are indexed, keyed by lower-cased mod id; with
    // null input the map stays empty and nothing can become swapped.
    if (reference != null) for (var e : reference) if (e.kind().equals("jar")) startHash.put(e.modId().toLowerCase(Locale.ROOT), e.sha256());
    // Several mods can share one owning file, and caching by path hashes each file once per
    // collect call.
    Map<Path, String> pathHash = new HashMap<>();
    List<AttestCore.Entry> out = new ArrayList<>();
    for (IModInfo mi : ModList.get().getMods()) {
      Path fp = null;
      // A mod whose owning file can't be resolved keeps kind unk with an empty hash and file name.
      try { fp = mi.getOwningFile().getFile().getFilePath(); } catch (Throwable ignored) {}
      String kind = "unk";
      String sha = "";
      String fileName = "";
      if (fp != null) {
        fileName = fp.getFileName() == null ? "" : fp.getFileName().toString();
        // A path on a non-default file system lives inside another archive, so it is labelled jij
        // and not hashed.
        if (fp.getFileSystem() != FileSystems.getDefault()) kind = "jij";
        else if (Files.isDirectory(fp)) kind = "dir";
        else if (Files.isRegularFile(fp)) {
          sha = pathHash.computeIfAbsent(fp, Attest::sha256);
          // An unreadable regular file gives an empty hash and falls back to unk.
          kind = sha.isEmpty() ? "unk" : "jar";
        }
      }
      String modId = mi.getModId();
      // jar поменялся после стартового снимка — помечаем как swapped.
      String was = startHash.get(modId.toLowerCase(Locale.ROOT));
      // Example: startup recorded hash ab… for mod x and the jar now hashes to cd…, so the kind
      // becomes swapped. Mods missing from startup, or not currently plain jars, are never marked.
      if (kind.equals("jar") && was != null && !was.equals(sha)) kind = "swapped";
      // make strips control characters and cuts fields to 120 chars; a null version becomes the
      // text "null" through String.valueOf.
      out.add(AttestCore.Entry.make(modId, String.valueOf(mi.getVersion()), kind, sha, fileName));
    }
    return out;
  }

  /** Пришёл challenge: считаем снимок, подписываем, шлём пачками. Вне сетевого потока. */
  static void onChallenge(String nonce) {
    Thread t = new Thread(() -> {
      try {
        // Hashing runs again on every challenge, so a jar replaced on disk since startup shows up
        // as swapped.
        List<AttestCore.Entry> entries = collect(startup);
        Minecraft mc = Minecraft.getInstance();
        String user = mc.getUser().getName();
        // The MAC covers the digest of the whole sorted list, not any single part, so every part
        // carries the same MAC.
        String mac = key.isEmpty() ? "" : AttestCore.mac(key, user, nonce, AttestCore.listDigest(entries));
        List<String> lines = new ArrayList<>();
        for (var e : entries) lines.add(e.encode());
        // Each part holds at most about 20000 bytes and 400 lines, with at most 16 parts.
        List<List<String>> parts = AttestCore.chunk(lines, 20000, 400, 16);
        // null means the list needed more than 16 parts; nothing is sent for this nonce.
        if (parts == null) { LOG.warn("[attest] список модов слишком велик для отправки"); return; }
        String tk = token;
        // Packets are sent from the client main thread through execute, not from this worker.
        mc.execute(() -> {
          // соединение могло закрыться, пока считались хеши.
          if (mc.getConnection() == null) return;
          for (int i = 0; i < parts.size(); i++)
            PacketDistributor.sendToServer(new AttestNet.Report(tk, nonce, mac, i, parts.size(), parts.get(i)));
        });
      } catch (Throwable e) {
        LOG.warn("[attest] ответ на challenge не отправлен: {}", e.toString());
      }
    }, "serveauth-attest-reply");
    t.setDaemon(true);
    t.start();
  }
}
