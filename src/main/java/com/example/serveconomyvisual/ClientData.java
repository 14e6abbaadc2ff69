package com.example.serveconomyvisual;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;

/**
 * Клиентский кэш данных, пришедших с сервера: пакеты раскладываются по статическим полям.
 */
final class ClientData {

    private ClientData() {}

    static Net.Profile profile;
    static final List<Delta> deltas = new ArrayList<>();
    static float tps = 20f;
    static float mspt = 0f;
    static final float[] tpsHist = new float[60];
    static int tpsCount = 0;
    static IncomeView income;
    static Net.Charts charts;
    static List<EconomyRows.Rank> ranks = new ArrayList<>();
    static final List<ToastInst> toasts = new ArrayList<>();
    static List<MiniMap.Border> borders = new ArrayList<>();

    /** Отображаемый баланс; при первом профиле сразу равен фактическому. */
    static double shownBalance = 0;
    /** Отображаемое значение казны. */
    static double shownTreasury = 0;
    /** Отображаемые TPS и MSPT. */
    static float shownTps = 20f;
    static float shownMspt = 0f;
    static String sym = "$";
    static double rate = 1.0;
    static final long TOAST_MS = 5000L;

    static void onProfile(Net.Profile p) {
        sym = p.cur().symbol();
        rate = p.cur().rate();
        if (profile != null && p.balance() != profile.balance()) {
            deltas.add(new Delta(p.balance() - profile.balance()));
            if (deltas.size() > 4) deltas.remove(0);
        } else if (profile == null) {
            // Первый пакет за сессию: сразу показываем фактическое значение.
            shownBalance = p.balance();
        }
        profile = p;
        UiStore.onBalance(p.balance());
    }

    static void onTps(Net.Tps t) {
        tps = t.tps();
        mspt = t.mspt();
        tpsHist[tpsCount % tpsHist.length] = t.mspt();
        tpsCount++;
    }

    // Разбор пакета целиком в try: при ошибке прежний снимок остаётся.
    static void onIncome(Net.Income msg) {
        try {
            EconomyRows.IncomeHead h = msg.head();
            IncomeView v = new IncomeView();
            v.full = h.full(); v.canGov = h.canGov();
            v.treasury = h.treasury();
            v.periodIn = h.periodIn(); v.periodOut = h.periodOut();
            v.my = h.my(); v.myPermille = h.myPermille();
            v.activeSec = h.activeSec(); v.needSec = h.needSec();
            v.invLast = h.invLast(); v.invCap = h.invCap();
            v.qualified = h.qualified(); v.country = h.country();
            String[] need = {"tax", "trade", "invest", "fine", "other"};
            for (EconomyRows.IncomeShare s : msg.shares()) {
                for (int i = 0; i < need.length; i++) if (need[i].equals(s.group())) v.shares[i] = s.value();
            }
            if (msg.inSeries().size() == 60 && msg.outSeries().size() == 60) {
                for (int i = 0; i < 60; i++) {
                    v.inS[i] = msg.inSeries().get(i);
                    v.outS[i] = msg.outSeries().get(i);
                }
                v.hasSeries = true;
            }
            income = v;
        } catch (RuntimeException ignored) {
            // Битый пакет пропускаем.
        }
    }

    /** Имя страны по id; если не найдено — id заглавными. */
    static String countryName(String id) {
        for (EconomyRows.Rank r : ranks) if (r.id().equals(id)) return r.name();
        return id.toUpperCase(Locale.ROOT);
    }

    static void onCharts(Net.Charts c) { charts = c; }

    static void onRank(Net.Rank r) { ranks = new ArrayList<>(r.rows()); }

    static void onBorders(Net.Borders b) {
        List<MiniMap.Border> bs = new ArrayList<>();
        for (EconomyRows.Border row : b.rows()) bs.add(new MiniMap.Border(row.id(), row.name(), row.rgb(),
                row.dimension(), row.x(), row.z(), row.radius()));
        borders = bs;
    }

    static void onFx(Net.Fx f) {
        Sfx.kind(f.kind());
        Window w = Minecraft.getInstance().getWindow();
        if (f.kind().equals("coins") || f.kind().equals("sale")) Particles.coins(w.getGuiScaledWidth(), w.getGuiScaledHeight());
        else if (f.kind().equals("win")) Particles.confetti(w.getGuiScaledWidth());
    }

    // Тот же тост (заголовок и текст) в течение 10 секунд пропускается.
    private static String lastToastKey = "";
    private static long lastToastAt;

    static void onToast(Net.Toast t) {
        long now = Util.getMillis();
        String k = t.title() + "\u0000" + t.text();
        if (k.equals(lastToastKey) && now - lastToastAt < 10_000) return;
        lastToastKey = k;
        lastToastAt = now;
        // Сообщения об ограничении частоты не показываем.
        String text = t.text() == null ? "" : t.text();
        if (text.startsWith("Слишком часто")) return;
        // При открытой карте тост про карту не показываем.
        if ("Карта".equals(t.title())
                && Minecraft.getInstance().screen instanceof TMapScreen) return;
        Notifs.add(t.title(), t.text(), t.rgb());
        // Тост нового аукциона попадает только в журнал.
        if ("Новый аукцион".equals(t.title())) return;
        // Свежий тост с тем же текстом заменяет прежний; звук только у нового.
        boolean replaced = false;
        Iterator<ToastInst> it = toasts.iterator();
        while (it.hasNext()) {
            ToastInst e = it.next();
            if (e.title.equals(t.title()) && Objects.equals(e.text, t.text())
                    && now - e.born < 2000) { it.remove(); replaced = true; }
        }
        if (!replaced) Sfx.toast();
        toasts.add(new ToastInst(t.title(), t.text(), t.rgb()));
        if (toasts.size() > 6) toasts.remove(0);
    }

    /** Сброс кэша при выходе с сервера. */
    static void reset() {
        profile = null;
        shownBalance = 0;
        deltas.clear();
        tps = 20f; mspt = 0f; tpsCount = 0;
        Arrays.fill(tpsHist, 0f);
        income = null;
        charts = null;
        ranks = new ArrayList<>();
        toasts.clear();
        borders = new ArrayList<>();
        shownTreasury = 0;
        Particles.clear();
        MapState.reset();
        BannerStore.reset();
    }

    /** Один всплывший тост с меткой времени появления. */
    static final class ToastInst {
        final String title, text;
        final int rgb;
        final long born = Util.getMillis();
        ToastInst(String title, String text, int rgb) {
            this.title = title;
            this.text = text;
            this.rgb = rgb;
        }
    }

    /** Снимок доходов страны из последнего пакета. */
    static final class IncomeView {
        boolean full, canGov;
        String country = "";
        long treasury, periodIn, periodOut, my;
        long invLast, invCap;
        int myPermille, activeSec, needSec, qualified;
        final long[] shares = new long[5]; // tax, trade, invest, fine, other
        final long[] inS = new long[60], outS = new long[60]; // ряды по 60 точек
        boolean hasSeries;
        final long born = Util.getMillis();
    }

    /** Одно изменение баланса с временем появления. */
    static final class Delta {
        final long amount;
        final long born;
        Delta(long amount) { this.amount = amount; this.born = Util.getMillis(); }
    }
}
