/*
 * Hosts the HubHome tile menu and the personal-finance page. In tile mode every frame, key, click
 * and wheel event goes to HubHome, with the header theme toggle checked first and the last server
 * reply (UiChat.status) drawn over the hint strip. openTab opens the roles screen for "politics",
 * switches to the finance page for "bank" (a balance chart from UiStore and a loan calculator on
 * LoanCalc), and for every other tab sends the tab's command while UiChat captures the reply. A
 * tab asked for by the constructor is opened on the first init, once the screen is showing.
 */
package com.example.serveconomyvisual;

import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Главное меню TRI-NATION: плитки HubHome, вкладки Nav и страница личных финансов. */
final class HubScreen extends Screen {

    /** Подписи полей калькулятора; порядок — как у аргументов LoanCalc.calc. */
    private static final String[] LABELS = {"Сумма", "Срок, дней", "Взносов", "Ставка, %/сут", "Комиссия, %"};

    private final HubHome home;
    /** Вкладка, которую откроет первый init, или -1. */
    private int pending = -1;
    /** Открыта ли страница личных финансов вместо плиток. */
    private boolean bank;
    private long bankAt;
    /** Тексты полей; переживают пересборку виджетов (resize, уход со страницы и возврат). */
    private final String[] vals = {"1000", "10", "1", "1", "0"};
    private final EditBox[] boxes = new EditBox[LABELS.length];
    private LoanCalc.Result result = LoanCalc.INVALID;
    /** Панель страницы финансов, пересчитывается в init. */
    private int x0, y0, w, h;

    /** Плитки с последней выбранной категории. */
    HubScreen() {
        super(Component.literal("TRI-NATION"));
        home = new HubHome(this);
    }

    /** Открывает вкладку {@code tabId} из Nav.TABS; неизвестный id или null — просто плитки. */
    HubScreen(String tabId) {
        this();
        pending = Nav.indexOf(tabId);
    }

    /** Плитки на категории {@code index} (0..4, вне диапазона — ближайшая). */
    static HubScreen category(int index) {
        HubScreen screen = new HubScreen();
        screen.home.category(index);
        return screen;
    }

    /** Законы страны: форма предложения и голосования приходит с сервера по вкладке "votes". */
    static HubScreen lawDraft() {
        return new HubScreen("votes");
    }

    /** Открывает вкладку Nav.TABS[{@code navIndex}]. */
    void openTab(int navIndex) {
        if (navIndex < 0 || navIndex >= Nav.TABS.length) return;
        Nav.Tab tab = Nav.TABS[navIndex];
        switch (tab.id()) {
            case "politics" -> Minecraft.getInstance().setScreen(new RolesScreen(this));
            case "bank" -> {
                // The first known loan type (parsed from chat) supplies the rate and fee.
                List<UiStore.LoanType> types = UiStore.loanTypes();
                if (!types.isEmpty()) {
                    vals[3] = num(types.get(0).ratePctDay);
                    vals[4] = num(types.get(0).feePct);
                }
                bank = true;
                bankAt = Util.getMillis();
                rebuildWidgets();
            }
            default -> {
                // The reply lines that follow become UiChat.status while this screen is open.
                UiChat.capture(2500);
                Nav.send(tab.command());
            }
        }
    }

    @Override
    protected void init() {
        if (pending >= 0) {
            int tab = pending;
            pending = -1;
            openTab(tab);
            // The bank page has rebuilt the widgets itself.
            if (bank) return;
        }
        if (!bank) {
            Tutorials.show(this, "hub");
            return;
        }
        w = Math.min(width - 16, 560);
        h = height - 16;
        x0 = (width - w) / 2;
        y0 = 8;
        for (int k = 0; k < LABELS.length; k++) {
            boxes[k] = addRenderableWidget(new EditBox(font, x0 + w - 88, y0 + 42 + k * 18, 80, 14,
                    Component.literal(LABELS[k])));
            boxes[k].setMaxLength(12);
            boxes[k].setValue(vals[k]);
            boxes[k].setResponder(s -> recalc());
        }
        recalc();
        addRenderableWidget(new FlatButton(x0 + 8, y0 + h - 22, 96, 16,
                Component.literal("Банк сервера"), 0x26C6DA, b -> Nav.send("bank")));
        addRenderableWidget(new FlatButton(x0 + 112, y0 + h - 22, 96, 16,
                Component.literal("← Меню"), 0x90A4AE, b -> { bank = false; rebuildWidgets(); }));
    }

    private void recalc() {
        for (int k = 0; k < LABELS.length; k++) vals[k] = boxes[k].getValue();
        // Unparsable text becomes NaN or 0 here, and LoanCalc.calc answers INVALID for it.
        result = LoanCalc.calc(LoanCalc.parse(vals[0]), LoanCalc.parseInt(vals[1], 0),
                LoanCalc.parseInt(vals[2], 0), LoanCalc.parse(vals[3]), LoanCalc.parse(vals[4]));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        home.background(g, width, height);
        // The finance panel belongs to the background so the boxes and buttons draw over it.
        if (bank) UiKit.panel(g, x0, y0, w, h, 0x26C6DA, UiKit.appear(bankAt, 150));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        if (bank) {
            renderBank(g);
        } else {
            home.render(g, font, width, height, mx, my);
            // The last reply to a tab command replaces the hint strip for 15 seconds.
            if (UiChat.status != null && System.currentTimeMillis() - UiChat.statusAt < 15_000L) {
                g.fill(0, height - 16, width, height, Pal.flatAlt());
                Skin.ds(g, font, UiKit.fit(font, UiChat.strip(UiChat.status), width - 24),
                        12, height - 11, Pal.accentText(0x26C6DA), false);
            }
        }
        UiKit.themeToggle(g, toggleX(), 8, UiKit.inside(mx, my, toggleX(), 8, UiKit.TOGGLE, UiKit.TOGGLE),
                Skin.acc(0x26C6DA));
    }

    private int toggleX() { return width - UiKit.TOGGLE - 10; }

    private void renderBank(GuiGraphics g) {
        UiKit.header(g, font, x0, y0, w, 18, 0x26C6DA, "Личные финансы");
        EconScreen.drawBalanceChart(g, font, x0 + 8, y0 + 26, 200, 1f, 0x26C6DA, 0x26C6DA, bankAt);
        String reminder = UiStore.reminderText();
        if (reminder != null) {
            g.drawString(font, UiKit.fit(font, reminder, 200), x0 + 8, y0 + 150, Pal.accentText(0xFFD54F), false);
        }
        int cx = x0 + 220, cw = w - 228;
        g.drawString(font, "Калькулятор кредита", cx, y0 + 28, Pal.title(), false);
        for (int k = 0; k < LABELS.length; k++) {
            g.drawString(font, LABELS[k], cx, y0 + 45 + k * 18, Pal.sub(), false);
        }
        int y = y0 + 42 + LABELS.length * 18 + 4;
        if (!result.valid()) {
            for (FormattedCharSequence line : font.split(Component.literal(
                    "Проверьте числа: сумма больше 0, срок и взносы от 1, ставка и комиссия не меньше 0."), cw)) {
                g.drawString(font, line, cx, y, 0xFFFF8A80, false);
                y += 10;
            }
            return;
        }
        String[] lines = {
                "На руки: " + money(result.received()) + " (комиссия " + money(result.fee()) + ")",
                "Проценты: " + money(result.interest()),
                "Вернуть всего: " + money(result.totalBack()),
                "Переплата: " + money(result.overpay())
                        + String.format(Locale.ROOT, " (%.2f%%)", result.overpayPct()),
                "График выплат:"};
        for (String line : lines) {
            g.drawString(font, UiKit.fit(font, line, cw), cx, y, Pal.text(), false);
            y += 11;
        }
        // Rows that do not fit above the panel's bottom edge are summed up in the last row.
        int rows = Math.max(1, (y0 + h - 6 - y) / 10);
        List<LoanCalc.Pay> pays = result.pays();
        for (int k = 0; k < pays.size() && k < rows; k++) {
            LoanCalc.Pay p = pays.get(k);
            String row = k == rows - 1 && pays.size() > rows ? "… ещё " + (pays.size() - k)
                    : "день " + p.day() + ": " + money(p.principal()) + " + % " + money(p.interest());
            g.drawString(font, UiKit.fit(font, row, cw), cx + 6, y, Pal.sub(), false);
            y += 10;
        }
    }

    /** Сумма калькулятора в валюте, которую показывает сервер. */
    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f %s", v, ClientData.sym);
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The tiles take arrows, Tab, Enter, Backspace and 1-5; Esc falls through and closes.
        if (!bank && home.key(key)) return true;
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && UiKit.inside(mx, my, toggleX(), 8, UiKit.TOGGLE, UiKit.TOGGLE)) {
            Sfx.click();
            UiKit.flipTheme();
            return true;
        }
        if (!bank && home.click(mx, my, button)) return true;
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        return bank ? super.mouseScrolled(mx, my, dx, dy) : home.scrolled(dy);
    }
}
