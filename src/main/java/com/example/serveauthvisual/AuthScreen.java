/*
 * Shows a centred password panel in one of three modes chosen by the mode string: "account"
 * (change password, forget this device, log out everywhere), "register", and any other value,
 * which acts as login. init lays widgets out top-down from the panel's top and records each
 * field's label position. submit validates input locally, then hands off to AuthState, and
 * onResult takes the server's answer and releases the busy lock. The whole screen is drawn scaled
 * by fit() about the screen centre, so every mouse event is mapped back through ux/uy before
 * widgets see it. Status, login name, timer and auto-login state come from AuthState's static
 * fields.
 */
package com.example.serveauthvisual;

import com.example.serveconomyvisual.FlatButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

final class AuthScreen extends Screen {
    /**
     * Panel width in unscaled GUI pixels; fields and buttons are inset 20 on each side, so they
     * are W - 40 wide.
     */
    private static final int W = 260;
    private final String mode;
    private EditBox pw, pw2, pwNew;
    private Button showBtn, remBtn;
    private boolean show = false;
    private boolean remember = AuthClientConfig.rememberDefault();
    private String status = "";
    private boolean statusOk = false;
    /**
     * Timestamp, in Util.getMillis units, until which submit and logoutAll ignore input; it is set
     * 3000 or 4000 ms ahead and reset to 0 on an immediate error or in onResult.
     */
    private long busyUntil = 0;
    private int top, panelH;
    /**
     * Each entry is {Integer y, String text}, drawn by renderBackground 11 pixels above its field;
     * init clears it so a rebuild does not duplicate labels.
     */
    private final List<Object[]> labels = new ArrayList<>();

    AuthScreen(String mode) {
        super(Component.literal("Server Auth"));
        this.mode = mode;
        // Login and register screens start with AuthState.message; the account screen starts empty
        // so renderBackground shows the device auto-login line instead.
        if (!mode.equals("account")) status = AuthState.message;
    }

    /**
     * Only the account screen can be dismissed with Escape; login and register stay open.
     */
    public boolean shouldCloseOnEsc() { return mode.equals("account"); }
    public boolean isPauseScreen() { return false; }

    void rebuild() { rebuildWidgets(); }
    boolean modeIs(String m) { return mode.equals(m); }
    private boolean account() { return mode.equals("account"); }
    private boolean registering() { return mode.equals("register"); }

    /**
     * Every new field starts masked, one bullet per character, regardless of the show flag;
     * applyShow corrects this at the end of init.
     */
    private EditBox field(int y, String label) {
        EditBox b = new EditBox(font, width / 2 - W / 2 + 20, y, W - 40, 20, Component.literal(label));
        b.setMaxLength(64);
        b.setFormatter((s, o) -> FormattedCharSequence.forward("•".repeat(s.length()), Style.EMPTY));
        labels.add(new Object[] {y - 11, label});
        addRenderableWidget(b);
        return b;
    }

    @Override
    protected void init() {
        labels.clear();
        int bw = W - 40;
        int x = width / 2 - bw / 2;

        // Panel heights fit each mode's widget stack; top centres the panel, e.g. height 480 in
        // login mode gives top = 240 - 102 = 138.
        panelH = account() ? 310 : registering() ? 242 : 204;
        top = height / 2 - panelH / 2;

        // Cleared first so that, when init returns early during auto-login, submit, logoutAll and
        // applyShow see null instead of widgets from the previous layout.
        pwNew = pw2 = pw = null;
        remBtn = showBtn = null;

        // Во время молчаливого авто-входа не показываем поля и кнопки
        if (!account() && AuthState.autoTrying) return;

        // First field at top + 98, then 38 per field; register gives fields at 98 and 136, toggles
        // at 174, submit at 198, leaving room for the timer at panelH - 14 = 228.
        int y = top + 98;
        pw = field(y, account() ? "Текущий пароль" : "Пароль");
        y += 38;
        if (account()) { pwNew = field(y, "Новый пароль"); y += 38; }
        if (account() || registering()) {
            pw2 = field(y, account() ? "Повтор нового пароля" : "Повтор пароля");
            y += 38;
        }

        showBtn = addRenderableWidget(FlatButton.btn(showText(), b -> {
            show = !show; b.setMessage(showText()); applyShow();
        }).bounds(x, y, bw / 2 - 2, 18).build());
        remBtn = addRenderableWidget(FlatButton.btn(remText(), b -> {
            remember = !remember; b.setMessage(remText());
        }).bounds(x + bw / 2 + 2, y, bw / 2 - 2, 18).build());
        y += 24;

        addRenderableWidget(FlatButton.btn(Component.literal(
                account() ? "Сменить пароль" : registering() ? "Зарегистрироваться" : "Войти"),
                b -> submit()).bounds(x, y, bw, 20).build());
        y += 26;

        if (account()) {
            // Sends a "forget" action carrying the token stored for AuthState.key(); it bypasses
            // the busy lock.
            addRenderableWidget(FlatButton.btn(Component.literal("Забыть это устройство"),
                    b -> AuthState.send("forget", "", "", TokenStore.get(AuthState.key()), "", false))
                    .bounds(x, y, bw / 2 - 2, 18).build());
            addRenderableWidget(FlatButton.btn(Component.literal("Выйти везде"),
                    b -> logoutAll()).bounds(x + bw / 2 + 2, y, bw / 2 - 2, 18).build());
            y += 24;
            addRenderableWidget(FlatButton.btn(Component.literal("Закрыть"),
                    b -> onClose()).bounds(x, y, bw, 18).build());
        }
        // applyShow must run after the fields exist, otherwise a rebuild while show is true would
        // leave masked fields under a "hide password" button.
        setInitialFocus(pw);
        applyShow();
    }

    private Component showText() {
        return Component.literal(show ? "Скрыть пароль" : "Показать пароль");
    }

    private Component remText() {
        return Component.literal((remember ? "[x] " : "[ ] ") + "Запомнить меня");
    }

    /**
     * Swaps each existing field's formatter; the masked form keeps the text length, so the caret
     * and selection still line up.
     */
    private void applyShow() {
        for (EditBox b : new EditBox[] {pw, pw2, pwNew}) {
            if (b == null) continue;
            if (show) b.setFormatter((s, o) -> FormattedCharSequence.forward(s, Style.EMPTY));
            else b.setFormatter((s, o) -> FormattedCharSequence.forward("•".repeat(s.length()), Style.EMPTY));
        }
    }

    private boolean busy() { return Util.getMillis() < busyUntil; }
    private void err(String s) { status = s; statusOk = false; }

    /**
     * Each branch validates locally, sets the busy window before calling AuthState, and treats a
     * non-null return as an immediate error that also unlocks; a null return waits for onResult or
     * the window to expire.
     */
    private void submit() {
        if (pw == null || busy()) return;
        String p = pw.getValue();
        if (account()) {
            String np = pwNew.getValue();
            if (p.isEmpty()) { err("Введите текущий пароль."); return; }
            // PasswordPolicy.check returns null when the password is acceptable, otherwise the
            // message to show.
            String bad = PasswordPolicy.check(np, AuthState.name, AuthState.minLen);
            if (bad != null) { err(bad); return; }
            if (!np.equals(pw2.getValue())) { err("Пароли не совпадают."); return; }
            busyUntil = Util.getMillis() + 4000;
            String e = AuthState.doChange(p, np, remember);
            if (e != null) { busyUntil = 0; err(e); }
            return;
        }
        if (registering()) {
            String bad = PasswordPolicy.check(p, AuthState.name, AuthState.minLen);
            if (bad != null) { err(bad); return; }
            if (!p.equals(pw2.getValue())) { err("Пароли не совпадают."); return; }
            busyUntil = Util.getMillis() + 4000;
            String e = AuthState.doRegister(p, remember);
            if (e != null) { busyUntil = 0; err(e); }
            return;
        }
        // Login only rejects empty input; the password policy is applied only to new passwords.
        if (p.isEmpty()) { err("Введите пароль."); return; }
        busyUntil = Util.getMillis() + 3000;
        String e = AuthState.doLogin(p, remember);
        if (e != null) { busyUntil = 0; err(e); }
    }

    private void logoutAll() {
        if (pw == null || busy()) return;
        // Logging out everywhere needs the current password, read from the same first field.
        if (pw.getValue().isEmpty()) { err("Для этого введите текущий пароль."); return; }
        busyUntil = Util.getMillis() + 3000;
        String e = AuthState.doLogoutAll(pw.getValue());
        if (e != null) { busyUntil = 0; err(e); }
    }

    /**
     * Any server answer ends the busy window and replaces the status text and colour flag.
     */
    void onResult(AuthNet.Result r) {
        busyUntil = 0;
        status = r.message();
        statusOk = r.ok();

        // A failed "token" result falls back to the enter-password prompt when the server sends no
        // message.
        if (!r.ok() && r.action().equals("token")) {
            status = r.message().isEmpty() ? "Введите пароль." : r.message();
        }
        // Rebuilding re-runs init, which shows the fields only when auto-login is not in progress.
        if (r.action().equals("token") || (r.ok() && account())) {
            rebuildWidgets();
        }
        // After a successful account action the password fields are emptied.
        if (r.ok() && account() && pw != null) {
            pw.setValue("");
            if (pwNew != null) pwNew.setValue("");
            if (pw2 != null) pw2.setValue("");
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Both keys submit even while a field has focus, and the event is consumed.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { submit(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Never enlarges; the smaller ratio of usable space (4 pixels margin per side) to panel size
     * plus its 2-pixel border, floored at 0.05. Example: height 200 in login mode gives 192 / 206
     * ≈ 0.93.
     */
    private float fit() {
        return Math.max(0.05f, Math.min(1f, Math.min((width - 8f) / (W + 2), (height - 8f) / (panelH + 2))));
    }

    /**
     * Inverts the render transform about the centre; e.g. width 400, scale 0.5, screen x 150 maps
     * to (150 - 200) / 0.5 + 200 = 100.
     */
    private double ux(double x) { float s = fit(); return (x - width / 2.0) / s + width / 2.0; }
    private double uy(double y) { float s = fit(); return (y - height / 2.0) / s + height / 2.0; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Drawn before scaling so the gradient fills the entire screen.
        g.fillGradient(0, 0, width, height, Look.bgTop(), Look.bgBottom());
        float s = fit();
        g.pose().pushPose();
        g.pose().translate(width / 2f, height / 2f, 0);
        g.pose().scale(s, s, 1f);
        g.pose().translate(-width / 2f, -height / 2f, 0);
        // Widgets receive mouse coordinates in the same unscaled space they were laid out in, so
        // hover highlights match.
        super.render(g, (int) ux(mx), (int) uy(my), pt);
        g.pose().popPose();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hx, double hy) {
        return super.mouseScrolled(ux(mx), uy(my), hx, hy);
    }

    @Override
    public void mouseMoved(double x, double y) { super.mouseMoved(ux(x), uy(y)); }

    @Override
    public boolean mouseClicked(double x, double y, int b) { return super.mouseClicked(ux(x), uy(y), b); }

    @Override
    public boolean mouseReleased(double x, double y, int b) { return super.mouseReleased(ux(x), uy(y), b); }

    @Override
    public boolean mouseDragged(double x, double y, int b, double dx, double dy) {
        // Drag deltas are screen distances, so they are divided by the scale too.
        return super.mouseDragged(ux(x), uy(y), b, dx / fit(), dy / fit());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        int x = width / 2 - W / 2;
        // Filled 1 pixel larger on each side than the card, forming its border.
        g.fill(x - 1, top - 1, x + W + 1, top + panelH + 1, Look.lerp(Look.ACCENT, 0xFF000000, 0.35f));
        g.fill(x, top, x + W, top + panelH, Look.card());

        // бегущая полоска по верхней кромке
        int sw = 70;
        int span = W + sw;
        // A 70-pixel highlight moves one pixel every 7 ms over W + 70 positions, entering from the
        // left edge; e.g. a phase of 10 gives sweepX -60, clipped to card pixels 0 to 10.
        int sweepX = (int) ((Util.getMillis() / 7) % span) - sw;
        g.fill(x, top, x + W, top + 3, Look.ACCENT);
        int hx1 = Math.max(0, sweepX), hx2 = Math.min(W, sweepX + sw);
        if (hx2 > hx1) g.fill(x + hx1, top, x + hx2, top + 3, Look.ACCENT2);

        String title = account() ? "Аккаунт" : registering() ? "Регистрация" : "Вход";
        g.pose().pushPose();
        g.pose().translate(width / 2f, top + 16, 0);
        g.pose().scale(1.6f, 1.6f, 1f);
        g.drawCenteredString(font, title, 0, 0, Look.text());
        g.pose().popPose();

        g.drawCenteredString(font, "Логин: " + AuthState.name, width / 2, top + 42, Look.sub());

        String st = status;
        if (AuthState.autoTrying && !account()) {
            // Cycles 0 to 3 dots every 350 ms; statusOk is forced true while auto-login runs.
            int dots = (int) ((Util.getMillis() / 350) % 4);
            st = "Автоматический вход" + ".".repeat(dots);
            statusOk = true;
        } else if (account() && st.isEmpty()) {
            st = TokenStore.get(AuthState.key()).isEmpty()
                    ? "Автовход на этом устройстве: выключен"
                    : "Автовход на этом устройстве: включён";
        }
        if (!st.isEmpty()) {
            // Информационные сообщения рисуются нейтральным цветом
            boolean neutral = st.startsWith("С возвращением")
                    || st.startsWith("Первый вход")
                    || st.startsWith("Проверяем")
                    || st.startsWith("Введите пароль");
            // The account screen's default device line has an empty status, so it also gets the
            // neutral colour.
            int c = neutral || (account() && !statusOk && status.isEmpty())
                    ? Look.sub() : statusOk ? Look.ok() : Look.bad();
            // Wrapped to W - 30 and drawn 10 pixels per line from top + 62.
            List<FormattedCharSequence> lines =
                    font.split(Component.literal(st), W - 30);
            int ly = top + 62;
            for (FormattedCharSequence ln : lines) {
                g.drawCenteredString(font, ln, width / 2, ly, c);
                ly += 10;
            }
        }
        for (Object[] l : labels)
            g.drawString(font, (String) l[1], width / 2 - W / 2 + 20, (int) l[0], Look.sub(), false);

        if (!account()) {
            // Whole seconds left until AuthState.deadline, clamped at 0; below 20 the countdown
            // uses the error colour.
            long secs = Math.max(0, (AuthState.deadline - Util.getMillis()) / 1000);
            g.drawCenteredString(font, "Осталось времени на вход: " + secs + " с",
                    width / 2, top + panelH - 14, secs < 20 ? Look.bad() : Look.sub());
        }
    }
}
