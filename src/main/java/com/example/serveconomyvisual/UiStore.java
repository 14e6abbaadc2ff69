/*
 * Keeps the finance UI's client-side state in one lazily loaded Data object, read from and written
 * back as pretty-printed JSON in the config directory. Favorites, balance history and the loan
 * caches all live inside that object; every mutator changes it through d() and then calls save().
 * Balances arrive through onBalance, and tick() periodically turns the latest one into history
 * samples and raises loan-due toasts. onLogout takes a final sample, clears the ruler and tax
 * values scanned from menus, and drops the cached Data so the next account reloads it from disk.
 */
package com.example.serveconomyvisual;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Client-side persistence for the finance UI: favorites, balance history per
 * nick@server, loan types and loans, stored in config/serveconomy_visual/ui2.json.
 * Also holds the ruler and tax rates scanned from server menus.
 */
final class UiStore {
    static final long SAMPLE_GAP_MS = 10 * 60_000L;       // time-sample spacing
    static final long FLAT_GAP_MS = 60 * 60_000L;         // idle-hour flat sample
    static final long KEEP_MS = 7L * 24 * 60 * 60_000L;   // keep a week of samples
    static final int MAX_FAV = 12;
    /**
     * Used by dueSoon: if loans were last refreshed more than 72 hours ago, no loan counts as due.
     */
    static final long LOAN_STALE_MS = 72L * 60 * 60_000L; // stale cache -> don't alert

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Loaded on the first d() call and reset to null by onLogout; while it is null, save() does
     * nothing.
     */
    private static Data data;

    /**
     * Set by onBalance and only meaningful while haveLatest is true, which onLogout clears.
     */
    private static long latestBal;
    private static boolean haveLatest;

    private UiStore() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("serveconomy_visual").resolve("ui2.json");
    }

    /**
     * Returns the cached Data, loading it on first use; a missing file, unparsable JSON or any
     * exception falls back to an empty Data. Collections that come back null from the JSON are
     * replaced, so callers never need to null-check them.
     */
    static Data d() {
        if (data != null) return data;
        Data loaded = new Data();
        try {
            Path path = file();
            if (Files.exists(path)) {
                Data parsed = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Data.class);
                if (parsed != null) loaded = parsed;
            }
        } catch (Exception ignored) {
        }
        if (loaded.fav == null) loaded.fav = new LinkedHashMap<>();
        if (loaded.hist == null) loaded.hist = new LinkedHashMap<>();
        if (loaded.types == null) loaded.types = new ArrayList<>();
        if (loaded.loans == null) loaded.loans = new ArrayList<>();
        if (loaded.reminded == null) loaded.reminded = new HashMap<>();
        data = loaded;
        return data;
    }

    /**
     * Writes a sibling temp file first and then moves it over ui2.json, so a failure while writing
     * leaves the existing file untouched. Errors are swallowed.
     */
    static void save() {
        if (data == null) return;
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            Path tmp = path.resolveSibling("ui2.json.tmp");
            Files.writeString(tmp, GSON.toJson(data), StandardCharsets.UTF_8);
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (RuntimeException | IOException ignored) {
        }
    }

    // ===== favorites =====

    /** Stable key for a label: color codes and leading arrows stripped, digits -> '#', lowercase. */
    static String norm(String s) {
        // Example: "§a▶ Pay 1,500 coins" loses the color code, then the arrow and space, then
        // "1,500" becomes "#", giving "pay # coins". Numbers collapse so that a label whose amount
        // changes keeps the same key. The result is capped at 60 characters.
        if (s == null) return "";
        String n = s.replaceAll("§.", "")
                .replaceFirst("^[▶►\\s]+", "")
                .replaceAll("[0-9]+([.,][0-9]+)?", "#")
                .trim().toLowerCase(Locale.ROOT);
        return n.length() > 60 ? n.substring(0, 60) : n;
    }

    /**
     * Same stripping as norm, but keeps digits and case for display, and caps at 40 characters.
     */
    static String cleanLabel(String s) {
        if (s == null) return "";
        String n = s.replaceAll("§.", "").replaceFirst("^[▶►\\s]+", "").trim();
        return n.length() > 40 ? n.substring(0, 40) : n;
    }

    /**
     * Unknown accounts get an immutable empty list, so callers must not add to the result;
     * toggleFav creates the real stored list.
     */
    static List<Fav> favs(String acct) {
        List<Fav> list = d().fav.get(acct);
        return list == null ? List.of() : list;
    }

    static boolean isFav(String acct, String key) {
        for (Fav fav : favs(acct)) {
            if (fav.key.equals(key)) return true;
        }
        return false;
    }

    /** Toggles a favorite; returns true if now a favorite, false if removed, null if full. */
    static Boolean toggleFav(String acct, String key, String label) {
        // An empty key returns false without saving. Removal is checked before the cap, so a full
        // list can still drop an entry; only an add beyond MAX_FAV returns null.
        if (key.isEmpty()) return false;
        List<Fav> list = d().fav.computeIfAbsent(acct, a -> new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).key.equals(key)) {
                list.remove(i);
                save();
                return false;
            }
        }
        if (list.size() >= MAX_FAV) return null;
        Fav fav = new Fav();
        fav.key = key;
        fav.label = label;
        list.add(fav);
        save();
        return true;
    }

    static void removeFav(String acct, String key) {
        List<Fav> list = d().fav.get(acct);
        // removeIf reports whether anything matched, so save runs only when an entry was actually
        // removed.
        if (list != null && list.removeIf(f -> f.key.equals(key))) {
            save();
        }
    }

    // ===== balance history =====

    static String account() {
        // History key in the form name@address, with "?" when there is no user and "local" when no
        // current server is set.
        Minecraft mc = Minecraft.getInstance();
        String nick = mc.getUser() != null ? mc.getUser().getName() : "?";
        ServerData server = mc.getCurrentServer();
        return nick + "@" + (server != null ? server.ip : "local");
    }

    /**
     * Only records the value; history is written later by sample(), so frequent balance updates
     * don't each touch disk.
     */
    static void onBalance(long bal) {
        latestBal = bal;
        haveLatest = true;
    }

    static List<long[]> hist() {
        // Creates and stores an empty list for a new account, so the result can be appended to
        // directly.
        return d().hist.computeIfAbsent(account(), key -> new ArrayList<>());
    }

    /**
     * Unforced samples need at least SAMPLE_GAP_MS since the last point and, if the balance is
     * unchanged, at least FLAT_GAP_MS. A forced sample is skipped only when the balance is
     * unchanged or the last point is under 30 s old. Example: same balance, last point 12 min old,
     * so it is skipped; at 61 min a flat point is added.
     */
    private static void sample(boolean force) {
        if (!haveLatest) return;
        long now = System.currentTimeMillis();
        List<long[]> hist = hist();
        long[] last = hist.isEmpty() ? null : hist.get(hist.size() - 1);
        if (last != null) {
            long dt = now - last[0];
            // A negative gap means the clock moved backwards; clearing keeps the list in time
            // order, which resample depends on.
            if (dt < 0) {
                hist.clear();
                last = null;
            } else if (force) {
                if (latestBal == last[1] || dt < 30_000L) return;
            } else {
                if (dt < SAMPLE_GAP_MS) return;
                if (latestBal == last[1] && dt < FLAT_GAP_MS) return;
            }
        }
        hist.add(new long[]{now, latestBal});
        long cutoff = now - KEEP_MS;
        while (hist.size() > 1 && hist.get(0)[0] < cutoff) hist.remove(0);
        save();
    }

    /**
     * Expects one call per client tick; at 20 ticks per second, 200 and 600 ticks are about 10 and
     * 30 seconds.
     */
    static void tick() {
        ticks++;
        if (ticks % 200 == 0) sample(false); // poll every ~10 s
        if (ticks % 600 == 0) checkReminders(); // ~30 s
    }

    private static int ticks;

    /**
     * Order matters: the forced sample needs haveLatest and the loaded data, so it runs before
     * both are cleared.
     */
    static void onLogout() {
        sample(true);
        haveLatest = false;
        ruler = "";
        rulerFor = "";
        rulerAt = 0L;
        tax = null;
        taxFor = "";
        taxAt = 0L;
        UiChat.reset();
        data = null;
    }

    /** History points covering the last week, plus a live tail sample. */
    static List<long[]> series() {
        // Points are filtered by age again because pruning happens only when sample runs. The
        // returned list shares its long[] entries with the stored history.
        List<long[]> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        long cutoff = now - KEEP_MS;
        for (long[] sample : hist()) {
            if (sample[0] >= cutoff) out.add(sample);
        }
        // The live point is added only if it is more than a second newer than the last stored one,
        // so the chart ends at the current balance.
        if (haveLatest && (out.isEmpty() || now - out.get(out.size() - 1)[0] > 1000L)) {
            out.add(new long[]{now, latestBal});
        }
        return out;
    }

    /** Resamples the series into n evenly spaced instants between t0 and t1, interpolating linearly. */
    static double[] resample(List<long[]> series, long t0, long t1, int n) {
        // Walks the series once with index i, since the instants only increase, taking the last
        // point at or before each instant. Values before the first point or after the last are
        // held flat. Example: points (0,100) and (10,200), t0=0, t1=10, n=3 give instants 0, 5 and
        // 10, yielding 100, 150 and 200. When n is below 1 there is one value at t1; an empty
        // series yields zeros.
        double[] out = new double[Math.max(1, n)];
        if (series.isEmpty()) return out;
        int i = 0;
        for (int k = 0; k < out.length; k++) {
            long t = out.length == 1 ? t1 : t0 + (t1 - t0) * k / (out.length - 1);
            while (i + 1 < series.size() && series.get(i + 1)[0] <= t) i++;
            long[] point = series.get(i);
            if (t <= point[0] || i + 1 >= series.size()) {
                out[k] = point[1];
            } else {
                long[] next = series.get(i + 1);
                // Equal timestamps would divide by zero, so frac is forced to 0.
                double frac = next[0] == point[0] ? 0 : (double) (t - point[0]) / (next[0] - point[0]);
                out[k] = point[1] + (next[1] - point[1]) * frac;
            }
        }
        return out;
    }

    /** Change journal: returns {time, delta, balanceAfter} for the latest changes, newest first. */
    static List<long[]> journal(int max) {
        // Each point is compared with the one before it, newest first, skipping unchanged pairs.
        // Each delta spans the gap between samples, not a single transaction. Example: balances
        // 100, 100, 250 give one entry {time, 150, 250}.
        List<long[]> series = series();
        List<long[]> out = new ArrayList<>();
        for (int i = series.size() - 1; i >= 1 && out.size() < max; i--) {
            long delta = series.get(i)[1] - series.get(i - 1)[1];
            if (delta != 0) out.add(new long[]{series.get(i)[0], delta, series.get(i)[1]});
        }
        return out;
    }

    // ===== catalogs =====

    static List<LoanType> loanTypes() {
        // Returns the live list; edits to it are persisted on the next save.
        return d().types;
    }

    static long typesAt() {
        return d().typesAt;
    }

    static List<Loan> loans() {
        return d().loans;
    }

    static long loansAt() {
        return d().loansAt;
    }

    static void putType(LoanType type, boolean reset) {
        // With reset the list is replaced first, so a refresh can pass true for its first entry
        // and false for the rest. Ids stay unique: a newer entry replaces the old one and moves to
        // the end.
        Data data = d();
        if (reset) data.types = new ArrayList<>();
        data.types.removeIf(t -> t.id.equals(type.id));
        data.types.add(type);
        data.typesAt = System.currentTimeMillis();
        save();
    }

    static void putLoan(Loan loan, boolean reset) {
        // Same replace-by-id scheme, but a loan in any of the three listed statuses is only
        // removed, never re-added. loansAt marks freshness for dueSoon.
        Data data = d();
        if (reset) data.loans = new ArrayList<>();
        // id is a primitive long, so == compares values.
        data.loans.removeIf(l -> l.id == loan.id);
        if (!"погашен".equals(loan.status) && !"взыскан".equals(loan.status) && !"отменён".equals(loan.status)) {
            data.loans.add(loan);
        }
        data.loansAt = System.currentTimeMillis();
        save();
    }

    /** Active loans due within 24h — fresh cache only, stale drops it quietly. */
    static List<Loan> dueSoon() {
        // The window is (now, now + 24 h]: a loan due 23 h ahead is included, while one due 25 h
        // ahead or already overdue is not.
        List<Loan> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (now - loansAt() > LOAN_STALE_MS) return out;
        for (Loan loan : loans()) {
            if (loan.nextDue > now && loan.nextDue - now <= 24L * 60 * 60_000L) out.add(loan);
        }
        return out;
    }

    static String reminderText() {
        List<Loan> due = dueSoon();
        if (due.isEmpty()) return null;
        Loan loan = due.get(0);
        // Only the first due loan in list order is shown; minutes are clamped to at least 1, so a
        // loan seconds away reads as 0 h 1 min.
        long minutes = Math.max(1, (loan.nextDue - System.currentTimeMillis()) / 60_000L);
        return I18n.get("serveconomy_visual.ui2.rem.line", loan.id, minutes / 60, minutes % 60);
    }

    private static void checkReminders() {
        // A toast fires once per loan id and due time, and reminded records when. Entries older
        // than three days are dropped; since the window is 24 h, the due time of a dropped key has
        // already passed.
        long now = System.currentTimeMillis();
        List<Loan> due = dueSoon();
        Data data = d();
        boolean dirty = false;
        for (Loan loan : due) {
            String key = loan.id + "|" + loan.nextDue; // re-remind when the due moves
            if (!data.reminded.containsKey(key)) {
                data.reminded.put(key, now);
                dirty = true;
                long minutes = Math.max(1, (loan.nextDue - now) / 60_000L);
                ClientData.onToast(new Net.Toast(
                        I18n.get("serveconomy_visual.ui2.rem.title"),
                        I18n.get("serveconomy_visual.ui2.rem.text", loan.id, minutes / 60, minutes % 60,
                                loan.dueNow.isEmpty() ? "—" : loan.dueNow),
                        0xFFD54F));
            }
        }
        if (data.reminded.values().removeIf(t -> now - t > 3L * 24 * 60 * 60_000L)) dirty = true;
        if (dirty) save();
    }

    // ===== menu scanning =====

    private static final Pattern TAX_LINE = Pattern.compile("Зарплата\\s+(\\d+)%,\\s*маркет\\s+(\\d+)%,\\s*импорт\\s+(\\d+)%");
    /**
     * A rate can come from an item title, one per name, or from a lore line that holds all three;
     * matching is literal, so different menu wording stops the scan.
     */
    private static final Pattern TAX_NAME = Pattern.compile("^(Налог с зарплат|Налог с маркета|Пошлина на импорт):\\s*(\\d+)%");

    /**
     * Together with rulerAt, these record which country and time the ruler was read for; onLogout
     * clears them. taxFor and taxAt do the same for tax.
     */
    static String ruler = "", rulerFor = "";
    static long rulerAt;
    static int[] tax;     // null | {wage, market, import} in percent
    static String taxFor = "";
    static long taxAt;

    /**
     * Needs the player's country from ClientData.profile and does nothing without it. For "pol",
     * the first gold block in the first 45 slots supplies the ruler from its hover name. For
     * "gov", the first 54 slots are scanned, and later matches overwrite earlier ones.
     */
    static void scan(String kind, ChestMenu menu) {
        Net.Profile profile = ClientData.profile;
        String country = profile == null ? "" : profile.country();
        if (country.isEmpty()) return;

        if (kind.equals("pol")) {
            for (int i = 0; i < 45 && i < menu.slots.size(); i++) {
                ItemStack stack = menu.slots.get(i).getItem();
                if (stack.isEmpty() || !BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("gold_block")) continue;
                ruler = stack.getHoverName().getString().trim();
                rulerFor = country;
                rulerAt = System.currentTimeMillis();
                return;
            }
            return;
        }

        if (kind.equals("gov")) {
            // -1 marks a rate not yet seen.
            int[] rates = {-1, -1, -1};
            for (int i = 0; i < 54 && i < menu.slots.size(); i++) {
                ItemStack stack = menu.slots.get(i).getItem();
                if (stack.isEmpty()) continue;
                // a rate may be stated in the item title or, for all three at once, in a lore line
                String title = stack.getHoverName().getString().replaceAll("§.", "").trim();
                Matcher named = TAX_NAME.matcher(title);
                if (named.find()) {
                    int value = Integer.parseInt(named.group(2));
                    String which = named.group(1);
                    // The three names are told apart by prefix, and the third maps to index 2.
                    rates[which.startsWith("Налог с з") ? 0 : which.startsWith("Налог с м") ? 1 : 2] = value;
                }
                ItemLore lore = stack.get(DataComponents.LORE);
                if (lore == null) continue;
                for (Component line : lore.lines()) {
                    Matcher m = TAX_LINE.matcher(line.getString().replaceAll("§.", ""));
                    if (!m.find()) continue;
                    rates[0] = Integer.parseInt(m.group(1));
                    rates[1] = Integer.parseInt(m.group(2));
                    rates[2] = Integer.parseInt(m.group(3));
                }
            }
            // Tax is stored only when all three rates were found, so a partial menu keeps the
            // previous values.
            if (rates[0] >= 0 && rates[1] >= 0 && rates[2] >= 0) {
                tax = rates;
                taxFor = country;
                taxAt = System.currentTimeMillis();
            }
        }
    }

    // ===== store classes =====

    static final class Data {
        Map<String, List<Fav>> fav = new LinkedHashMap<>();
        Map<String, List<long[]>> hist = new LinkedHashMap<>(); // [epochMs, balance]
        List<LoanType> types = new ArrayList<>();
        /**
         * Epoch-ms time of the last putType call; loansAt does the same for putLoan.
         */
        long typesAt;
        List<Loan> loans = new ArrayList<>();
        long loansAt;
        /**
         * Keys are "loanId|nextDue"; values are the epoch-ms times the toast fired.
         */
        Map<String, Long> reminded = new HashMap<>();
        boolean lawToasts = true;
    }

    static final class Fav {
        String key = "", label = "";
    }

    /**
     * nextDue is in epoch ms and is compared against System.currentTimeMillis(); dueNow is shown
     * in the toast as stored.
     */
    static final class Loan {
        long id;
        String type = "", status = "", principal = "", debt = "", dueNow = "";
        boolean state;
        long nextDue;
    }

    static final class LoanType {
        String id = "", name = "";
        int minDays, maxDays, maxInst;
        double ratePctDay, feePct;
    }

}
