/*
 * Shows the supply kits offered by the server and sends orders for them. onData parses the server
 * reply into static fields, so the data outlives any one screen. An instance asks for data once,
 * then builds two order buttons for each visible kit row. Because onData replaces the kits list,
 * comparing its reference with shownKits tells tick and renderCanvas when the buttons must be
 * rebuilt. Rows are 38 px tall from y=56, and scrolling moves one row at a time.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Экран заказа снабжения: список наборов (с данными сервера через TMap) и заказ с координатами. */
final class SupplyScreen extends FittedScreen {
    /**
     * Always replaced with a new list and never changed in place, so the reference check on
     * shownKits detects new data.
     */
    static List<String[]> kits = new ArrayList<>();
    /**
     * The cooldown is in seconds, counted from cooldownAt, the local time in ms when the data
     * arrived.
     */
    static long cooldown;
    static long cooldownAt;
    static long treasury;
    static String discount = "0";
    static boolean enabled = true;
    static int delay = 45;

    private final Screen parent;
    /**
     * The kits list the current buttons were built from.
     */
    private List<String[]> shownKits;
    private int scroll;

    @Override
    protected int minimumWidth() {
        return 480;
    }

    @Override
    protected int minimumHeight() {
        return 300;
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Keeps a repeated initCanvas call from sending the request again for the same instance.
     */
    private boolean requested;

    /**
     * A row is split on '|' with limit -1, so trailing empty fields still count toward the 7-field
     * minimum. Field 1 chooses the row type: "I" sets the shared status fields, and "K" rows are
     * kept whole as kits. A bad number skips the rest of that row, but fields already set stay
     * set. Other rows are ignored. kits is replaced only after every row is read, even when the
     * new list is empty.
     */
    static void onData(String data) {
        List<String[]> parsed = new ArrayList<>();
        for (String row : data.split("\n")) {
            String[] p = row.split("\\|", -1);
            try {
                if (p.length >= 7 && p[1].equals("I")) {
                    cooldown = Long.parseLong(p[2]);
                    cooldownAt = System.currentTimeMillis();
                    discount = p[3];
                    treasury = Long.parseLong(p[4]);
                    enabled = p[5].equals("1");
                    delay = Integer.parseInt(p[6]);
                } else if (p.length >= 7 && p[1].equals("K")) {
                    parsed.add(p);
                }
            } catch (RuntimeException ignored) {
            }
        }
        kits = parsed;
    }

    /** Число видимых строк наборов — от реальной высоты экрана. */
    private int rows() {
        // For example, a height of 300 gives (300-88)/38 = 5 rows, and never fewer than 1.
        return Math.max(1, (height - 88) / 38);
    }

    private int maxScroll() {
        // For example, 8 kits with 5 rows gives a maximum scroll of 3.
        return Math.max(0, kits.size() - rows());
    }

    SupplyScreen(Screen parent) {
        super(Component.literal("Вызов снабжения"));
        this.parent = parent;
    }

    @Override
    protected void initCanvas() {
        if (!requested) {
            TMap.send("supply", "");
            requested = true;
        }
        shownKits = kits;
        // Clamps the scroll in case the new data has fewer kits than the old offset allows.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int cardW = Math.min(420, width - 20);
        int x = (width - cardW) / 2;
        int y = 56;
        LocalPlayer player = Minecraft.getInstance().player;
        // Kit fields used: k[2] is sent in orders, k[3] is the title, k[4] the price, k[5] an
        // optional prefix and k[6] the description.
        for (String[] k : kits.subList(scroll, Math.min(kits.size(), scroll + rows()))) {
            final String item = k[2];
            addRenderableWidget(new FlatButton(x + cardW - 190, y + 2, 92, 16,
                    Component.literal("Вызвать здесь"), 0xFFB300,
                    b -> {
                        // player is taken once, when the buttons are built.
                        if (player == null) return;
                        // The order format is order|k[2]|x|z|token, where the token is the first
                        // 20 hex characters of a random UUID with the dashes removed.
                        TMap.send("supply", "order|" + item + "|" + (int) player.getX()
                                + "|" + (int) player.getZ() + "|"
                                + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
                    }));
            addRenderableWidget(new FlatButton(x + cardW - 94, y + 2, 90, 16,
                    Component.literal("На карте"), 0x42A5F5,
                    b -> TMapScreen.openPick(this, player == null ? 0 : (int) player.getX(),
                            player == null ? 0 : (int) player.getZ(), 0.0,
                            (px, pz) -> TMap.send("supply", "order|" + item + "|" + px + "|" + pz
                                    + "|" + UUID.randomUUID().toString().replace("-", "").substring(0, 20)))));
            // The 38-px step must match rows() and renderCanvas so that the buttons line up with
            // the cards.
            y += 38;
        }
    }

    @Override
    public void tick() {
        // данные могли прийти после открытия экрана — перестроить кнопки
        if (shownKits != kits) rebuildWidgets();
    }

    @Override
    protected boolean scrollCanvas(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll event moves exactly one row, whatever its size. A positive scrollY (wheel
        // up) lowers scroll. Returning false at either end leaves the event to other handlers.
        int ns = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY)));
        if (ns == scroll) return false;
        scroll = ns;
        rebuildWidgets();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape returns to the parent screen rather than closing all screens.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            Minecraft.getInstance().setScreen(parent);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Also checked here so that new data shows up before the next tick.
        if (shownKits != kits) rebuildWidgets();
        g.fill(0, 0, width, height, Pal.screenBg());
        int cardW = Math.min(420, width - 20);
        int x = (width - cardW) / 2;
        int y = 56;
        g.drawCenteredString(font, "Вызов снабжения", width / 2, 10, Pal.text());
        // Seconds left: for a cooldown of 60 with 15,500 ms elapsed, integer division gives 15, so
        // 45 s are shown. It never drops below 0.
        long cd = Math.max(0, cooldown - (System.currentTimeMillis() - cooldownAt) / 1000);
        g.drawCenteredString(font, UiKit.fit(font, "Казна: " + TMap.money(treasury)
                + " · скидка за звание: " + discount + "%"
                + " · " + (cd > 0 ? "следующий заказ через " + cd + " с" : "заказ доступен")
                + " · доставка через " + delay + " с", width - 16), width / 2, 28, Pal.hint());
        // Shows a warning only; the order buttons are still built.
        if (!enabled) {
            g.drawCenteredString(font, "Вызов снабжения отключён администратором",
                    width / 2, 42, 0xFFEF5350);
        }

        if (kits.isEmpty()) {
            g.drawCenteredString(font, "Наборов пока нет", width / 2, 70, Pal.hint());
        }
        // Uses the same slice as initCanvas, so each card sits under its buttons.
        for (String[] k : kits.subList(scroll, Math.min(kits.size(), scroll + rows()))) {
            g.fill(x, y, x + cardW, y + 34, 0x30FFB300);
            String price = "";
            // An unparsable price is shown as blank.
            try { price = TMap.money(Long.parseLong(k[4])); } catch (RuntimeException ignored) {}
            // The width of cardW-200 leaves room for the two buttons, which start 190 px from the
            // right edge.
            g.drawString(font, UiKit.fit(font, k[3] + " — " + price, cardW - 200), x + 4, y + 4, Pal.text(), false);
            g.drawString(font, UiKit.fit(font, k[5].isEmpty() ? k[6] : k[5] + ": " + k[6], cardW - 200),
                    x + 4, y + 18, Pal.hint(), false);
            y += 38;
        }
        g.drawCenteredString(font, UiKit.fit(font, "Доставка вне вражеской территории · колесо: наборы · Esc: назад",
                width - 16), width / 2, height - 14, Pal.hint());
        // The widgets are drawn last, on top of the cards.
        super.renderCanvas(g, mouseX, mouseY, partialTick);
    }
}
