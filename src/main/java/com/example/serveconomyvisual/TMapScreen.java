/*
 * Draws a full-screen map of the current dimension: terrain from loaded chunks or from tiles the
 * server sends, then territory cells, war fronts, cities, marks, routes, sieges, raids, orders,
 * pings, players and external radar points, with a bottom panel that changes per mode. The view is
 * a centre in blocks plus a pixels-per-block scale, and every drawing and input method converts
 * through sx/sz and wx/wz. Terrain textures live in static maps shared by all instances and
 * survive reopening until the dimension changes or the cache grows too large. Actions reach the
 * server only through TMap.send, usually behind the confirm dialog and the guard() rate limit.
 * Each frame, renderCanvas draws the layers, then runs updateWidgets so the buttons match the mode
 * before they are drawn.
 */
package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import org.lwjgl.glfw.GLFW;

/**
 * Политическая карта сервера: рельеф, территории, города, метки, маршруты,
 * войны и приказы. Режим выбора цели (pick) возвращает точку вызывающему экрану.
 */
public class TMapScreen extends FittedScreen {

    /**
     * Suppliers of radar points read by the radar layer every frame. In each array, index 0 is x,
     * index 1 is z, index 2 picks the colour and a positive index 3 marks the point as stale. A
     * supplier that throws is skipped for that frame only.
     */
    public static final List<Supplier<List<double[]>>> EXTRA = new ArrayList<>();

    /** Высота верхней панели. */
    private static final int TOP = 58;

    /**
     * Screen restored by onClose and pickDone; when it is null, setScreen(null) closes the map
     * back to gameplay.
     */
    private final Screen parent;

    // Вид: центр в блоках, масштаб — пикселей на блок.
    private double cx;
    private double cz;
    /**
     * Pixels per block: 0.5 means one screen pixel covers two blocks. scrollCanvas clamps it to
     * 0.03..8.0, and centerOn and find raise it to at least 0.5.
     */
    private double scale = 0.5;

    private int mode;             // 0 обзор, 1 территория, 2 основать, 3 метка, 4 выбор цели, 5 маршруты, 6 война, 7 приказ
    /**
     * Origin of pick mode (4). It is drawn as the "Установка" marker, is the centre of the
     * maxRange ring, and is the start point of the distance shown in the status line.
     */
    private int fromX;
    private int fromZ;
    /**
     * Radius in blocks of the allowed range in pick mode; zero or less hides the ring and turns
     * off the out-of-range warning.
     */
    private double maxRange;
    private PickCb pickCb;
    /** Одного клика по цели достаточно: точка сразу возвращается, без кнопки подтверждения. */
    private boolean firePick;
    /**
     * Last clicked target in pick mode; valid only while picked is true, which setMode resets.
     */
    private int pickX;
    private int pickZ;
    private boolean picked;

    /** Выделенные клетки для расширения (только локально). */
    private final Set<Long> pending = new HashSet<>();
    /**
     * One flag per LAYER entry, in the same order. renderCanvas tests them by index, and index 7
     * (fog) also tells the server through the "fog" command when toggled.
     */
    private final boolean[] layer = {true, true, true, true, true, true, true, true, true, true};
    private static final String[] LAYER = {"Рельеф", "Сетка", "Территории", "Города",
             "Метки", "Игроки", "Радар", "Туман", "Фронт", "Маршруты"};
    private static final String[] MODE = {"Обзор", "Территория", "Город", "Метка", "Цель", "Маршрут", "Война", "Приказ"};
    /**
     * Built fresh in initCanvas; btnMode is kept index-aligned with modeIds so setMode and
     * updateWidgets can map a button to its mode number.
     */
    private final List<FlatButton> btnMode = new ArrayList<>();
    private final List<FlatButton> btnLayer = new ArrayList<>();

    private EditBox search;
    private EditBox goTo;
    private EditBox nameBox;
    private FlatButton bApply;
    private FlatButton bClear;
    private FlatButton bFound;
    private FlatButton bPut;
    private FlatButton bType;
    private FlatButton bScope;
    private FlatButton bHours;
    private FlatButton bOk;
    private FlatButton bCancel;
    private FlatButton bDel;

    /**
     * Pending action for the modal dialog. While it is non-null, clicks, drags, scrolls and keys
     * are consumed by the dialog, and the action runs only after a click on "Подтвердить".
     */
    private Runnable confirm;     // подтверждение значимых действий
    private String confirmText = "";
    /**
     * Time of the last accepted send for guard(). It is an instance field, so a newly opened map
     * starts without a cooldown.
     */
    private long lastSend;
    /**
     * Set when a click lands on the map area and cleared on release; dragCanvas ignores drags that
     * did not start on the map.
     */
    private boolean dragging;

    // Кэш тайлов рельефа: TILES — по чанкам, OTILES — обзорные (64×64 блока).
    private static final Map<Long, ResourceLocation> TILES = new HashMap<>();
    /**
     * Dimension the cached tiles belong to; buildTiles clears every cache when the client's
     * dimension id differs from it.
     */
    private static String tilesDim = "";
    /**
     * Counter appended to texture paths so each registered tile gets a distinct ResourceLocation,
     * even after a cache clear.
     */
    private static int tileSeq;
    /**
     * Chunk keys seen this frame without a loaded chunk; renderCanvas and requestMissing empty it
     * every frame, so it never carries over between frames.
     */
    private final List<Long> wantServer = new ArrayList<>();
    /**
     * Chunk key mapped to the time it was last requested; buildTiles skips a key for 20 seconds
     * after it was sent.
     */
    private static final Map<Long, Long> REQUESTED = new HashMap<>();
    /**
     * Shared throttle: chunk tile requests go out at most once every 600 ms, across all map
     * instances.
     */
    private static long lastReq;
    private static final Map<Long, ResourceLocation> OTILES = new HashMap<>();
    /**
     * Same as REQUESTED, but for overview tile keys, each covering 64×64 blocks.
     */
    private static final Map<Long, Long> OREQ = new HashMap<>();
    private static long lastOReq;

    /**
     * Receives the chosen block coordinates in pick mode; it is called after the parent screen has
     * been restored.
     */
    public interface PickCb {
        void done(int x, int z);
    }

    /** Выбор цели на карте; точку возвращает кнопка подтверждения. */
    public static void openPick(Screen parent, int fromX, int fromZ, double maxRange, PickCb done) {
        // Starts the view on the origin so the range ring is visible; mode 4 also adds the "Цель"
        // button in initCanvas because pickCb is non-null.
        TMapScreen s = new TMapScreen(parent);
        s.mode = 4;
        s.fromX = fromX;
        s.fromZ = fromZ;
        s.maxRange = maxRange;
        s.pickCb = done;
        s.cx = fromX;
        s.cz = fromZ;
        Minecraft.getInstance().setScreen(s);
    }

    /** Пикер с немедленным пуском: одного клика по цели хватает. */
    public static void openPickShot(Screen parent, int fromX, int fromZ, double maxRange, PickCb done) {
        // Same setup as openPick, except firePick makes the first left click on the map return the
        // point at once.
        TMapScreen s = new TMapScreen(parent);
        s.mode = 4;
        s.fromX = fromX;
        s.fromZ = fromZ;
        s.maxRange = maxRange;
        s.pickCb = done;
        s.cx = fromX;
        s.cz = fromZ;
        s.firePick = true;
        Minecraft.getInstance().setScreen(s);
    }

    /**
     * Without a parent, closing the map sets the screen to null and returns to the game.
     */
    TMapScreen() {
        this(null);
    }

    TMapScreen(Screen parent) {
        super(Component.literal("Карта"));
        this.parent = parent;
        // Centres on the player when one exists; otherwise the view starts at 0, 0.
        LocalPlayer p = Minecraft.getInstance().player;
        if (p != null) {
            cx = p.getX();
            cz = p.getZ();
        }
    }

    @Override
    protected int minimumWidth() {
        return 680;
    }

    @Override
    protected int minimumHeight() {
        return 300;
    }

    /** Строит до шести тайлов за кадр из загруженных чанков; недостающие ставит в очередь к серверу. */
    private void buildTiles(int minX, int minZ, int maxX, int maxZ) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The dimension id is compared every call, so switching worlds releases the old textures
        // before any new tile is built.
        String dim = mc.level.dimension().location().toString();
        if (!dim.equals(tilesDim)) {
            clearTiles();
            tilesDim = dim;
        }
        // At most six chunk textures are built per frame to spread the cost across frames; tiles
        // still missing are picked up on later frames.
        int budget = 6;
        for (int tz = minZ; tz <= maxZ && budget > 0; tz++) {
            for (int tx = minX; tx <= maxX && budget > 0; tx++) {
                long k = TMap.key(tx, tz);
                if (TILES.containsKey(k)) continue;
                LevelChunk chunk = mc.level.getChunkSource().getChunkNow(tx, tz);
                if (chunk == null) {
                    // An unloaded chunk is queued for the server only when the queue holds fewer
                    // than 150 keys and the chunk was not requested in the last 20 seconds.
                    if (wantServer.size() < 150
                            && System.currentTimeMillis() - REQUESTED.getOrDefault(k, 0L) > 20000) {
                        wantServer.add(k);
                    }
                    continue;
                }
                // One 16×16 image per chunk, one pixel per column of blocks.
                NativeImage img = new NativeImage(16, 16, false);
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        // The WORLD_SURFACE height is the first free y above the surface, so the
                        // coloured block is read at h - 1.
                        int h = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                        int rgb = 0x303840;
                        pos.set((tx << 4) + x, h - 1, (tz << 4) + z);
                        BlockState state = chunk.getBlockState(pos);
                        int col = state.getMapColor(mc.level, pos).col;
                        if (col != 0) rgb = col;
                        // Тень по перепаду высоты с северным соседом.
                        int north = z > 0 ? chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1) : h;
                        // A column higher than its northern neighbour is brightened by 12 percent
                        // and a lower one is darkened by 16 percent. Row 0 compares with itself,
                        // so shading stops at the chunk's north edge. Fluids always use 0.9.
                        float shade = h > north ? 1.12f : h < north ? 0.84f : 1f;
                        if (!state.getFluidState().isEmpty()) shade = 0.9f;
                        // Each channel is scaled and capped at 255; for example 200 × 1.12 = 224,
                        // while 240 × 1.12 = 268.8 is capped to 255.
                        int r = Math.min(255, (int) ((rgb >> 16 & 0xFF) * shade));
                        int gr = Math.min(255, (int) ((rgb >> 8 & 0xFF) * shade));
                        int b = Math.min(255, (int) ((rgb & 0xFF) * shade));
                        // NativeImage хранит пиксели как ABGR.
                        img.setPixelRGBA(x, z, 0xFF000000 | b << 16 | gr << 8 | r);
                    }
                }
                // The path prefix "t" marks chunk tiles; onTiles uses the same namespace with "o"
                // for overview tiles.
                ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("serveconomy_visual",
                        "tmap/t" + tileSeq++);
                mc.getTextureManager().register(loc, new DynamicTexture(img));
                TILES.put(k, loc);
                budget--;
            }
        }
    }

    /** Запрашивает у сервера тайлы незагруженных чанков, ближние к центру — первыми. */
    private void requestMissing() {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        // Requests go out only in the overworld and no more than every 600 ms. Otherwise the queue
        // is simply dropped, because renderCanvas rebuilds it next frame.
        if (!wantServer.isEmpty() && now - lastReq >= 600 && mc.level != null
                && mc.level.dimension().location().toString().equals("minecraft:overworld")) {
            lastReq = now;
            double ccx = cx / 16.0;
            double ccz = cz / 16.0;
            // Keys are sorted by distance, measured in chunks, from the view centre. The closest
            // 150 are sent, so the area under the middle of the screen fills first.
            wantServer.sort(Comparator.comparingDouble(k -> Math.hypot(TMap.kx(k) - ccx, TMap.kz(k) - ccz)));
            StringBuilder sb = new StringBuilder();
            // The payload is "x,z;" for each chunk, and each sent key is stamped in REQUESTED so
            // buildTiles will not queue it again for 20 seconds.
            for (int i = 0; i < Math.min(150, wantServer.size()); i++) {
                long k = wantServer.get(i);
                REQUESTED.put(k, now);
                sb.append(TMap.kx(k)).append(',').append(TMap.kz(k)).append(';');
            }
            wantServer.clear();
            TMap.send("tiles", sb.toString());
        } else {
            wantServer.clear();
        }
    }

    /** Тайлы от сервера: записи x, z и 256 байт цветов карты; с заголовком — обзорные. */
    static void onTiles(byte[] data) {
        Minecraft mc = Minecraft.getInstance();
        // A payload of overview tiles starts with a fixed four-byte big-endian header constant;
        // any other payload is read as chunk tiles from byte 0.
        boolean overview = data.length >= 4
                && ((data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF)
                == 0x4F564552;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            if (overview) in.skipBytes(4);
            // Each record is 264 bytes: two big-endian ints for the tile coordinates and 256
            // colour ids. A shorter remainder at the end is left unread.
            while (in.available() >= 264) {
                int tx = in.readInt();
                int tz = in.readInt();
                byte[] px = new byte[256];
                in.readFully(px);
                long k = TMap.key(tx, tz);
                // Tiles already cached are skipped and not rebuilt, so repeated answers do not
                // register duplicate textures.
                if (overview ? OTILES.containsKey(k) : TILES.containsKey(k)) continue;
                NativeImage img = new NativeImage(16, 16, false);
                for (int i = 0; i < 256; i++) {
                    int id = px[i] & 0xFF;
                    // Bytes run row by row: i & 0xF is the column and i >> 4 the row, so byte 37
                    // is pixel (5, 2). Id 0 uses the dark fallback, and any other id goes through
                    // MapColor's packed-id lookup.
                    img.setPixelRGBA(i & 0xF, i >> 4, id == 0 ? 0xFF303840 : MapColor.getColorFromPackedId(id));
                }
                ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("serveconomy_visual",
                        "tmap/" + (overview ? "o" : "t") + tileSeq++);
                mc.getTextureManager().register(loc, new DynamicTexture(img));
                if (overview) OTILES.put(k, loc);
                else TILES.put(k, loc);
            }
        } catch (IOException ignored) {
        }
    }

    /** Мелкий масштаб: обзорные тайлы по 64×64 блока, недостающие запрашиваются у сервера. */
    private void overviewRender(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // World bounds of the whole screen, used both to cull cached overview tiles and to choose
        // which ones to request.
        double minX = wx(0);
        double maxX = wx(width);
        double minZ = wz(0);
        double maxZ = wz(height);
        for (Map.Entry<Long, ResourceLocation> e : OTILES.entrySet()) {
            int kx = TMap.kx(e.getKey());
            int kz = TMap.kz(e.getKey());
            // Skips tiles wholly outside the view; an overview key k covers blocks k*64 to
            // (k+1)*64 on each axis.
            if (kx * 64 > maxX || (kx + 1) * 64 < minX || kz * 64 > maxZ || (kz + 1) * 64 < minZ) continue;
            g.pose().pushPose();
            g.pose().translate((float) sx(kx * 64), (float) sz(kz * 64), 0);
            // The 16-pixel image stands for 64 blocks, so it is scaled by scale × 4. At scale 0.1,
            // for example, a tile is drawn 6.4 pixels wide, which equals 64 blocks × 0.1.
            g.pose().scale((float) (scale * 4), (float) (scale * 4), 1f);
            g.blit(e.getValue(), 0, 0, 0, 0, 16, 16, 16, 16);
            g.pose().popPose();
        }
        long now = System.currentTimeMillis();
        // Cached tiles are drawn before this check, so the throttle and the overworld rule only
        // limit new requests.
        if (now - lastOReq < 500 || mc.level == null
                || !mc.level.dimension().location().toString().equals("minecraft:overworld")) return;
        int oxMin = Math.floorDiv((int) minX, 64);
        int oxMax = Math.floorDiv((int) maxX, 64);
        int ozMin = Math.floorDiv((int) minZ, 64);
        int ozMax = Math.floorDiv((int) maxZ, 64);
        List<Long> want = new ArrayList<>();
        // Up to 3000 missing keys are gathered in each pass; keys requested within the last 20
        // seconds are left out.
        for (int oz = ozMin; oz <= ozMax && want.size() < 3000; oz++) {
            for (int ox = oxMin; ox <= oxMax && want.size() < 3000; ox++) {
                long k = TMap.key(ox, oz);
                if (!OTILES.containsKey(k) && now - OREQ.getOrDefault(k, 0L) > 20000) want.add(k);
            }
        }
        if (want.isEmpty()) return;
        lastOReq = now;
        double ccx = cx / 64.0;
        double ccz = cz / 64.0;
        want.sort(Comparator.comparingDouble(k -> Math.hypot(TMap.kx(k) - ccx, TMap.kz(k) - ccz)));
        StringBuilder sb = new StringBuilder();
        // Only the 200 keys nearest the view centre, measured in 64-block units, are sent in one
        // "otiles" message.
        for (int i = 0; i < Math.min(200, want.size()); i++) {
            long k = want.get(i);
            OREQ.put(k, now);
            sb.append(TMap.kx(k)).append(',').append(TMap.kz(k)).append(';');
        }
        TMap.send("otiles", sb.toString());
    }

    /**
     * Frees every cached texture and forgets all request times, so every visible tile is rebuilt
     * or requested again.
     */
    static void clearTiles() {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (ResourceLocation loc : TILES.values()) tm.release(loc);
        TILES.clear();
        REQUESTED.clear();
        for (ResourceLocation loc : OTILES.values()) tm.release(loc);
        OTILES.clear();
        OREQ.clear();
    }

    @Override
    protected void initCanvas() {
        TMap.ensureDimension();
        Tutorials.show(this, "map");
        btnMode.clear();
        btnLayer.clear();
        modeIds.clear();
        int x = 4;
        // Mode buttons are laid out 64 pixels apart. The pick mode button is appended only when
        // the map was opened for a pick, which keeps the target mode out of normal use.
        for (int m : pickCb != null ? new int[]{0, 3, 5, 6, 7, 4} : new int[]{0, 3, 5, 6, 7}) {
            FlatButton b = addRenderableWidget(new FlatButton(x, 4, 62, 16,
                    Component.literal(MODE[m]), 0x26C6DA, bb -> setMode(m)));
            btnMode.add(b);
            modeIds.add(m);
            x += 64;
        }
        int lx = 4;
        for (int i = 0; i < LAYER.length; i++) {
            int k = i;
            // Layer buttons are sized to their caption plus 10 pixels and packed left to right
            // with a 2-pixel gap.
            int w = font.width(LAYER[i]) + 10;
            FlatButton b = addRenderableWidget(new FlatButton(lx, 42, w, 14,
                    Component.literal(LAYER[i]), 0x66BB6A, bb -> {
                layer[k] = !layer[k];
                // Turning fog on or off clears the request timestamps, so tiles not yet received
                // can be requested again at once, and sends the new state to the server.
                if (k == 7) {
                    // Туман меняет серверные тайлы — сбрасываем отметки запросов.
                    REQUESTED.clear();
                    OREQ.clear();
                    TMap.send("fog", layer[7] ? "1" : "0");
                }
            }));
            btnLayer.add(b);
            lx += w + 2;
        }
        search = addRenderableWidget(new EditBox(font, 4, 24, 110, 14, Component.literal("Поиск")));
        search.setHint(Component.literal("Поиск (Enter)"));
        goTo = addRenderableWidget(new EditBox(font, 118, 24, 90, 14, Component.literal("x z")));
        // The hint follows the coordinate display setting, since keyPressed only falls back to
        // plain "x z" parsing when coordinates are not hidden.
        goTo.setHint(Component.literal(Coords.hidden() ? "Квадрат: B4-7" : "Перейти: x z"));
        bMyPos = addRenderableWidget(new FlatButton(212, 23, 56, 16,
                Component.literal("Я здесь"), 0x7986CB, bb -> {
            LocalPlayer p = Minecraft.getInstance().player;
            if (p != null) {
                cx = p.getX();
                cz = p.getZ();
            }
        }));
        bRefresh = addRenderableWidget(new FlatButton(270, 23, 70, 16,
                Component.literal("Обновить"), 0x7986CB, bb -> {
            clearTiles();
            TMap.send("open", "");
        }));

        // Панель действий внизу — пересчитывается под режим.
        int y = height - 22;
        // All bottom-row controls share the row y and overlap; updateWidgets shows only the set
        // that belongs to the current mode.
        nameBox = addRenderableWidget(new EditBox(font, 4, y, 120, 16, Component.literal("Название")));
        nameBox.setMaxLength(24);
        bApply = addRenderableWidget(new FlatButton(128, y, 200, 16, Component.literal("Применить"),
                0x66BB6A, bb -> askClaim()));
        bClear = addRenderableWidget(new FlatButton(332, y, 70, 16, Component.literal("Сбросить"),
                0xFFC857, bb -> pending.clear()));
        bFound = addRenderableWidget(new FlatButton(128, y, 200, 16, Component.literal("Основать"),
                0x66BB6A, bb -> askCity()));
        bType = addRenderableWidget(new FlatButton(128, y, 90, 16, Component.literal("Тип"),
                0xFFD54F, bb -> mtype = (mtype + 1) % MTYPE.length));
        bScope = addRenderableWidget(new FlatButton(222, y, 80, 16, Component.literal("Личная"),
                0x26C6DA, bb -> mshared = !mshared));
        // Each click advances the mark lifetime through 0, 1, 6, 24, 72 hours and then back to 0,
        // which means no expiry.
        bHours = addRenderableWidget(new FlatButton(306, y, 70, 16, Component.literal("Срок"),
                0x7986CB, bb -> mhours = mhours == 0 ? 1 : mhours == 1 ? 6 : mhours == 6 ? 24
                : mhours == 24 ? 72 : 0));
        bPut = addRenderableWidget(new FlatButton(380, y, 80, 16, Component.literal("Поставить"),
                0x66BB6A, bb -> putMark()));
        bOk = addRenderableWidget(new FlatButton(4, y, 150, 16,
                Component.literal("Подтвердить цель"), 0x66BB6A, bb -> pickDone()));
        bCancel = addRenderableWidget(new FlatButton(158, y, 80, 16,
                Component.literal("Отмена"), 0xEF5350, bb -> onClose()));
        // Anchored to the bottom-right corner; status shifts its text left by 108 pixels while
        // this button is visible.
        bDel = addRenderableWidget(new FlatButton(width - 104, height - 22, 100, 16,
                Component.literal("Удалить"), 0xEF5350, bb -> askDelete()));
        bRScope = addRenderableWidget(new FlatButton(128, y, 80, 16, Component.literal("Личный"),
                0x26C6DA, bb -> rshared = !rshared));
        bRColor = addRenderableWidget(new FlatButton(212, y, 70, 16, Component.literal("Цвет"),
                0xFFD54F, bb -> rcolor = (rcolor + 1) % RCOL.length));
        bRSave = addRenderableWidget(new FlatButton(286, y, 120, 16, Component.literal("Сохранить"),
                0x66BB6A, bb -> saveRoute()));
        // Removes the most recent route point, the same as a right click in route mode.
        bRUndo = addRenderableWidget(new FlatButton(410, y, 70, 16,
                Component.literal("Убрать точку"), 0xFFC857, bb -> { if (!rpts.isEmpty()) rpts.remove(rpts.size() - 1); }));
        bRClear = addRenderableWidget(new FlatButton(484, y, 60, 16,
                Component.literal("Сбросить"), 0xEF5350, bb -> rpts.clear()));
        bWarTarget = addRenderableWidget(new FlatButton(4, y, 150, 16, Component.literal("Страна"),
                0xFFD54F, bb -> nextWarTarget()));
        bWar = addRenderableWidget(new FlatButton(158, y, 150, 16, Component.literal("Объявить войну"),
                0xEF5350, bb -> askWar()));
        bSiege = addRenderableWidget(new FlatButton(312, y, 200, 16,
                Component.literal("Начать осаду"), 0xFF7043, bb -> askSiege()));
        // Панель приказа (тот же нижний ряд).
        orderBox = addRenderableWidget(new EditBox(font, 4, y, 150, 16, Component.literal("Текст")));
        orderBox.setMaxLength(60);
        orderBox.setHint(Component.literal("Текст приказа"));
        bOType = addRenderableWidget(new FlatButton(158, y, 96, 16, Component.literal("Тип"),
                0xFFD54F, bb -> otype = (otype + 1) % OTYPE.length));
        bORad = addRenderableWidget(new FlatButton(258, y, 64, 16, Component.literal("Радиус"),
                0x26C6DA, bb -> orad = (orad + 1) % ORAD.length));
        bOTime = addRenderableWidget(new FlatButton(326, y, 64, 16, Component.literal("Срок"),
                0x7986CB, bb -> omin = (omin + 1) % OMIN.length));
        bOSend = addRenderableWidget(new FlatButton(394, y, 84, 16, Component.literal("Отдать"),
                0x66BB6A, bb -> sendOrder()));
        bOAck = addRenderableWidget(new FlatButton(482, y, 84, 16, Component.literal("Принято"),
                0x66BB6A, bb -> { if (selOrder != null && guard()) TMap.send("ackorder", selOrder.id()); }));
        bODel = addRenderableWidget(new FlatButton(570, y, 84, 16, Component.literal("Отменить"),
                0xEF5350, bb -> { if (selOrder != null && guard()) { TMap.send("delorder", selOrder.id()); selOrder = null; } }));
        // Asks the server for the map data each time the canvas is built; "Обновить" sends the
        // same request after clearing the tile caches.
        TMap.send("open", "");
        // Re-applies the current mode so the new buttons get their highlight; this also resets the
        // point, pick and route state.
        setMode(mode);
    }

    private void setMode(int m) {
        // Режимы 1 и 2 отключены — переводим в обзор.
        if (m == 1 || m == 2) m = 0;
        mode = m;
        // Any mode change drops the placed point and the picked target, so a point set for one
        // mode is never sent by another.
        pointSet = false;
        picked = false;
        if (m != 1) pending.clear();
        // Highlights the button whose mode id in modeIds equals the new mode.
        for (int i = 0; i < btnMode.size(); i++) btnMode.get(i).selected = modeIds.get(i) == m;
        if (m != 5) rpts.clear();
        if (m != 7) selOrder = null;
    }
    /**
     * Mode number of each button in btnMode, in the same order; filled in initCanvas.
     */
    private final List<Integer> modeIds = new ArrayList<>();

    /**
     * Moves the view centre and zooms in to at least 0.5 pixels per block, leaving any closer zoom
     * as it is.
     */
    void centerOn(double cx, double cz) {
        this.cx = cx;
        this.cz = cz;
        scale = Math.max(scale, 0.5);
    }

    /** Точки маршрута в редакторе; вершина добавляется по отпусканию кнопки без перетаскивания. */
    private final List<int[]> rpts = new ArrayList<>();
    /**
     * Scope of the route being edited: true is sent as "c" and false as "p".
     */
    private boolean rshared;
    /**
     * Set by a left press in route mode and checked on release, so a point is added only for a
     * press that began on the map.
     */
    private boolean routeDown;
    /**
     * Set by any drag after the press; a route point is not added when the view was panned.
     */
    private boolean dragMoved;
    private int rcolor;
    /** Страна — цель войны. */
    private String warTarget = "";
    /** Дипломатия и приказы. */
    private static final String[] OTYPE = {"DEFEND", "ATTACK", "SCOUT", "RALLY", "FIRE", "RETREAT"};
    /**
     * ONAME and ORGB are indexed by the same position as OTYPE; an order type not found in OTYPE
     * falls back to index 0.
     */
    private static final String[] ONAME = {"Защита", "Атака", "Разведка", "Сбор", "Огонь", "Отступление"};
    private static final int[] ORGB = {0x42A5F5, 0xEF5350, 0xFFD54F, 0x66BB6A, 0xFF7043, 0xBDBDBD};
    /** Радиусы приказа в блоках. */
    private static final int[] ORAD = {50, 100, 200, 300};
    /**
     * Order lifetimes in minutes, cycled by the "Срок" button in the order panel.
     */
    private static final int[] OMIN = {5, 15, 30, 60};
    private int otype;
    /**
     * Index 1 picks a default of 100 blocks for the radius and 15 minutes for the lifetime.
     */
    private int orad = 1;
    private int omin = 1;
    /**
     * Order chosen by clicking near it in mode 7; orders() points it at the current object with
     * the same id each frame.
     */
    private TMap.Order selOrder;
    private FlatButton bOType;
    private FlatButton bORad;
    private FlatButton bOTime;
    private FlatButton bOSend;
    private FlatButton bOAck;
    private FlatButton bODel;
    private EditBox orderBox;
    /**
     * Last cursor position, kept so key presses (ping) and the route preview can use the cursor
     * without a mouse event.
     */
    private double lastMx;
    private double lastMy;
    private FlatButton bRScope;
    private FlatButton bRColor;
    private FlatButton bRSave;
    private FlatButton bRUndo;
    private FlatButton bRClear;
    private FlatButton bWarTarget;
    private FlatButton bWar;
    private FlatButton bSiege;
    /**
     * MTYPE holds the ids sent to the server; MNAME and MRGB are matched by index. Unknown types
     * are shown with index 0's name and colour.
     */
    private static final String[] MTYPE = {"attack", "defend", "rally", "watch", "danger",
         "goal", "logi", "route", "custom"};
    private static final String[] MNAME = {"Атака", "Защита", "Сбор", "Наблюдение", "Опасность",
         "Цель операции", "Логистика", "Маршрут", "Своя"};
    private static final int[] MRGB = {0xEF5350, 0x42A5F5, 0x66BB6A, 0xFFD54F, 0xFF7043,
         0xAB47BC, 0x26C6DA, 0xB0BEC5, 0xFFFFFF};
    /**
     * Route colours, picked by rcolor and sent as hex without leading zeros, for example 0x42A5F5
     * becomes "42a5f5".
     */
    private static final int[] RCOL = {0xFFC857, 0x66BB6A, 0x42A5F5, 0xEF5350, 0xAB47BC, 0xFFFFFF};
    private int mtype = 8;      // по умолчанию — custom
    private int mhours;         // 0 — без срока
    private boolean mshared;
    /**
     * Current selection: a city, a mark, a route, or a territory description string set by select;
     * find also sets it.
     */
    private Object sel;
    /**
     * Point placed by a left click in modes 2, 3 and 7; it is used only while pointSet is true.
     */
    private int pointX;
    private int pointZ;
    private boolean pointSet;

    private void askClaim() {
        TMap.lastMsg = "Расширение — через физический блок страны/города.";
        TMap.lastMsgAt = System.currentTimeMillis();
    }

    private void askCity() {
        askClaim();
    }

    private void askDelete() {
        // Cities are never deleted here. Routes and marks ask for confirmation first, and the
        // actual send is guarded when the dialog is confirmed.
        if (!(sel instanceof TMap.City)) {
            if (sel instanceof TMap.Route rr) {
                ask("Удалить маршрут «" + rr.name() + "»?", () -> {
                    if (guard()) {
                        TMap.send("delroute", rr.id());
                        sel = null;
                    }
                });
            } else if (sel instanceof TMap.Mark m) {
                ask("Удалить метку «" + m.name() + "»?", () -> {
                    if (guard()) {
                        TMap.send("delmark", m.id());
                        sel = null;
                    }
                });
            }
        }
    }

    private void putMark() {
        // Does nothing until a point has been clicked or while the send cooldown is active.
        if (!pointSet || !guard()) return;
        // Payload is type|c or p|name|x|z|hours, with the name trimmed and hours 0 for no expiry.
        TMap.send("mark", MTYPE[mtype] + "|" + (mshared ? "c" : "p") + "|"
                + nameBox.getValue().trim() + "|" + pointX + "|" + pointZ + "|" + mhours);
    }

    private void pickDone() {
        // Does nothing until a target has been picked.
        if (picked && pickCb != null) {
            PickCb cb = pickCb;
            int px = pickX;
            int pz = pickZ;
            // The parent is restored before the callback runs, so a callback that opens another
            // screen is not replaced by the parent afterwards.
            Minecraft.getInstance().setScreen(parent);
            cb.done(px, pz);
        }
    }

    @Override
    public void onClose() {
        // Every way of leaving, including "Отмена" in pick mode, returns to the parent without
        // calling the pick callback.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void removed() {
        // Кэш тайлов живёт между открытиями, пока не разросся.
        if (TILES.size() > 1500 || OTILES.size() > 3000) clearTiles();
    }

    /**
     * Allows one server action per 400 ms: a call within 400 ms of the last accepted one returns
     * false and sends nothing.
     */
    private boolean guard() {
        long now = System.currentTimeMillis();
        if (now - lastSend < 400) return false;
        lastSend = now;
        return true;
    }

    /**
     * Only stores the text and the action; confirmDialog draws them and clickCanvas runs or drops
     * the action.
     */
    private void ask(String text, Runnable action) {
        confirmText = text;
        confirm = action;
    }

    private boolean ctx(int m) {
        return mode == m;
    }

    private void updateWidgets() {
        // Runs every frame, so button states always follow the data from TMap without extra
        // bookkeeping.
        for (int i = 0; i < btnLayer.size(); i++) btnLayer.get(i).selected = layer[i];
        // Режимы территории, города и войны — только для управляющих.
        boolean manage = TMap.manage;
        for (int i = 0; i < btnMode.size(); i++) {
            int modeId = modeIds.get(i);
            // Mode buttons for ids 1, 2 and 6 are disabled for players without the manage right;
            // the others always stay clickable.
            boolean lock = modeId == 1 || modeId == 2 || modeId == 6;
            btnMode.get(i).active = !(lock && !manage);
        }
        // The name box is shared by marks (3), routes (5) and the mode 2 panel, and is hidden in
        // every other mode.
        boolean text = ctx(2) || ctx(3) || ctx(5);
        nameBox.visible = nameBox.active = text;
        bApply.visible = false;
        bClear.visible = false;
        bApply.active = !pending.isEmpty() && manage;
        bApply.setMessage(Component.literal("Расширить: " + pending.size() + " кл. = "
                + TMap.money(TMap.cellsCost(pending.size()))));
        bFound.visible = false;
        bFound.active = pointSet && manage && nameBox.getValue().trim().length() >= 2;
        bFound.setMessage(Component.literal("Основать город за " + TMap.money(TMap.cityCost)));
        // The mark controls show only in mark mode, and "Поставить" stays disabled until a point
        // is clicked.
        for (FlatButton b : new FlatButton[]{bType, bScope, bHours, bPut}) b.visible = ctx(3);
        bPut.active = pointSet;
        bType.setMessage(Component.literal(MNAME[mtype]));
        bScope.setMessage(Component.literal(mshared ? "Страна" : "Личная"));
        bScope.active = !TMap.myCountry.isEmpty();
        bHours.setMessage(Component.literal(mhours == 0 ? "Без срока" : mhours + " ч"));
        bCancel.visible = ctx(4);
        // In the single-click pick the confirm button stays hidden, because the click itself
        // returns the point.
        bOk.visible = ctx(4) && !firePick;
        bOk.active = picked;
        // Delete shows only in overview mode, for a selection that canDelete allows.
        bDel.visible = ctx(0) && sel != null && canDelete(sel);
        bMyPos.visible = bRefresh.visible = true;
        for (FlatButton b : new FlatButton[]{bRScope, bRColor, bRSave, bRUndo, bRClear}) b.visible = ctx(5);
        bRScope.setMessage(Component.literal(rshared ? "Страна" : "Личный"));
        // The && binds tighter than ||: the toggle is active while the route is country-wide, so it
        // can go back to personal, or when the player has a country and the manage right.
        bRScope.active = !TMap.myCountry.isEmpty() && TMap.manage || rshared;
        bRColor.setMessage(Component.literal("Цвет ■").withStyle(s -> s.withColor(RCOL[rcolor])));
        bRSave.setMessage(Component.literal("Сохранить (" + rpts.size() + ")"));
        // Saving needs at least two points, and a country-scope route also needs the manage right.
        bRSave.active = rpts.size() >= 2 && (!rshared || TMap.manage);
        bRUndo.active = bRClear.active = !rpts.isEmpty();
        for (FlatButton b : new FlatButton[]{bWarTarget, bWar, bSiege}) b.visible = ctx(6);
        // Отдавать приказы могут только управляющие.
        orderBox.visible = orderBox.active = ctx(7) && manage;
        for (FlatButton b : new FlatButton[]{bOType, bORad, bOTime, bOSend})
            b.visible = ctx(7) && manage;
        bOSend.active = pointSet;
        bOAck.visible = ctx(7) && selOrder != null;
        bOAck.active = selOrder != null && !selOrder.acked();
        // Cancel shows for the order's author or for any player with the manage right.
        bODel.visible = ctx(7) && selOrder != null && (selOrder.mine() || manage);
        bOType.setMessage(Component.literal(ONAME[otype]));
        bORad.setMessage(Component.literal(ORAD[orad] + " м"));
        bOTime.setMessage(Component.literal(OMIN[omin] + " мин"));
        // Цель войны пропала из списка — берём следующую.
        if (warTarget.isEmpty() || !hasTerr(warTarget)) nextWarTarget();
        bWarTarget.setMessage(Component.literal("Страна: " + warTarget.toUpperCase(Locale.ROOT)));
        // A single war button toggles between declaring war and making peace, based on TMap.atWar
        // with the current target.
        boolean war = TMap.atWar(TMap.myCountry, warTarget);
        bWar.setMessage(Component.literal(war ? "Заключить мир" : "Объявить войну"));
        // Ids starting with "free:" are never valid war targets, matching the filter in
        // nextWarTarget.
        bWar.active = manage && !warTarget.isEmpty() && !warTarget.startsWith("free:");
        // Siege needs the manage right, a selected city of another real country, and an active war
        // with that country.
        bSiege.active = manage && sel instanceof TMap.City c
                && !c.country().startsWith("free:") && !c.country().equals(TMap.myCountry)
                && TMap.atWar(TMap.myCountry, c.country());
        bSiege.setMessage(Component.literal(sel instanceof TMap.City c
                ? "Осада: «" + c.name() + "»" : "Выберите вражеский город"));
    }

    /** Метку удаляет автор или управляющий; маршрут — автор или управляющий, если маршрут страны. */
    private boolean canDelete(Object o) {
        if (o instanceof TMap.City) return false;
        if (o instanceof TMap.Mark m) return m.mine() || TMap.manage;
        return o instanceof TMap.Route r && (r.mine() || TMap.manage && r.scope().equals("c"));
    }

    /**
     * Linear scan of TMap.terr for a matching id.
     */
    private boolean hasTerr(String id) {
        for (TMap.Terr t : TMap.terr) if (t.id().equals(id)) return true;
        return false;
    }

    private void nextWarTarget() {
        // Candidates are every territory except the player's own and those whose id starts with
        // "free:".
        List<String> others = new ArrayList<>();
        for (TMap.Terr t : TMap.terr) {
            if (!t.id().equals(TMap.myCountry) && !t.id().startsWith("free:")) others.add(t.id());
        }
        // Steps to the next candidate in list order and wraps around. A target no longer in the
        // list gives indexOf -1, so the first candidate is chosen; with candidates [a, b, c] and
        // target c the result is a.
        if (others.isEmpty()) warTarget = "";
        else warTarget = others.get((others.indexOf(warTarget) + 1) % others.size());
    }

    private void askWar() {
        // The same "war" command is sent in both cases; only the dialog text depends on whether
        // the two countries are at war.
        boolean peace = TMap.atWar(TMap.myCountry, warTarget);
        String to = warTarget.toUpperCase(Locale.ROOT);
        ask(peace ? "Предложить мир «" + to + "»? Мир наступит только если они тоже согласятся (предложение живёт 5 минут)."
                : "Объявить войну «" + to + "»? После этого можно осаждать их города; повторно — не раньше чем через 10 минут после мира.",
                () -> { if (guard()) TMap.send("war", warTarget); });
    }

    private void askSiege() {
        // Nothing happens unless a city is selected; the siege command carries that city's id.
        if (sel instanceof TMap.City c) {
            ask("Начать осаду «" + c.name() + "» за 500 из казны? Нужно стоять у города (до 48 блоков). Города захватывают, если ваших рядом больше, чем защитников, суммарно 5 минут из 10.",
                    () -> { if (guard()) TMap.send("siege", c.id()); });
        }
    }

    private void saveRoute() {
        // A route needs at least two points; the cooldown is checked only after that.
        if (rpts.size() < 2 || !guard()) return;
        StringBuilder pts = new StringBuilder();
        for (int[] p : rpts) pts.append(p[0]).append(':').append(p[1]).append(';');
        // Payload is c or p|name|hex colour|"x:z;" for each point. The editor is emptied right
        // after sending.
        TMap.send("route", (rshared ? "c" : "p") + "|" + nameBox.getValue().trim()
                + "|" + Integer.toHexString(RCOL[rcolor]) + "|" + pts);
        rpts.clear();
    }

    // ---- рендер ----

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Своя отрисовка карты. Серый vanilla-фон не используем.
    }

    /**
     * World to screen: the view centre maps to the middle of the screen. With width 800, cx 100
     * and scale 0.5, world x 200 lands at 400 + 100 × 0.5 = 450.
     */
    private double sx(double wx) {
        return width / 2.0 + (wx - cx) * scale;
    }

    private double sz(double wz) {
        return height / 2.0 + (wz - cz) * scale;
    }

    /**
     * Inverse of sx: screen x 450 with the same numbers gives 100 + 50 / 0.5 = 200.
     */
    private double wx(double mx) {
        return cx + (mx - width / 2.0) / scale;
    }

    private double wz(double mz) {
        return cz + (mz - height / 2.0) / scale;
    }

    @Override
    public void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TMap.ensureDimension();
        lastMx = mouseX;
        lastMy = mouseY;
        // Фон темнее, когда включён туман.
        int bg = layer[7] ? 0xFF05080B : 0xFF0B1016;
        g.fill(0, 0, width, height, bg);
        int cell = TMap.cell;
        // Chunk range covering the screen; floorDiv rounds toward negative infinity, so x = -1
        // falls in chunk -1.
        int chunkMinX = Math.floorDiv((int) wx(0), 16);
        int chunkMaxX = Math.floorDiv((int) wx(width), 16);
        int chunkMinZ = Math.floorDiv((int) wz(0), 16);
        int chunkMaxZ = Math.floorDiv((int) wz(height), 16);
        // At 0.2 pixels per block or more, chunk tiles are used; below that, a chunk is under
        // about 3 pixels and the 64-block overview tiles from the server are drawn instead.
        if (layer[0] && scale >= 0.2) {
            wantServer.clear();        // список недостающих собирается заново каждый кадр
            buildTiles(chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ);
            requestMissing();
            for (int tz = chunkMinZ; tz <= chunkMaxZ; tz++) {
                for (int tx = chunkMinX; tx <= chunkMaxX; tx++) {
                    // Missing tiles leave the background showing until buildTiles or onTiles
                    // provides them.
                    ResourceLocation tile = TILES.get(TMap.key(tx, tz));
                    if (tile == null) continue;
                    g.pose().pushPose();
                    g.pose().translate((float) sx(tx * 16), (float) sz(tz * 16), 0);
                    // Each 16-pixel texture is scaled by scale, so it spans exactly 16 blocks on
                    // screen.
                    g.pose().scale((float) scale, (float) scale, 1f);
                    g.blit(tile, 0, 0, 0, 0, 16, 16, 16, 16);
                    g.pose().popPose();
                }
            }
        } else if (layer[0]) {
            overviewRender(g);          // обзорные тайлы с сервера
        }
        // Draw order sets stacking: grid, territories and fronts go under the points; players, the
        // own position and pick markers go on top.
        if (layer[1]) grid(g);
        if (layer[2]) territories(g, cell);
        if (layer[8]) fronts(g, cell);
        // Черновик захвата — полупрозрачная подложка.
        if (mode == 1) {
            for (long k : pending) cell(g, TMap.kx(k), TMap.kz(k), cell, 0x6666FFB0);
        }

        // Подписи меток — только при достаточном масштабе.
        if (layer[4]) {
            for (TMap.Mark m : TMap.marks) {
                // Unknown mark types fall back to index 0's colour, because indexOf returns -1 and
                // is clamped to 0.
                int col = 0xFF000000 | MRGB[Math.max(0, Arrays.asList(MTYPE).indexOf(m.type()))];
                int px = (int) sx(m.x());
                int py = (int) sz(m.z());
                g.fill(px - 3, py - 3, px + 4, py + 4, col);
                g.fill(px - 2, py - 2, px + 3, py + 3, 0xFF101820);
                g.fill(px - 1, py - 1, px + 2, py + 2, col);
                // Marks with scope "a" get an extra light outline.
                if ("a".equals(m.scope())) g.renderOutline(px - 5, py - 5, 11, 11, 0xFF4FC3F7);
                if (scale > 0.15)
                     g.drawString(font, m.name().isEmpty()
                             ? MNAME[Math.max(0, Arrays.asList(MTYPE).indexOf(m.type()))] : m.name(),
                         px + 6, py - 4, col, true);
            }
        }
        if (layer[3]) {
            for (TMap.City c : TMap.cities) {
                int px = (int) sx(c.x());
                int py = (int) sz(c.z());
                g.fill(px - 3, py - 3, px + 4, py + 4, 0xFFFFFFFF);
                g.fill(px - 2, py - 2, px + 3, py + 3, 0xFF000000);
                g.drawString(font, c.name(), px + 6, py - 4, 0xFFFFFFFF, true);
            }
        }
        if (layer[9]) routes(g);
        sieges(g);
        raids(g);
        orders(g);
        pings(g);
        if (mode == 5) routePreview(g);
        // Игроки; цвет по отношению.
        if (layer[5]) {
            // Relation 0 and 1 get their own colours; any other value is drawn in the third
            // colour.
            for (MapState.Dot d : MapState.dots)
                dot(g, d.x(), d.z(),
                         d.rel() == 0 ? 0xFF66FF8C : d.rel() == 1 ? 0xFF4FC3F7 : 0xFFFF7043, d.name());
        }
        // Радар: точки внешних источников; устаревшие — серые.
        if (layer[6]) {
            for (Supplier<List<double[]>> src : EXTRA) {
                List<double[]> pts;
                try {
                    // The supplier runs inside the frame; a RuntimeException from it skips only
                    // that source.
                    pts = src.get();
                } catch (RuntimeException ex) {
                    continue;   // сбой источника не валит карту
                }
                for (double[] pt : pts) {
                    // A positive stale flag overrides the type colour and adds a text note;
                    // otherwise type 1 and type 2 have their own colours and every other value is
                    // red.
                    int col = pt[3] > 0 ? 0xFF808890
                             : pt[2] == 1 ? 0xFF4FC3F7 : pt[2] == 2 ? 0xFFB0BEC5 : 0xFFFF5A5A;
                    int px = (int) sx(pt[0]);
                    int py = (int) sz(pt[1]);
                    g.fill(px - 2, py - 2, px + 3, py + 3, col);
                    if (pt[3] > 0) g.drawString(font, "устар.", px + 5, py - 4, col, false);
                }
            }
        }
        LocalPlayer me = Minecraft.getInstance().player;
        // The local player is drawn last among the dots so it stays on top of other players.
        if (me != null) dot(g, me.getX(), me.getZ(), 0xFFFFFFFF, "Вы");

        if (mode == 4) {
            int px = (int) sx(fromX);
            int py = (int) sz(fromZ);
            g.fill(px - 3, py - 3, px + 4, py + 4, 0xFFFFC857);
            g.drawString(font, "Установка", px + 6, py - 4, 0xFFFFC857, true);
            // The ring radius is maxRange converted to pixels; ring() draws nothing below 4
            // pixels.
            if (maxRange > 0) ring(g, px, py, (int) (maxRange * scale), 0x88FFC857);
            if (picked) {
                int qx = (int) sx(pickX);
                int qy = (int) sz(pickZ);
                line(g, px, py, qx, qy, 0xAAFF5A5A);
                g.fill(qx - 4, qy - 1, qx + 5, qy + 2, 0xFFFF5A5A);
                g.fill(qx - 1, qy - 4, qx + 2, qy + 5, 0xFFFF5A5A);
            }
        } else if (pointSet) {
            int px = (int) sx(pointX);
            int py = (int) sz(pointZ);
            g.fill(px - 4, py - 1, px + 5, py + 2, 0xFFFFFFFF);
            g.fill(px - 1, py - 4, px + 2, py + 5, 0xFFFFFFFF);
        }
        // Widget state is updated after the map layers and before super draws the widgets, so a
        // mode change shows in the same frame.
        updateWidgets();
        // Подложки верхней и нижней панелей.
        g.fill(0, 0, width, TOP, 0xCC0B1016);
        g.fill(0, height - 26, width, height, 0xCC0B1016);
        // The panel backgrounds are filled before super so the widgets are drawn on top of them.
        super.renderCanvas(g, mouseX, mouseY, partialTick);
        status(g, mouseX, mouseY);
        // The dialog is drawn last so its dimming covers the map, the panels and the widgets.
        if (confirm != null) confirmDialog(g);
    }

    private void dot(GuiGraphics g, double wxp, double wzp, int color, String label) {
        int px = (int) sx(wxp);
        int py = (int) sz(wzp);
        g.fill(px - 2, py - 2, px + 3, py + 3, color);
        // Labels appear only above 0.3 pixels per block to avoid clutter at low zoom.
        if (scale > 0.3) g.drawString(font, label, px + 5, py - 4, color, true);
    }

    private void grid(GuiGraphics g) {
        // Grid spacing grows as the zoom falls: above 2 every chunk, then 100, 500, 1000 and 5000
        // blocks. At scale 0.5, lines are 500 blocks, or 250 pixels, apart.
        int step = scale > 2 ? 16 : scale > 0.8 ? 100 : scale > 0.25 ? 500 : scale > 0.08 ? 1000 : 5000;
        // The first line is aligned to a multiple of step at or left of the screen edge, so lines
        // sit on round coordinates.
        int x0 = Math.floorDiv((int) wx(0), step) * step;
        int z0 = Math.floorDiv((int) wz(0), step) * step;
        for (int x = x0; sx(x) < width; x += step) {
            int px = (int) sx(x);
            g.fill(px, TOP, px + 1, height - 26, 0x33FFFFFF);
            if (px > 0 && px < width - 30) {
                // With hidden coordinates, only lines on multiples of 500 are labelled, using
                // Coords.square with its digits removed.
                String label = Coords.hidden() ? (Math.floorMod(x, 500) == 0 ? Coords.square(x, 0.0).replaceAll("\\d", "") : "") : x + "";
                if (!label.isEmpty()) g.drawString(font, label, px + 2, 60, 0x88B0C4B8, false);
            }
        }
        for (int z = z0; sz(z) < height; z += step) {
            int py = (int) sz(z);
            g.fill(0, py, width, py + 1, 0x33FFFFFF);
            if (py > 60 && py < height - 36) {
                // With hidden coordinates, rows are numbered by 500-block band modulo 1000: z 1500
                // gives 3, and z -500 gives floorDiv -1, which becomes 999.
                String label = Coords.hidden() ? (Math.floorMod(z, 500) == 0 ? "" + Math.floorMod(Math.floorDiv(z, 500), 1000) : "") : z + "";
                if (!label.isEmpty()) g.drawString(font, label, 2, py + 2, 0x88B0C4B8, false);
            }
        }
    }

    private void cell(GuiGraphics g, int kx, int kz, int size, int color) {
        // Screen rectangle of territory cell (kx, kz), where a cell spans size blocks on each
        // axis.
        int x1 = (int) sx(kx * size);
        int z1 = (int) sz(kz * size);
        int x2 = (int) sx((kx + 1) * size);
        int z2 = (int) sz((kz + 1) * size);
        // Skips cells wholly off screen.
        if (x2 < 0 || z2 < 0 || x1 > width || z1 > height) return;
        // At least one pixel is filled, so cells stay visible even at the smallest zoom.
        g.fill(x1, z1, Math.max(x1 + 1, x2), Math.max(z1 + 1, z2), color);
    }

    private void territories(GuiGraphics g, int cell) {
        // Visible cell range with a margin of one cell on each side.
        int kxMin = Math.floorDiv((int) wx(0), cell) - 1;
        int kxMax = Math.floorDiv((int) wx(width), cell) + 1;
        int kzMin = Math.floorDiv((int) wz(0), cell) - 1;
        int kzMax = Math.floorDiv((int) wz(height), cell) + 1;
        for (TMap.Terr t : TMap.terr) {
            int rgb = t.rgb();
            for (long k : t.cells()) {
                int kx = TMap.kx(k);
                int kz = TMap.kz(k);
                if (kx < kxMin || kx > kxMax || kz < kzMin || kz > kzMax) continue;
                // The fill is the territory colour at low alpha so the terrain shows through.
                cell(g, kx, kz, cell, 0x40000000 | rgb);
                int x1 = (int) sx(kx * cell);
                int z1 = (int) sz(kz * cell);
                int x2 = (int) sx((kx + 1) * cell);
                int z2 = (int) sz((kz + 1) * cell);
                int edge = 0xFF000000 | rgb;
                // A solid edge is drawn on each side whose neighbouring cell is not in the same
                // territory, which outlines the outer border and holes.
                if (!t.cells().contains(TMap.key(kx, kz - 1))) g.fill(x1, z1, x2, z1 + 1, edge);
                if (!t.cells().contains(TMap.key(kx, kz + 1))) g.fill(x1, z2 - 1, x2, z2, edge);
                if (!t.cells().contains(TMap.key(kx - 1, kz))) g.fill(x1, z1, x1 + 1, z2, edge);
                if (!t.cells().contains(TMap.key(kx + 1, kz))) g.fill(x2 - 1, z1, x2, z2, edge);
            }
            // The name is drawn at TMap.labelCell for any scale above 0.05, even when that cell is
            // off screen.
            if (scale > 0.05 && !t.cells().isEmpty()) {
                long c = TMap.labelCell(t);
                g.drawString(font, t.name(), (int) sx(TMap.kx(c) * cell) + 3, (int) sz(TMap.kz(c) * cell) + 3,
                         0xFF000000 | rgb, true);
            }
        }
    }

    private TMap.Terr terrOf(String id) {
        for (TMap.Terr t : TMap.terr) if (t.id().equals(id)) return t;
        return null;
    }

    /** Линия фронта: анимированный пунктир по границе воюющих стран. */
    private void fronts(GuiGraphics g, int cell) {
        // Each war entry is split on "|" into two territory ids; entries with fewer than two parts
        // or an unknown side are skipped.
        if (TMap.wars.isEmpty()) return;
        int kxMin = Math.floorDiv((int) wx(0), cell) - 1;
        int kxMax = Math.floorDiv((int) wx(width), cell) + 1;
        int kzMin = Math.floorDiv((int) wz(0), cell) - 1;
        int kzMax = Math.floorDiv((int) wz(height), cell) + 1;
        // The phase advances one step every 120 ms and repeats every 7 steps, which makes the
        // dashes move.
        int anim = (int) ((System.currentTimeMillis() / 120) % 7);
        for (String w : TMap.wars) {
            String[] sides = w.split("\\|");
            if (sides.length < 2) continue;
            TMap.Terr a = terrOf(sides[0]);
            TMap.Terr b = terrOf(sides[1]);
            if (a == null || b == null) continue;
            for (long k : a.cells()) {
                int kx = TMap.kx(k);
                int kz = TMap.kz(k);
                if (kx < kxMin || kx > kxMax || kz < kzMin || kz > kzMax) continue;
                int px = (int) sx(kx * cell);
                int pz = (int) sz(kz * cell);
                int px2 = (int) sx((kx + 1) * cell);
                int pz2 = (int) sz((kz + 1) * cell);
                // A dashed segment is drawn on each side of a cell of side a that touches a cell
                // of side b; only a's cells are checked.
                if (b.cells().contains(TMap.key(kx, kz - 1))) dash(g, px, pz, px2 - px, true, anim);
                if (b.cells().contains(TMap.key(kx, kz + 1))) dash(g, px, pz2, px2 - px, true, anim);
                if (b.cells().contains(TMap.key(kx - 1, kz))) dash(g, px, pz, pz2 - pz, false, anim);
                if (b.cells().contains(TMap.key(kx + 1, kz))) dash(g, px2, pz, pz2 - pz, false, anim);
            }
        }
    }

    /** Рисует ортогональный сегмент пунктиром: 4 пикселя с периодом 7. */
    private void dash(GuiGraphics g, int px, int pz, int len, boolean horizontal, int anim) {
        final int on = 4;
        final int period = 7;
        // Starting one period before the segment lets the shifted first dash be clipped at 0. With
        // anim 0, the dashes cover 0..4, 7..11, and so on.
        int pos = -(period - anim);
        while (pos < len) {
            int a = Math.max(0, pos);
            // Dashes are clipped to [0, len], so none spills past the cell edge.
            int b = Math.min(len, pos + on);
            if (b > a) {
                if (horizontal) g.fill(px + a, pz - 1, px + b, pz + 2, 0xFFFF3B30);
                else g.fill(px - 1, pz + a, px + 2, pz + b, 0xFFFF3B30);
            }
            pos += period;
        }
    }

    /** Идущие осады: пульсирующий красный круг вокруг города и полоса прогресса. */
    private void sieges(GuiGraphics g) {
        long now = System.currentTimeMillis();
        for (TMap.Siege s : TMap.sieges) {
            TMap.City c = null;
            for (TMap.City x : TMap.cities) if (x.id().equals(s.city())) c = x;
            if (c == null) continue;
            int px = (int) sx(c.x());
            int py = (int) sz(c.z());
            // The alpha swings between 110 and 220 along a sine wave with a period of about 1.57
            // seconds.
            double pulse = 0.5 + 0.5 * Math.sin(now / 250.0);
            int a = (int) (110 + 110 * pulse);
            // The ring marks 48 blocks around the city and never shrinks below 8 pixels.
            ring(g, px, py, Math.max(8, (int) (48 * scale)), (a << 24) | 0xFF3B30);
            int w = 64;
            g.fill(px - w / 2 - 1, py + 9, px + w / 2 + 1, py + 17, 0xFF101820);
            // The percentage is clamped to 0..100 for the bar only: at 50 percent the 64-pixel bar
            // fills 32 pixels, while the text shows the raw value.
            g.fill(px - w / 2, py + 10, px - w / 2 + (w * Math.max(0, Math.min(100, s.pct())) / 100),
                     py + 16, 0xFFFF3B30);
            // Remaining time is in seconds, never negative, and shown as m:ss: 125 seconds prints
            // 2:05.
            long left = Math.max(0, (s.endsAt() - now) / 1000);
            g.drawString(font, "Осада " + s.pct() + "% · " + (left / 60) + ":"
                     + String.format(Locale.ROOT, "%02d", left % 60), px - w / 2, py + 19, 0xFFFF8A80, true);
        }
    }

    /** Идущие рейды: жёлтое пульсирующее кольцо и полоса прогресса. */
    private void raids(GuiGraphics g) {
        long now = System.currentTimeMillis();
        for (TMap.Raid r : TMap.raids) {
            int px = (int) sx(r.x());
            int py = (int) sz(r.z());
            double pulse = 0.5 + 0.5 * Math.sin(now / 300.0);
            int a = (int) (110 + 110 * pulse);
            // Raids use the same drawing as sieges, with a 24-block ring and a slightly slower
            // pulse.
            ring(g, px, py, Math.max(8, (int) (24 * scale)), (a << 24) | 0xFFB300);
            int w = 64;
            g.fill(px - w / 2 - 1, py + 9, px + w / 2 + 1, py + 17, 0xFF101820);
            g.fill(px - w / 2, py + 10, px - w / 2 + (w * Math.max(0, Math.min(100, r.pct())) / 100),
                    py + 16, 0xFFFFB300);
            long left = Math.max(0, (r.endsAt() - now) / 1000);
            g.drawString(font, "Рейд " + r.pct() + "% · " + (left / 60) + ":"
                    + String.format(Locale.ROOT, "%02d", left % 60), px - w / 2, py + 19, 0xFFFFD180, true);
        }
    }

    /** Приказ: формат «тип|x|z|радиус|минуты|текст». */
    private void sendOrder() {
        // Requires a placed point, the manage right and an open cooldown.
        if (!pointSet || !TMap.manage || !guard()) return;
        TMap.send("order", OTYPE[otype] + "|" + pointX + "|" + pointZ + "|"
                + ORAD[orad] + "|" + OMIN[omin] + "|" + orderBox.getValue().trim());
        // The point and the text are cleared after sending, so the next order needs a new click.
        pointSet = false;
        orderBox.setValue("");
    }

    /** Приказы: цвет по типу, зона, оставшееся время и подтверждения выбранного. */
    private void orders(GuiGraphics g) {
        long now = System.currentTimeMillis();
        for (TMap.Order o : TMap.orders) {
            // Expired orders are not drawn but stay in TMap.orders, so a click in mode 7 can still
            // select them.
            if (o.until() < now) continue;
            // Unknown order types use index 0's name and colour.
            int iOrder = Math.max(0, Arrays.asList(OTYPE).indexOf(o.type()));
            int col = ORGB[iOrder];
            int px = (int) sx(o.x());
            int py = (int) sz(o.z());
            // Внешнее кольцо — зона приказа, внутреннее пульсирует.
            double pulse = (now % 2000) / 2000.0;
            int r = Math.max(6, (int) (o.r() * scale));
            ring(g, px, py, r, 0xB0000000 | col);
            // The inner ring grows from half to the full radius over 2 seconds while fading out.
            ring(g, px, py, (int) (r * (0.5 + 0.5 * pulse)), ((int) (150 * (1 - pulse)) << 24) | col);
            g.fill(px - 3, py - 3, px + 4, py + 4, 0xFF000000 | col);
            // Minutes left are rounded down with a minimum of 1, so the last minute still shows "1
            // мин".
            String label = ONAME[iOrder] + " · " + Coords.label(o.x(), o.z()) + " · "
                    + Math.max(1, (o.until() - now) / 60000) + " мин";
            g.drawString(font, label, px + 8, py - 10, 0xFF000000 | col, true);
            if (!o.text().isEmpty()) g.drawString(font, o.text(), px + 8, py + 1, 0xFFFFFFFF, true);
            // Matching by id keeps the selection when the order list holds a new object for the
            // same order.
            if (o == selOrder || selOrder != null && selOrder.id().equals(o.id())) {
                selOrder = o;
                g.drawString(font, "Подтвердили: " + o.acks() + " · " + o.author(), px + 8, py + 12, 0xFFB0BEC5, true);
            }
        }
        // While composing an order, a white ring previews the chosen radius around the placed
        // point.
        if (mode == 7 && pointSet) ring(g, (int) sx(pointX), (int) sz(pointZ), Math.max(6, (int) (ORAD[orad] * scale)), 0xFFFFFFFF);
    }

    /** Пинги: пульсирующее кольцо до истечения срока. */
    private void pings(GuiGraphics g) {
        long now = System.currentTimeMillis();
        for (TMap.Ping p : TMap.pings) {
            if (p.until() < now) continue;
            int px = (int) sx(p.x());
            int py = (int) sz(p.z());
            double pulse = (now % 1200) / 1200.0;
            // Each ping ring grows from 6 to 24 pixels and fades over every 1.2 seconds until the
            // ping expires.
            ring(g, px, py, (int) (6 + 18 * pulse), ((int) (200 * (1 - pulse)) << 24) | 0xFFD54F);
            g.fill(px - 2, py - 2, px + 3, py + 3, 0xFFFFD54F);
            g.drawString(font, "!", px + 5, py - 4, 0xFFFFD54F, true);
            if (scale > 0.2) g.drawString(font, p.name(), px + 12, py - 4, 0xFFFFE082, true);
        }
    }

    /** Маршруты рисуются линией точек. */
    private void routes(GuiGraphics g) {
        for (TMap.Route r : TMap.routes) {
            // Routes with scope "a" are drawn partly transparent; all others are opaque.
            int col = ("a".equals(r.scope()) ? 0xB0000000 : 0xFF000000) | r.rgb();
            int lx = 0;
            int ly = 0;
            boolean first = true;
            for (int[] wp : r.pts()) {
                int wx = (int) sx(wp[0]);
                int wz = (int) sz(wp[1]);
                // Each vertex is joined to the previous one; the first vertex only gets a dot.
                if (!first) line(g, lx, ly, wx, wz, col);
                g.fill(wx - 2, wz - 2, wx + 3, wz + 3, col);
                lx = wx;
                ly = wz;
                first = false;
            }
            // The name is drawn beside the first vertex when zoomed in past 0.08.
            if (!r.pts().isEmpty() && scale > 0.08) {
                int[] p0 = r.pts().get(0);
                g.drawString(font, r.name(), (int) sx(p0[0]) + 6, (int) sz(p0[1]) - 10, col, true);
            }
        }
    }

    private void routePreview(GuiGraphics g) {
        int col = 0xFF000000 | RCOL[rcolor];
        int lx = 0;
        int ly = 0;
        int n = 0;
        for (int[] wp : rpts) {
            int wx = (int) sx(wp[0]);
            int wz = (int) sz(wp[1]);
            if (n > 0) line(g, lx, ly, wx, wz, col);
            g.fill(wx - 3, wz - 3, wx + 4, wz + 4, col);
            g.fill(wx - 2, wz - 2, wx + 3, wz + 3, 0xFF101820);
            g.drawString(font, (++n) + "", wx + 5, wz - 4, col, true);
            lx = wx;
            ly = wz;
        }
        // A faint line follows the cursor from the last point while more points can be added and
        // the cursor is over the map.
        if (n > 0 && n < 12 && lastMy > TOP && lastMy < height - 26)
            line(g, lx, ly, (int) lastMx, (int) lastMy, (col & 0xFFFFFF) | 0x66000000);
    }

    private void ring(GuiGraphics g, int cx, int cy, int r, int col) {
        // Rings smaller than 4 pixels are skipped.
        if (r < 4) return;
        // 180 two-pixel squares placed every 2 degrees approximate the circle.
        for (int i = 0; i < 180; i++) {
            double a = i * Math.PI / 90;
            int px = (int) (cx + Math.cos(a) * r);
            int py = (int) (cy + Math.sin(a) * r);
            g.fill(px, py, px + 2, py + 2, col);
        }
    }

    private void line(GuiGraphics g, int ax, int ay, int bx, int by, int col) {
        // One square every three pixels along the longer axis: from (0,0) to (30,0) gives steps =
        // 11 and 12 squares.
        int steps = Math.max(Math.abs(bx - ax), Math.abs(by - ay)) / 3 + 1;
        for (int i = 0; i <= steps; i++) {
            int x = ax + (bx - ax) * i / steps;
            int y = ay + (by - ay) * i / steps;
            g.fill(x, y, x + 2, y + 2, col);
        }
    }

    private void status(GuiGraphics g, int mouseX, int mouseY) {
        // Block under the cursor, floored so negative coordinates round down.
        int wxi = (int) Math.floor(wx(mouseX));
        int wzi = (int) Math.floor(wz(mouseY));
        String line = (Coords.hidden() ? "Квадрат " + Coords.label(wxi, wzi) : "X " + wxi + "  Z " + wzi)
                 + "   масштаб " + String.format(Locale.ROOT, "%.2f", scale) + " пикс/блок";
        // Ownership is looked up by territory cell, using the same floorDiv as territories.
        String owner = TMap.ownerAt(Math.floorDiv(wxi, TMap.cell), Math.floorDiv(wzi, TMap.cell));
        if (owner != null) line += "   территория: " + owner.toUpperCase(Locale.ROOT);
        // The line is right-aligned and moves left while the delete button takes the corner.
        g.drawString(font, line, width - 4 - font.width(line) - (bDel.visible ? 108 : 0),
                 height - 10, 0xFFB0C4B8, false);
        if (mode == 1)
             g.drawString(font, "ЛКМ-тяните: выделить клетки рядом с границей · ПКМ: снять. Казна: "
                         + TMap.money(TMap.treasury),
                     4, 62, 0xFFFFC857, true);
        else if (mode == 2)
             g.drawString(font, "Кликните точку на своей территории, введите название. Первый город даёт стартовую территорию.",
                     4, 62, 0xFFFFC857, true);
        else if (mode == 3)
             g.drawString(font, "Кликните точку, выберите тип/область/срок. Лимит 20 меток на игрока.",
                     4, 62, 0xFFFFC857, true);
        else if (mode == 4) {
            String txt = picked ? "Цель: " + Coords.show(pickX, pickZ)
                     + "  расстояние " + (int) Math.hypot(pickX - fromX, pickZ - fromZ) + " м"
                     + (maxRange > 0 ? " / макс " + (int) maxRange + " м" : "")
                     : firePick ? "Один клик по цели: орудие само наведётся и выстрелит."
                             : "Кликните цель на карте. Пуск здесь НЕ запускается: "
                                    + "подтверждение вернёт координаты в установку.";
            // The range warning compares the straight-line distance from the origin with maxRange
            // and turns the text red when it is exceeded.
            boolean far = picked && maxRange > 0
                    && Math.hypot(pickX - fromX, pickZ - fromZ) > maxRange;
            g.drawString(font, txt + (far ? "  — ДАЛЬШЕ ДАЛЬНОСТИ" : ""), 4, 62,
                     far ? 0xFFFF5A5A : 0xFFFFC857, true);
        }
        if (mode == 5)
             g.drawString(font,
                     "Кликните — добавить точку (до 12), ПКМ — убрать последнюю. P — пинг в точке курсора. Лимит 10 маршрутов.",
                     4, 62, 0xFFFFC857, true);
        else if (mode == 6)
             g.drawString(font, "Объявите войну стране, затем выберите её город кликом и начните осаду. P — пинг в точке курсора.",
                     4, 62, 0xFFFFC857, true);
        if (System.currentTimeMillis() - TMap.lastMsgAt < 5000)
             g.drawString(font, (TMap.lastOk ? "✔ " : "✖ ") + TMap.lastMsg, 350, 27,
                     TMap.lastOk ? 0xFF66FF8C : 0xFFFF5A5A, true);
        // The selection is described only in overview and war modes; other modes use the bottom
        // row for their own controls.
        if (sel != null && (mode == 0 || mode == 6)) {
            String name;
            // Each selection type gets its own description; territory strings set by select are
            // printed as they are.
            if (sel instanceof TMap.City c) name = "Город «" + c.name() + "» · " + c.country().toUpperCase(Locale.ROOT)
                     + " · " + Coords.show(c.x(), c.z());
            else if (sel instanceof TMap.Route r)
                name = "Маршрут «" + r.name() + "» · " + r.pts().size() + " точек · автор " + r.author();
            else if (sel instanceof TMap.Mark m)
                name = "Метка «" + m.name() + "» (" + MNAME[Math.max(0, Arrays.asList(MTYPE).indexOf(m.type()))]
                         + ", " + (m.scope().equals("c") ? "страна" : "личная")
                         + ") · автор " + m.author() + " · " + Coords.show(m.x(), m.z());
            else name = sel.toString();
            g.drawString(font, name, 4, height - 20, 0xFFFFFFFF, true);
        }
        if (mode == 3) {
            // Colour legend for mark types, five per row.
            for (int i = 0; i < MTYPE.length; i++) {
                g.drawString(font, "■ " + MNAME[i], 4 + (i % 5) * 84, 72 + (i / 5) * 10,
                         0xFF000000 | MRGB[i], true);
            }
        }
    }

    private void confirmDialog(GuiGraphics g) {
        g.fill(0, 0, width, height, 0xAA000000);
        // The box geometry must match the hit areas in clickCanvas, which repeat the same numbers.
        int w = Math.min(width - 20, 340);
        int x = (width - w) / 2;
        int y = height / 2 - 30;
        g.fill(x, y, x + w, y + 60, 0xFF141A22);
        g.renderOutline(x, y, w, 60, 0xFF26C6DA);
        // The text wraps to the box width and only the first three lines are shown.
        List<FormattedCharSequence> lines = font.split(Component.literal(confirmText), w - 16);
        for (int i = 0; i < lines.size() && i < 3; i++) {
            g.drawString(font, lines.get(i), x + 8, y + 6 + i * 10, 0xFFFFFFFF, false);
        }
        g.fill(x + 8, y + 40, x + 88, y + 55, 0xFF2E7D32);
        g.drawString(font, "Подтвердить", x + 14, y + 44, 0xFFFFFFFF, false);
        g.fill(x + 96, y + 40, x + 156, y + 55, 0xFF7F1D1D);
        g.drawString(font, "Отмена", x + 106, y + 44, 0xFFFFFFFF, false);
    }

    private boolean overUi(double mx, double my) {
        // The top 58 pixels, the bottom 26 pixels and the delete button belong to the UI, so map
        // clicks and drags there are ignored.
        return my < TOP || my > height - 26 || (bDel.visible && bDel.isMouseOver(mx, my));
    }

    @Override
    public boolean clickCanvas(double mouseX, double mouseY, int button) {
        // While the dialog is open, every click is consumed; only the two button areas change
        // anything.
        if (confirm != null) {
            int w = Math.min(width - 20, 340);
            int x = (width - w) / 2;
            int y = height / 2 - 30;
            if (mouseY >= y + 40 && mouseY <= y + 55) {
                if (mouseX >= x + 8 && mouseX <= x + 88) {
                    Runnable a = confirm;
                    confirm = null;
                    a.run();
                } else if (mouseX >= x + 96 && mouseX <= x + 156) confirm = null;
            }
            return true;
        }
        // Widgets get the click first; the map only handles clicks they did not use.
        if (super.clickCanvas(mouseX, mouseY, button)) return true;
        if (overUi(mouseX, mouseY)) return false;
        // Set before the mode checks so any map click can start a pan in dragCanvas.
        dragging = true;
        int wxi = (int) Math.floor(wx(mouseX));
        int wzi = (int) Math.floor(wz(mouseY));
        if (mode == 1 && TMap.manage) {
            paint(wxi, wzi, button == 1);
            return true;
        }
        // Left clicks in modes 2 and 3 place the point; other buttons are consumed without effect.
        if (mode == 2 || mode == 3) {
            if (button == 0) {
                pointX = wxi;
                pointZ = wzi;
                pointSet = true;
            }
            return true;
        }
        if (mode == 4) {
            if (button == 0) {
                pickX = wxi;
                pickZ = wzi;
                picked = true;
                // In the single-click pick the screen closes at once; dragging is reset because no
                // release will reach this screen.
                if (firePick) {
                    dragging = false;     // без кнопки подтверждения
                    pickDone();
                    return true;
                }
            }
            return true;
        }
        if (mode == 5) {
            // Точка добавляется при отпускании, если не было перетаскивания.
            routeDown = button == 0;
            dragMoved = false;
            // A right click removes the last route point at once; left points are added only on
            // release.
            if (button == 1 && !rpts.isEmpty()) rpts.remove(rpts.size() - 1);
            return true;
        }
        if (mode == 6) {
            if (button == 0) select(mouseX, mouseY);
            return true;
        }
        if (mode == 7) {
            if (button == 0) {
                // Клик по существующему приказу выбирает его, а не начинает новый.
                selOrder = null;
                // An order within 14 pixels is selected, the nearest one winning; only a click
                // away from all orders places a new point.
                double best = 14;
                for (TMap.Order o : TMap.orders) {
                    double d = Math.hypot(sx(o.x()) - mouseX, sz(o.z()) - mouseY);
                    if (d < best) { best = d; selOrder = o; }
                }
                if (selOrder == null) {
                    pointX = wxi;
                    pointZ = wzi;
                    pointSet = true;
                }
            }
            return true;
        }
        if (button == 0) select(mouseX, mouseY);
        return true;
    }

    /**
     * Converts a block to its territory cell and adds or removes it; at most 400 cells are queued,
     * and only unowned cells are added.
     */
    private void paint(int wxi, int wzi, boolean remove) {
        int cell = TMap.cell;
        int kx = Math.floorDiv(wxi, cell);
        int kz = Math.floorDiv(wzi, cell);
        long k = TMap.key(kx, kz);
        if (remove) pending.remove(k);
        else if (pending.size() < 400 && TMap.ownerAt(kx, kz) == null) pending.add(k);
    }

    private void select(double mouseX, double mouseY) {
        sel = null;
        // Hits need to be within 9 pixels; best only chooses the nearest among those.
        double best = 64;
        for (TMap.City c : TMap.cities) {
            double d = Math.hypot(sx(c.x()) - mouseX, sz(c.z()) - mouseY);
            if (d < 9 && d < best) {
                best = d;
                sel = c;
            }
        }
        // Marks are checked after cities with the same best, so a closer mark wins over a city.
        for (TMap.Mark m : TMap.marks) {
            double d = Math.hypot(sx(m.x()) - mouseX, sz(m.z()) - mouseY);
            if (d < 9 && d < best) {
                best = d;
                sel = m;
            }
        }
        // Routes are considered only when no city or mark was hit.
        if (sel == null) {
            for (TMap.Route r : TMap.routes) {
                // Маршрут выбирается по любой его вершине.
                for (int[] p : r.pts()) {
                    double d = Math.hypot(sx(p[0]) - mouseX, sz(p[1]) - mouseY);
                    if (d < 9 && d < best) { best = d; sel = r; }
                }
            }
        }
        // With nothing else hit, clicking inside a territory selects a text line with its name and
        // area; this selection cannot be deleted.
        if (sel == null) {
            String owner = TMap.ownerAt(Math.floorDiv((int) Math.floor(wx(mouseX)), TMap.cell),
                     Math.floorDiv((int) Math.floor(wz(mouseY)), TMap.cell));
            if (owner != null)
                for (TMap.Terr t : TMap.terr)
                    if (t.id().equals(owner))
                        sel = "Территория: " + t.name() + " (" + t.cells().size() + " кл. ≈ "
                                 + (t.cells().size() * TMap.cell * TMap.cell / 1000) + " тыс. блоков²)";
        }
    }

    @Override
    public boolean dragCanvas(double mouseX, double mouseY, int button, double dx, double dy) {
        // Dragging does nothing while the dialog is open.
        if (confirm != null) return true;
        if (super.dragCanvas(mouseX, mouseY, button, dx, dy)) return true;
        if (!dragging || overUi(mouseX, mouseY)) return false;
        // Any drag after the press marks it as a pan, which stops releaseCanvas from adding a
        // route point.
        dragMoved = true;
        if (mode == 1 && TMap.manage && (button == 0 || button == 1)) {
            paint((int) Math.floor(wx(mouseX)), (int) Math.floor(wz(mouseY)), button == 1);
            return true;
        }
        // The middle button always pans; the left button pans in every mode except order mode,
        // where left clicks only place or select.
        if (button != 2 && !(button == 0 && (mode == 0 || mode == 2 || mode == 3 || mode == 4 || mode == 5 || mode == 6))) return false;
        // Dividing the pixel movement by scale turns it into blocks, so the map follows the
        // cursor.
        cx -= dx / scale;
        cz -= dy / scale;
        return true;
    }

    @Override
    public boolean releaseCanvas(double mouseX, double mouseY, int button) {
        // A route point is added on release only for a left press on the map without a drag, with
        // no dialog open and fewer than 12 points.
        if (mode == 5 && routeDown && !dragMoved && button == 0 && confirm == null
                && !overUi(mouseX, mouseY) && rpts.size() < 12)
            rpts.add(new int[]{(int) Math.floor(wx(mouseX)), (int) Math.floor(wz(mouseY))});
        routeDown = false;
        dragging = false;
        return super.releaseCanvas(mouseX, mouseY, button);
    }

    @Override
    public boolean scrollCanvas(double mouseX, double mouseY, double sx, double sy) {
        if (confirm != null) return true;
        // Remembers the world point under the cursor so the zoom keeps it fixed.
        double bx = wx(mouseX);
        double bz = wz(mouseY);
        // Each step zooms by 1.2 in or out within 0.03..8.0; from 0.5, one step in gives 0.6.
        scale = Math.max(0.03, Math.min(8.0, scale * (sy > 0 ? 1.2 : 1 / 1.2)));
        // Moves the centre by how far the cursor's world point drifted, so the same block stays
        // under the cursor.
        cx += bx - wx(mouseX);
        cz += bz - wz(mouseY);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // With the dialog open, Escape cancels it and every other key is consumed.
        if (confirm != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) confirm = null;
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (search.isFocused()) {
                find(search.getValue().trim().toLowerCase(Locale.ROOT));
                return true;
            }
            if (goTo.isFocused()) {
                try {
                    // Coords.parse is tried first. If it returns null and coordinates are shown,
                    // the text is read as two numbers split by spaces or commas.
                    double[] world = Coords.parse(goTo.getValue());
                    if (world != null) {
                        cx = world[0];
                        cz = world[1];
                    } else if (!Coords.hidden()) {
                        // Bad input such as one number or non-numeric text throws a
                        // RuntimeException that is ignored, leaving the view where it was.
                        String[] p = goTo.getValue().trim().split("[ ,]+");
                        cx = Double.parseDouble(p[0]);
                        cz = Double.parseDouble(p[1]);
                    }
                } catch (RuntimeException ignored) {
                }
                return true;
            }
        }
        if (!search.isFocused() && !goTo.isFocused() && !nameBox.isFocused() && !orderBox.isFocused()) {
            // Map keys apply only when no text box has focus. Each step moves the view by 40
            // screen pixels, which is 80 blocks at scale 0.5.
            double shift = 40 / scale;
            if (key == GLFW.GLFW_KEY_LEFT) {
                cx -= shift;
                return true;
            }
            if (key == GLFW.GLFW_KEY_RIGHT) {
                cx += shift;
                return true;
            }
            if (key == GLFW.GLFW_KEY_UP) {
                cz -= shift;
                return true;
            }
            if (key == GLFW.GLFW_KEY_DOWN) {
                cz += shift;
                return true;
            }
            // The ping goes to the block under the last cursor position, only when that position
            // is over the map, and is rate limited by guard().
            if (key == GLFW.GLFW_KEY_P && confirm == null && lastMy > TOP && lastMy < height - 26) {
                if (guard()) TMap.send("ping", (int) Math.floor(wx(lastMx)) + "|" + (int) Math.floor(wz(lastMy)));
                return true;
            }
            // C — центрировать карту на игроке.
            if (key == GLFW.GLFW_KEY_C) {
                LocalPlayer p = Minecraft.getInstance().player;
                if (p != null) {
                    cx = p.getX();
                    cz = p.getZ();
                }
                return true;
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    private void find(String q) {
        // Search order is cities, marks, player dots, then territories; the first name containing
        // the query wins.
        if (q.isEmpty()) return;
        // Only a city hit also selects it and zooms in to at least 0.5; marks select without
        // zooming, and players and territories only recentre.
        for (TMap.City c : TMap.cities)
            if (c.name().toLowerCase(Locale.ROOT).contains(q)) {
                cx = c.x();
                cz = c.z();
                sel = c;
                scale = Math.max(scale, 0.5);
                return;
            }
        for (TMap.Mark m : TMap.marks)
            if (m.name().toLowerCase(Locale.ROOT).contains(q)) {
                cx = m.x();
                cz = m.z();
                sel = m;
                return;
            }
        for (MapState.Dot d : MapState.dots)
            if (d.name().toLowerCase(Locale.ROOT).contains(q)) {
                cx = d.x();
                cz = d.z();
                return;
            }
        for (TMap.Terr t : TMap.terr)
            if (t.name().toLowerCase(Locale.ROOT).contains(q) && !t.cells().isEmpty()) {
                // A territory is centred on the corner of whichever cell its set iterates first,
                // not on its middle.
                long c = t.cells().iterator().next();
                cx = TMap.kx(c) * TMap.cell;
                cz = TMap.kz(c) * TMap.cell;
                return;
            }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the map is open.
        return false;
    }

    private FlatButton bMyPos;
    private FlatButton bRefresh;

    /**
     * Политический слой для внешней мини-карты: область (x, y, w, h) с центром
     * в (centerX, centerZ), blocksPerPixel блоков на пиксель.
     */
    public static void drawOverlay(GuiGraphics g, int x, int y, int w, int h,
            double centerX, double centerZ, double blocksPerPixel) {
        Font f = Minecraft.getInstance().font;
        // The caller gives blocks per pixel; its inverse turns block offsets into pixels the same
        // way scale does here.
        double ppb = 1.0 / blocksPerPixel;
        int cell = TMap.cell;
        // Visible cell range around the given centre, with a one-cell margin.
        int kxMin = Math.floorDiv((int) (centerX - w / 2.0 * blocksPerPixel), cell) - 1;
        int kxMax = Math.floorDiv((int) (centerX + w / 2.0 * blocksPerPixel), cell) + 1;
        int kzMin = Math.floorDiv((int) (centerZ - h / 2.0 * blocksPerPixel), cell) - 1;
        int kzMax = Math.floorDiv((int) (centerZ + h / 2.0 * blocksPerPixel), cell) + 1;
        for (TMap.Terr t : TMap.terr) {
            int rgb = t.rgb();
            int argb = 0xFF000000 | rgb;
            boolean labeled = false;
            for (long k : t.cells()) {
                int kx = TMap.kx(k);
                int kz = TMap.kz(k);
                if (kx < kxMin || kx > kxMax || kz < kzMin || kz > kzMax) continue;
                // Same projection as sx/sz, with the centre at the middle of the target rectangle.
                int x1 = (int) (x + w / 2.0 + (kx * cell - centerX) * ppb);
                int z1 = (int) (y + h / 2.0 + (kz * cell - centerZ) * ppb);
                int x2 = (int) (x + w / 2.0 + ((kx + 1) * cell - centerX) * ppb);
                int z2 = (int) (y + h / 2.0 + ((kz + 1) * cell - centerZ) * ppb);
                g.fill(x1, z1, Math.max(x1 + 1, x2), Math.max(z1 + 1, z2), 0x40000000 | rgb);
                if (!t.cells().contains(TMap.key(kx, kz - 1))) g.fill(x1, z1, x2, z1 + 1, argb);
                if (!t.cells().contains(TMap.key(kx, kz + 1))) g.fill(x1, z2 - 1, x2, z2, argb);
                if (!t.cells().contains(TMap.key(kx - 1, kz))) g.fill(x1, z1, x1 + 1, z2, argb);
                if (!t.cells().contains(TMap.key(kx + 1, kz))) g.fill(x2 - 1, z1, x2, z2, argb);
                // Each territory is labelled once, at the first visible cell wider than 6 pixels.
                if (!labeled && x2 - x1 > 6) {
                    g.drawString(f, t.name(), x1 + 3, z1 + 3, argb, true);
                    labeled = true;
                }
            }
        }
        for (TMap.City c : TMap.cities) {
            int px = (int) (x + w / 2.0 + (c.x() - centerX) * ppb);
            int pz = (int) (y + h / 2.0 + (c.z() - centerZ) * ppb);
            // Cities just outside the rectangle are still drawn so labels next to the edge are not
            // cut off.
            if (px < x - 40 || px > x + w + 40 || pz < y - 10 || pz > y + h + 10) continue;
            g.fill(px - 3, pz - 3, px + 4, pz + 4, 0xFFFFFFFF);
            g.fill(px - 2, pz - 2, px + 3, pz + 3, 0xFF000000);
            g.drawString(f, c.name(), px + 6, pz - 4, 0xFFFFFFFF, true);
        }
        for (TMap.Mark m : TMap.marks) {
            int px = (int) (x + w / 2.0 + (m.x() - centerX) * ppb);
            int pz = (int) (y + h / 2.0 + (m.z() - centerZ) * ppb);
            // Marks are drawn only strictly inside the rectangle, as plain squares without names.
            if (px < x || px > x + w || pz < y || pz > y + h) continue;
            g.fill(px - 2, pz - 2, px + 3, pz + 3, 0xFFFFC857);
        }
    }
}
