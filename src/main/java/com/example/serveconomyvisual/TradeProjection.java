/*
 * Splits trade menu entries by kind into lists of slot indices for display, keeping the input
 * order within each list.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts trade menu slots into display groups by their kind.
 */
final class TradeProjection {
    record Entry(int slot, TradeKind kind, boolean matches) {}
    record Plan(List<Integer> goods, List<Integer> modes, List<Integer> actions,
                List<Integer> filters, List<Integer> navigation, List<Integer> info, int quote) {}

    static Plan project(List<Entry> entries) {
        List<Integer> goods = new ArrayList<>(), modes = new ArrayList<>(), actions = new ArrayList<>();
        List<Integer> filters = new ArrayList<>(), navigation = new ArrayList<>(), info = new ArrayList<>();
        // Stays -1 when no QUOTE entry appears, and with several QUOTE entries the last one wins.
        int quote = -1;
        for (Entry entry : entries) {
            switch (entry.kind()) {
                // A QUOTE slot is both remembered as the quote and listed among the goods.
                case MAIL, QUOTE -> { if (entry.kind() == TradeKind.QUOTE) quote = entry.slot(); goods.add(entry.slot()); }
                case MODE -> modes.add(entry.slot());
                case ACTION, NPC -> actions.add(entry.slot());
                case FILTER -> filters.add(entry.slot());
                case NAVIGATION -> navigation.add(entry.slot());
                case INFO -> info.add(entry.slot());
                // Any other kind is kept as goods only when its matches flag is set, and is
                // dropped otherwise.
                default -> { if (entry.matches()) goods.add(entry.slot()); }
            }
        }
        return new Plan(goods, modes, actions, filters, navigation, info, quote);
    }
}
