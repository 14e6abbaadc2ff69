/*
 * Holds the client's banner state in static fields shared with BannerScreen: the latest catalog
 * rows by country, textures keyed by content hash, hashes already requested, and the last reply
 * status. onList replaces the catalog, frees textures that no row refers to, and requests missing
 * images by hash. onData accepts only a requested hash and registers a texture after checking it
 * against its row. onResult stores the reply and releases the open screen's busy lock, and reset
 * drops everything.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Клиентский кеш баннеров стран: каталог с сервера и загруженные по хэшу текстуры.
 */
final class BannerStore {

    /** Строка каталога с сервера. */
    static final class Row {
        final String country, hash, by;
        /**
         * Width and height stay within 1..MAX_SIDE for every stored row. onData requires the PNG
         * header size to match them exactly.
         */
        final int w, h, bytes;
        final long at;
        Row(String country, String hash, int w, int h, String by, int bytes, long at) {
            this.country = country; this.hash = hash; this.w = w; this.h = h;
            this.by = by; this.bytes = bytes; this.at = at;
        }
    }

    /** Загруженная текстура + её размер для вписывания в ячейку. */
    record Tex(ResourceLocation id, DynamicTexture tex, int w, int h) { }

    /**
     * MAX_REQUESTS_PER_LIST caps how many new images one catalog may request. Hashes beyond the
     * cap are requested when a later catalog arrives.
     */
    private static final int MAX_SIDE = 1024, MAX_REQUESTS_PER_LIST = 8;
    private static final byte[] PNG_SIG =
            {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'};

    /** Последний каталог стран с сервера. */
    static java.util.Map<String, Row> rows = new LinkedHashMap<>();
    /**
     * Keyed by hash, so countries sharing an image share one texture.
     */
    private static final java.util.Map<String, Tex> textures = new HashMap<>();
    /**
     * Hashes requested and not yet answered. onData accepts data only for hashes in this set.
     */
    private static final java.util.Set<String> requested = new HashSet<>();
    /** Последнее открытие окна (данные для экрана). */
    static Net.BannerOpen open;
    /** Результат последней загрузки/удаления. */
    static String status = "";
    static boolean statusOk;

    private BannerStore() { }

    /**
     * Accepts exactly 64 lowercase hex digits, the form that sha256 produces. A hash with
     * uppercase digits is rejected here and could never match a digest anyway.
     */
    static boolean validHash(String h) {
        if (h == null || h.length() != 64) return false;
        for (int i = 0; i < 64; i++) {
            char ch = h.charAt(i);
            if (!((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f'))) return false;
        }
        return true;
    }

    /**
     * One to sixteen characters, each a lowercase ASCII letter; digits, dashes and uppercase
     * letters fail.
     */
    private static boolean validCountry(String s) {
        if (s == null || s.isEmpty() || s.length() > 16) return false;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) < 'a' || s.charAt(i) > 'z') return false;
        return true;
    }

    static void onOpen(Net.BannerOpen p) {
        open = p;
        status = "";
        Minecraft.getInstance().setScreen(new BannerScreen(p));
    }

    static void onList(Net.BannerList list) {
        java.util.Map<String, Row> next = new LinkedHashMap<>();
        for (EconomyRows.Banner r : list.rows()) {
            int w = r.width(), h = r.height();
            // Drops rows with an invalid country or hash, or with a side outside 1..1024. A later
            // row with the same country replaces an earlier one.
            if (!validCountry(r.country()) || !validHash(r.hash()) || w < 1 || h < 1 || w > MAX_SIDE || h > MAX_SIDE) continue;
            next.put(r.country(), new Row(r.country(), r.hash(), w, h, r.byName(), r.bytes(), r.at()));
        }
        rows = next;
        // Выгружаем текстуры, которых больше нет в каталоге.
        java.util.Set<String> wanted = new HashSet<>();
        for (Row r : rows.values()) wanted.add(r.hash);
        var it = textures.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (wanted.contains(e.getKey())) continue;
            release(e.getValue());
            it.remove();
        }
        // Forgets requests for hashes no longer listed, so onData discards their late replies.
        requested.retainAll(wanted);
        // Недостающие картинки подтягиваем по хэшу (контент адресуется хэшем - кеш безопасен).
        int sent = 0;
        for (Row r : rows.values()) {
            // Skips hashes that are already loaded or pending. With 10 new hashes, only the first
            // 8 in catalog order are requested now.
            if (textures.containsKey(r.hash) || requested.contains(r.hash) || sent >= MAX_REQUESTS_PER_LIST) continue;
            requested.add(r.hash);
            PacketDistributor.sendToServer(new Net.BannerRequest(r.hash));
            sent++;
        }
    }

    static void onData(Net.BannerData d) {
        String hash = d.hash();
        // requested.remove both gates and consumes the request. A payload that then fails any
        // check below leaves the hash neither loaded nor pending, so the next catalog requests it
        // again.
        if (validHash(hash) && requested.remove(hash) && !textures.containsKey(hash)) {
            byte[] png = d.png();
            Row row = null;
            for (Row r : rows.values()) if (r.hash.equals(hash)) { row = r; break; }
            // At least 33 bytes covers the PNG signature plus the header chunk, including the
            // width and height read at offsets 16 and 20. The payload's SHA-256 must also equal
            // the requested hash.
            if (row == null || png == null || png.length < 33 || png.length > 600_000 || !sha256(png).equals(hash)) return;
            for (int i = 0; i < PNG_SIG.length; i++) if (png[i] != PNG_SIG[i]) return;
            // Width and height come from the PNG header, big-endian, and must equal the catalog
            // row before decoding is attempted.
            int w = readInt32BE(png, 16), h = readInt32BE(png, 20);
            if (w < 1 || h < 1 || w > MAX_SIDE || h > MAX_SIDE || w != row.w || h != row.h) return;
            try {
                NativeImage img = NativeImage.read(new ByteArrayInputStream(png));
                var rl = ResourceLocation.fromNamespaceAndPath(
                        "serveconomy_visual", "banner/" + hash);
                var dyn = new DynamicTexture(img);
                Minecraft.getInstance().getTextureManager().register(rl, dyn);
                // Stores the decoded image's own size, which renderCanvas uses to scale the
                // preview.
                textures.put(hash, new Tex(rl, dyn, img.getWidth(), img.getHeight()));
            } catch (LinkageError | Exception ignored) {
                // вредоносная/кривая картинка - просто оставляем заглушку
            }
        }
    }

    static void onResult(Net.BannerResult r) {
        status = r.message();
        statusOk = r.ok();
        // Lets an open banner screen send again as soon as any reply arrives.
        if (Minecraft.getInstance().screen instanceof BannerScreen s) s.onResult();
    }

    static Tex textureOf(String country) {
        Row r = rows.get(country);
        // Null when the country has no row or its texture has not loaded yet.
        return r == null ? null : textures.get(r.hash);
    }

    /** true, если баннер страны есть в каталоге, но текстура ещё не пришла. */
    static boolean loading(String country) {
        Row r = rows.get(country);
        return r != null && !textures.containsKey(r.hash);
    }

    static void reset() {
        for (Tex t : textures.values()) release(t);
        textures.clear();
        requested.clear();
        rows = new LinkedHashMap<>();
        open = null;
        status = "";
        statusOk = false;
    }

    private static void release(Tex t) {
        try {
            Minecraft.getInstance().getTextureManager().release(t.id());
        } catch (RuntimeException e) {
            // Ошибка одной текстуры не должна мешать освобождению остальных.
        }
    }

    /**
     * Big-endian: the bytes 00 00 01 00 give 256. The caller must keep off + 3 inside the array.
     */
    private static int readInt32BE(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static String sha256(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder(64);
            // Two lowercase hex digits per byte, high nibble first, giving the 64-character form
            // that validHash expects.
            for (byte b : d) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
