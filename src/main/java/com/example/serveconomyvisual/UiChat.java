/*
 * Turns plain-text server chat lines into client UI state: loan-type rows, loan rows, role rows
 * with their rights, and law notifications shown as toasts. handle strips colour codes, then tries
 * each pattern in a fixed order, picked by the line's first character or a short substring, and
 * writes results into UiStore or the shared roles list. Lines of one kind that arrive within 1500
 * ms of each other count as one listing, and a longer gap starts a new one. While a capture window
 * set by capture is open and the hub screen is showing, every line is reported as handled and any
 * line no pattern claimed becomes the status message.
 */
package com.example.serveconomyvisual;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

final class UiChat {

    /**
     * Right identifiers in the same lowercase underscore form that RIGHT_TOKEN pulls out of role
     * lines.
     */
    static final String[]      RIGHTS   = {"kick", "salary_hold", "tax", "treasury", "treaty",
                                             "emergency", "appoint", "laws", "projects",
                                             "citizenship", "banner", "audit"};
    /**
     * Rebuilt from role listing lines and patched in place by role edit lines; rolesAt records the
     * time of its last change.
     */
    static final List<RoleRow> roles    = new ArrayList<>();
    static long                rolesAt;

    /**
     * Epoch-millisecond deadline; capture overwrites it rather than extending it.
     */
    private static long     captureUntil;
    static Component        status;
    static long             statusAt;
    /**
     * Per-kind arrival times of the previous matching line, used to spot the first line of a new
     * listing.
     */
    private static long     lastTypeAt;
    private static long     lastLoanAt;
    private static long     lastRoleAt;

    /**
     * Removes each section-sign formatting code together with the one character after it.
     */
    private static final Pattern COLORS     = Pattern.compile("§.");
    /**
     * Groups: 1 id, 2 name inside guillemets, 3 and 4 minimum and maximum days, 5 maximum payment
     * count, 6 daily rate, 7 fee; the decimals may use a comma.
     */
    private static final Pattern TYPE       = Pattern.compile(
            "^(\\S+) «(.*?)»(?: \\(отключён\\))? ?: .*?(\\d+)–(\\d+) сут\\., до (\\d+) платеж\\S*, "
                    + "ставка ([0-9.,]+)%/сут, комиссия ([0-9.,]+)%");
    /**
     * Groups: 1 loan id, 2 optional state-loan marker, 3 type, 4 status word, 5 principal, 6 debt,
     * 7 amount due now, 8 to 11 next due day, month, hour and minute; the debt tail and the due
     * date are both optional.
     */
    private static final Pattern LOAN       = Pattern.compile(
            "^#(\\d+) (госзайм )?(\\S+) (заявка|действует|просрочен|погашен|взыскан|отменён) "
                    + "(.+?)(?: \\| долг (.+?) \\(тело .*?\\) \\| к оплате (.+?)"
                    + "(?: \\| след\\. (\\d\\d)\\.(\\d\\d) (\\d\\d):(\\d\\d))?)?$");
    private static final Pattern ROLE_LINE  = Pattern.compile("^(.+?): (.+?)/час; права: (.*)$");
    private static final Pattern ROLE_EDIT  = Pattern.compile(
            "^Должность «(.+?)»: [+\\-−]([a-z_]+) \\(.*?\\)\\. Права: (.*)$");
    private static final Pattern ROLE_PRESET = Pattern.compile(
            "^Должность «(.+?)»: права (.*)$");
    /**
     * Each right is written as its identifier followed by a space and an opening parenthesis.
     */
    private static final Pattern RIGHT_TOKEN = Pattern.compile("([a-z_]+) \\(");
    private static final Pattern LAW_NEW    = Pattern.compile(
            "^\\[Закон #(\\d+)\\] (.+?)\\. Голосование: /law \\((\\d+) ч\\)\\.?$");
    private static final Pattern LAW_DONE   = Pattern.compile(
            "^\\[Закон (принят|отклонён)\\] (.+?) \\(за (\\d+), против (\\d+)\\)$");

    private UiChat() { }

    /**
     * Drops all parsed roles, timestamps, the capture window and the status.
     */
    static void reset() {
        roles.clear();
        rolesAt = 0L;
        captureUntil = 0L;
        status = null;
        statusAt = 0L;
        lastTypeAt = lastLoanAt = lastRoleAt = 0L;
    }

    static void capture(long ms) {
        captureUntil = System.currentTimeMillis() + ms;
    }

    /**
     * Both the deadline and the open HubScreen are required, so closing the screen ends capture
     * early.
     */
    private static boolean capturing() {
        return System.currentTimeMillis() < captureUntil
                && Minecraft.getInstance().screen instanceof HubScreen;
    }

    static String strip(Component c) {
        return COLORS.matcher(c.getString()).replaceAll("").trim();
    }

    /**
     * Any runtime exception while parsing, such as an overflowing loan id, makes the line count as
     * unhandled, so it still reaches normal chat.
     */
    static boolean handle(Component raw) {
        try {
            return handle0(raw);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static boolean handle0(Component raw) {
        String s = strip(raw);
        if (s.isEmpty()) return false;
        long now = System.currentTimeMillis();
        boolean cap = capturing();
        boolean claimed = false;
        char c0 = s.charAt(0);

        // Law lines return straight away, so they skip the capture logic and are never stored as
        // status.
        if (c0 == '[') {
            Matcher nw = LAW_NEW.matcher(s);
            if (nw.matches()) {
                return lawToast("serveconomy_visual.ui2.law.new", "Новый закон на голосовании",
                        I18n.get("serveconomy_visual.ui2.law.new.text",
                                nw.group(1), nw.group(2), nw.group(3)), 0x42A5F5);
            }
            Matcher dn = LAW_DONE.matcher(s);
            if (dn.matches()) {
                boolean ok = dn.group(1).equals("принят");
                return lawToast(ok ? "serveconomy_visual.ui2.law.pass" : "serveconomy_visual.ui2.law.fail",
                        ok ? "Закон принят" : "Закон отклонён",
                        I18n.get("serveconomy_visual.ui2.law.done.text",
                                dn.group(2), dn.group(3), dn.group(4)),
                        ok ? 0x66BB6A : 0xEF5350);
            }
        }

        // A cheap substring test runs before the regex; find lets extra text follow the fee.
        boolean typeLine = s.contains(" сут., до ");
        Matcher m;
        if (typeLine && (m = TYPE.matcher(s)).find()) {
            UiStore.LoanType t = new UiStore.LoanType();
            t.id = m.group(1);
            t.name = m.group(2);
            t.minDays = toInt(m.group(3));
            t.maxDays = toInt(m.group(4));
            t.maxInst = toInt(m.group(5));
            t.ratePctDay = toDouble(m.group(6));
            t.feePct = toDouble(m.group(7));
            // The flag is true only when more than 1500 ms have passed since the previous type
            // line, for example on the first of lines arriving 200 ms apart.
            UiStore.putType(t, now - lastTypeAt > 1500);
            lastTypeAt = now;
            claimed = true;
        } else if (c0 == '#') {
            // lines starting with '#' are only ever treated as loan rows
            if ((m = LOAN.matcher(s)).matches()) {
                UiStore.Loan l = new UiStore.Loan();
                l.id = Long.parseLong(m.group(1));
                // true only when the state-loan marker group matched.
                l.state = m.group(2) != null;
                l.type = m.group(3);
                l.status = m.group(4);
                l.principal = m.group(5).trim();
                // Rows without the debt tail, such as plain applications, get empty strings
                // instead of null.
                l.debt = m.group(6) == null ? "" : m.group(6).trim();
                l.dueNow = m.group(7) == null ? "" : m.group(7).trim();
                if (m.group(8) != null) {
                    l.nextDue = dueMillis(toInt(m.group(8)), toInt(m.group(9)),
                            toInt(m.group(10)), toInt(m.group(11)));
                }
                UiStore.putLoan(l, now - lastLoanAt > 1500);
                lastLoanAt = now;
                claimed = true;
            }
        } else if (s.startsWith("Должность «")) {
            Matcher ed = ROLE_EDIT.matcher(s);
            if (ed.matches()) {
                applyRights(ed.group(1), ed.group(3));
            } else {
                Matcher pr = ROLE_PRESET.matcher(s);
                if (pr.matches()) applyRights(pr.group(1), pr.group(2));
            }
        } else if (s.contains("/час; права: ")) {
            Matcher rl = ROLE_LINE.matcher(s);
            if (rl.matches()) {
                // A gap of more than 1500 ms means a fresh role listing, so the old rows are
                // discarded before this one is added.
                if (now - lastRoleAt > 1500) roles.clear();
                lastRoleAt = now;
                RoleRow row = new RoleRow();
                row.name = rl.group(1).trim();
                fillRights(row, rl.group(3));
                roles.add(row);
                rolesAt = now;
                claimed = true;
            }
        }
        // While capturing, every line is swallowed, and only unclaimed ones replace the status.
        if (cap) {
            if (!claimed) {
                status = raw;
                statusAt = now;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false when law toasts are turned off so the chat line stays visible. A toast is
     * skipped when one with the same title was born within 3000 ms, yet the line still counts as
     * handled.
     */
    private static boolean lawToast(String key, String title, String text, int color) {
        try {
            if (!UiStore.d().lawToasts) return false;
            long now = Util.getMillis();
            boolean dup = false;
            for (ClientData.ToastInst old : ClientData.toasts) {
                if (old.title.equals(I18n.get(key)) && Math.abs(now - old.born) < 3000) {
                    dup = true;
                    break;
                }
            }
            if (!dup) ClientData.onToast(
                    new Net.Toast(I18n.get(key), text, color));
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * Matches the role name ignoring case and updates that row, or appends a new row when no name
     * matches.
     */
    private static void applyRights(String name, String rights) {
        for (RoleRow r : roles) {
            if (r.name.equalsIgnoreCase(name)) {
                fillRights(r, rights);
                rolesAt = System.currentTimeMillis();
                return;
            }
        }
        RoleRow row = new RoleRow();
        row.name = name;
        fillRights(row, rights);
        roles.add(row);
        rolesAt = System.currentTimeMillis();
    }

    /**
     * A ruler or citizen marker makes the row fixed and leaves its rights empty. Otherwise every
     * token is collected in order, so "tax (…), laws (…)" gives {tax, laws}.
     */
    private static void fillRights(RoleRow row, String rights) {
        row.rights.clear();
        row.ruler = rights.contains("(правитель)");
        row.fixed = row.ruler || rights.contains("(гражданин)");
        if (!row.fixed) {
            Matcher mt = RIGHT_TOKEN.matcher(rights);
            while (mt.find()) row.rights.add(mt.group(1));
        }
    }

    /**
     * The year is not sent, so the current year is assumed. A date more than 30 days in the past
     * moves to the next year: on 20 December, 05.01 becomes 5 January of next year. An impossible
     * date throws and gives 0.
     */
    static long dueMillis(int day, int mo, int hour, int min) {
        try {
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime due = LocalDateTime.of(now.getYear(), mo, day, hour, min);
            if (due.isBefore(now.minusDays(30))) due = due.plusYears(1);
            return due.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException ex) {
            return 0L;
        }
    }

    /**
     * Unparseable numbers become 0 rather than rejecting the line.
     */
    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); }
        catch (NumberFormatException ex) { return 0; }
    }

    private static double toDouble(String s) {
        // Accepts a decimal comma by turning it into a point.
        try { return Double.parseDouble(s.trim().replace(',', '.')); }
        catch (NumberFormatException ex) { return 0D; }
    }

    /**
     * fixed and ruler come from markers in the rights text; rights keeps the order in which tokens
     * appeared.
     */
    static final class RoleRow {
        String name = "";
        boolean fixed;
        boolean ruler;
        final Set<String> rights = new LinkedHashSet<>();
    }
}
