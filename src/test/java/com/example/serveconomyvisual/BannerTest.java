/*
 * Exercises the banner screen. BannerOpen opens it, and BannerList makes it send one BannerRequest
 * per catalog hash. BannerData loads a texture only for a requested hash whose bytes hash to it
 * and whose PNG size matches its row. Upload reads the path typed into the field, checks the file,
 * and sends it as BannerUpload chunks. The screen then stays busy until a BannerResult. Removal
 * goes out as a chat command. Helpers build small PNGs and their lower-case hex SHA-256 names.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E32 banners: catalog, previews fetched by hash, upload in chunks, file errors, remove. */
class BannerTest {
    @TempDir Path dir;

    @BeforeEach void join() {
        Game.start(dir);
        Game.join("Player", "localhost");
    }

    /**
     * Only one pixel is set, so different colours give different bytes and hashes.
     */
    static byte[] png(int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String sha(byte[] b) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b));
    }

    /**
     * Every row has the same uploader text and a 2048-byte size, which shows as "2 КБ".
     */
    static EconomyRows.Banner row(String country, String hash, int w, int h) {
        return new EconomyRows.Banner(country, hash, w, h, "Ник", 2048, 1L);
    }

    /**
     * A banner counts as loaded when a texture is registered under
     * serveconomy_visual:banner/<hash>.
     */
    static boolean loaded(String hash) {
        return Minecraft.getInstance().getTextureManager()
                .getTexture(ResourceLocation.fromNamespaceAndPath("serveconomy_visual", "banner/" + hash)) != null;
    }

    /**
     * The limits string is passed as given; the file test below shows that its first field caps
     * the file size in bytes.
     */
    static void open(boolean canUpload, String limits) {
        Game.receive(new Net.BannerOpen("eu", "Европа", canUpload, true, limits));
    }

    static void typePath(String path) {
        clickOn("Путь к PNG или JPEG", 0);
        Game.type(path);
    }

    @Test void openFetchUploadAndRemove() throws Exception {
        byte[] eu = png(64, 32, 0x3366FF);
        String euHash = sha(eu), usHash = sha(png(32, 32, 0xFF0000));
        open(true, "262144|16|512|4|600");
        assertInstanceOf(BannerScreen.class, Minecraft.getInstance().screen);
        Game.receive(new Net.BannerList(List.of(row("eu", euHash, 64, 32), row("usa", usHash, 32, 32))));
        // Requests go out in catalog row order.
        assertEquals(List.of(new Net.BannerRequest(euHash), new Net.BannerRequest(usHash)), Game.sent(Net.BannerRequest.class));
        Game.receive(new Net.BannerData(euHash, eu));
        assertTrue(loaded(euHash));
        Game.Frame f = Game.render();
        assertTrue(f.has("Флаг страны: Европа") && f.has("64×32 · 2 КБ") && f.has("Флага нет"), f.text());
        // The eu banner is loaded, so only the usa row still shows the loading text.
        assertEquals(1, f.texts().stream().filter(t -> t.text().equals("Загрузка…")).count(), "only usa still loading");

        // The PNG is padded with zeros to 60,000 bytes; its header is unchanged, so the type check
        // still passes.
        byte[] file = Arrays.copyOf(eu, 60_000);
        Path p = Files.write(dir.resolve("flag.png"), file);
        typePath(p.toString());
        clickOn("Загрузить", 0);
        List<Net.BannerUpload> up = Game.sent(Net.BannerUpload.class);
        assertEquals(3, up.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            Net.BannerUpload u = up.get(i);
            assertEquals(List.of("eu", i, 3, 60_000), List.of(u.country(), u.part(), u.total(), u.size()));
            joined.write(u.chunk());
        }
        // 60,000 bytes split as 28,000 + 28,000 + 4,000, parts 0 to 2 of 3, each carrying the full
        // size.
        assertEquals(List.of(28_000, 28_000, 4_000), up.stream().map(u -> u.chunk().length).toList());
        assertArrayEquals(file, joined.toByteArray());
        // 60,000 / 1024 = 58.6, shown as 58 KB.
        assertTrue(Game.render().has("Отправлено 58 КБ, ждём ответ сервера…"));
        clickOn("Удалить", 0);
        // While an upload awaits its answer, the remove button sends nothing.
        assertTrue(Game.sent(String.class).isEmpty(), "busy until the server answers");
        Game.receive(new Net.BannerResult("Баннер обновлён", true));
        assertTrue(Game.render().has("Баннер обновлён"));

        clickOn("Удалить", 0);
        Game.receive(new Net.BannerResult("Удалено", true));
        Game.receive(new Net.Profile(0, 0, "Правитель", "Европа", 0, new EconomyRows.Currency("$", 1)));
        // After the Profile arrives, the same button sends the other remove command.
        clickOn("Удалить", 0);
        assertEquals(List.of("/pol banner remove eu", "/banner remove"), Game.sent(String.class));
    }

    /** onData: only a requested hash whose bytes hash to it and whose PNG size matches the row. */
    @Test void bannerDataIsCheckedAgainstItsRequest() throws Exception {
        byte[] good = png(64, 32, 0x00FF00), other = png(64, 32, 0x0000FF), square = png(32, 32, 0x00FF00);
        String h = sha(good), hs = sha(square);
        open(true, "");
        Game.receive(new Net.BannerData(h, good));
        // Data for a hash that was never requested is ignored.
        assertFalse(loaded(h), "not requested");
        List<EconomyRows.Banner> rows = List.of(row("eu", h, 64, 32), row("ru", hs, 64, 32));
        Game.receive(new Net.BannerList(rows));
        Game.receive(new Net.BannerData(h, other));
        // The square PNG is 32×32 but its row says 64×32.
        Game.receive(new Net.BannerData(hs, square));
        assertFalse(loaded(h), "hash mismatch rejected");
        assertFalse(loaded(hs), "size differs from the catalog row");
        Game.clearSent();
        Game.receive(new Net.BannerList(rows));
        // Neither rejected hash counts as loaded, so a repeated catalog asks for both again.
        assertEquals(2, Game.sent(Net.BannerRequest.class).size(), "rejected hashes are asked for again");
        Game.receive(new Net.BannerData(h, good));
        assertTrue(loaded(h));
        assertEquals(2, Game.render().texts().stream().filter(t -> t.text().equals("Загрузка…") || t.text().equals("Флага нет")).count());
    }

    /** onList: bad rows dropped, at most 8 new requests per catalog, textures freed when unlisted. */
    @Test void catalogRequestsAtMostEightAndFreesUnlisted() throws Exception {
        byte[] eu = png(64, 32, 1);
        open(true, "");
        Game.receive(new Net.BannerList(List.of(row("eu", sha(eu), 64, 32))));
        Game.receive(new Net.BannerData(sha(eu), eu));
        assertTrue(loaded(sha(eu)));
        Game.clearSent();
        List<EconomyRows.Banner> many = new java.util.ArrayList<>();
        // Ten valid 16×16 rows, ca to cj.
        for (int i = 0; i < 10; i++) many.add(row("c" + (char) ('a' + i), sha(new byte[]{(byte) i}), 16, 16));
        many.add(row("Bad", sha(new byte[]{42}), 16, 16));
        many.add(row("big", sha(new byte[]{43}), 2048, 16));
        // The upper-case country, the 2048-pixel width and the upper-case hash are each dropped,
        // since none of the three is ever requested.
        many.add(row("up", sha(new byte[]{44}).toUpperCase(), 16, 16));
        Game.receive(new Net.BannerList(many));
        // eu is missing from the new catalog, so its texture is released.
        assertFalse(loaded(sha(eu)), "texture of a country no longer listed is released");
        assertEquals(many.subList(0, 8).stream().map(r -> new Net.BannerRequest(r.hash())).toList(),
                Game.sent(Net.BannerRequest.class));
        Game.clearSent();
        Game.receive(new Net.BannerList(many));
        // The first eight are still pending and are not asked for again, so the second catalog
        // requests only the remaining two.
        assertEquals(many.subList(8, 10).stream().map(r -> new Net.BannerRequest(r.hash())).toList(),
                Game.sent(Net.BannerRequest.class));
    }

    /** upload(): each refusal shows its message and sends nothing; a JPEG in quotes goes out. */
    @Test void fileErrorsShowTheirMessages() throws Exception {
        open(false, "");
        // Without upload rights, a notice is drawn instead.
        assertTrue(Game.render().has("Загружать и удалять флаг"));
        // A 1024-byte cap, so the 1025-byte file is refused as over 1 KB.
        open(true, "1024|16|512|4|0");
        Path empty = Files.write(dir.resolve("empty.png"), new byte[0]);
        Path big = Files.write(dir.resolve("big.png"), new byte[1025]);
        Path text = Files.write(dir.resolve("a.txt"), "hello world".getBytes());
        // The file starts with the JPEG start marker, and its name contains a space.
        Path jpeg = Files.write(dir.resolve("b c.jpg"), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1});
        String[][] cases = {
                {"   ", "Укажите путь к файлу"},
                {dir.resolve("missing.png").toString(), "Файл не найден"},
                {empty.toString(), "Файл пустой"},
                {big.toString(), "Файл больше 1 КБ"},
                {text.toString(), "Нужна картинка PNG или JPEG"}};
        Game.Text box = Game.render().texts().stream().filter(t -> t.text().equals("Путь к PNG или JPEG")).findFirst().orElseThrow();
        for (String[] c : cases) {
            // A stale result is shown first, so the assertion must find the message from this
            // attempt.
            Game.receive(new Net.BannerResult("старый ответ", false));
            Game.click(box.x() + 2, box.y() + 2, 0);
            Game.press(88, 2);    // Ctrl+X empties the field
            Game.type(c[0]);
            clickOn("Загрузить", 0);
            assertTrue(Game.render().has(c[1]), c[0] + " -> " + Game.render().text());
        }
        assertTrue(Game.sent(Net.BannerUpload.class).isEmpty());
        Game.click(box.x() + 2, box.y() + 2, 0);
        Game.press(88, 2);
        Game.type("\"" + jpeg + "\"");
        clickOn("Загрузить", 0);
        // Size 5 is the file's length, so the surrounding quotes were stripped from the path.
        assertEquals(5, Game.sent(Net.BannerUpload.class).getFirst().size());
    }
}
