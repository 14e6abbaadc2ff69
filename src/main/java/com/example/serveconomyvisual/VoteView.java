/*
 * Scans the first 45 slots of an open chest menu and reads each item's lore into Opt records
 * holding vote counts, remaining time and whether the player's own vote is marked. Each call to
 * update clears and rebuilds opts, total and the header timer. The timers map is kept across
 * calls, so countdowns keep running between lore changes. An item with a time line but no vote
 * line sets the header timer instead of adding an option.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

final class VoteView {

    /**
     * Chooses the single-count VOTES pattern and sorting by votes; when false, YN fills votes and
     * no.
     */
    final boolean election;

    static final class Opt {
        int slot;
        String name = "";
        int votes;
        int no;
        boolean mine;
        boolean hasTimer;
        long remMs;
    }

    final List<Opt> opts = new ArrayList<>();

    boolean hasHeadTimer;
    long headRemMs;

    int total;

    private static final Pattern VOTES = Pattern.compile("Голосов:\\s*(\\d+)");
    private static final Pattern YN = Pattern.compile("За:\\s*(\\d+)\\s+Против:\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("(?:Закончатся через|Осталось):\\s*(\\d+)\\s*д\\s*(\\d+)\\s*ч\\s*(\\d+)\\s*мин");

    /**
     * Keyed by slot, each entry holds the last parsed minute count and the millis when that
     * reading first appeared.
     */
    private final Map<Integer, long[]> timers = new HashMap<>();

    VoteView(boolean election) {
        this.election = election;
    }

    // Remembers when a given minute reading was first seen for a slot, so the countdown can run between updates.
    private long[] timer(int slot, long minutes, long now) {
        long[] t = timers.get(slot);
        // A new minute reading resets the reference time, while a repeated reading keeps the
        // original timestamp.
        if (t == null || t[0] != minutes) {
            t = new long[]{minutes, now};
            timers.put(slot, t);
        }
        return t;
    }

    void update(ChestMenu m) {
        long now = System.currentTimeMillis();
        opts.clear();
        total = 0;
        hasHeadTimer = false;
        for (int s = 0; s < 45 && s < m.slots.size(); s++) {
            ItemStack st = m.slots.get(s).getItem();
            if (st.isEmpty()) continue;
            ItemLore lore = st.get(DataComponents.LORE);
            if (lore == null) continue;
            Opt o = new Opt();
            o.slot = s;
            o.name = UiChat.strip(st.getHoverName());
            boolean found = false;
            long min = -1;
            for (Component line : lore.lines()) {
                String plain = UiChat.strip(line);
                Matcher mm = election ? VOTES.matcher(plain) : YN.matcher(plain);
                if (mm.find()) {
                    found = true;
                    if (election) o.votes = Integer.parseInt(mm.group(1));
                    else {
                        o.votes = Integer.parseInt(mm.group(1));
                        o.no = Integer.parseInt(mm.group(2));
                    }
                }
                Matcher tm = TIME.matcher(plain);
                if (tm.find()) {
                    // Days and hours are folded into minutes, so 1 д 2 ч 5 мин gives 1440 + 120 +
                    // 5 = 1565.
                    min = Long.parseLong(tm.group(1)) * 24 * 60 + Long.parseLong(tm.group(2)) * 60 + Long.parseLong(tm.group(3));
                }
                if (plain.contains("Ваш голос") || plain.startsWith("Вы: ЗА") || plain.startsWith("Вы: ПРОТИВ")) {
                    o.mine = true;
                }
            }
            if (min >= 0) {
                long[] t = timer(s, min, now);
                // Adds half a minute to the shown minutes, then subtracts the time since that
                // reading first appeared. For example, 3 minutes seen 10 s ago gives 180000 +
                // 30000 − 10000 = 200000 ms, which is clamped at 0 below.
                long rem = t[0] * 60_000L + 30_000L - (now - t[1]);
                if (found) {
                    o.hasTimer = true;
                    o.remMs = Math.max(0L, rem);
                } else {
                    hasHeadTimer = true;
                    headRemMs = Math.max(0L, rem);
                }
            }
            // Items with no vote line are dropped here. The total adds votes and no, and no stays
            // 0 in election mode.
            if (!found) continue;
            opts.add(o);
            total += o.votes + o.no;
        }
        if (election) {
            // Sorts by votes, highest first, only in election mode, so yes/no options keep slot
            // order.
            opts.sort((a, b) -> Integer.compare(b.votes, a.votes));
        }
    }

    /**
     * Linear scan that returns null for a slot that had no vote line.
     */
    Opt bySlot(int slot) {
        for (Opt o : opts) if (o.slot == slot) return o;
        return null;
    }

    int maxVotes() {
        // Starts at 1, so the result is at least 1 even when there are no options or every count
        // is zero.
        int max = 1;
        for (Opt o : opts) max = Math.max(max, o.votes);
        return max;
    }
}
