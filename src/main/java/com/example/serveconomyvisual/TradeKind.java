/*
 * Maps a kind string to a trade kind, and control and searchable group the kinds for callers.
 */
package com.example.serveconomyvisual;

enum TradeKind {
    LEGACY,
    LOT,
    NPC_OFFER,
    MAIL,
    QUOTE,
    INFO,
    NAVIGATION,
    FILTER,
    NPC,
    MODE,
    ACTION;

    /**
     * Any unlisted string maps to LEGACY; null throws NullPointerException.
     */
    static TradeKind parse(String value) {
        return switch (value) {
            case "lot" -> LOT;
            case "npc-offer" -> NPC_OFFER;
            case "mail" -> MAIL;
            case "quote" -> QUOTE;
            case "info" -> INFO;
            case "navigation" -> NAVIGATION;
            case "filter" -> FILTER;
            case "npc" -> NPC;
            case "mode" -> MODE;
            case "action" -> ACTION;
            default -> LEGACY;
        };
    }

    /**
     * LEGACY, MAIL, QUOTE and INFO are neither control nor searchable.
     */
    boolean control() {
        return this == NAVIGATION || this == FILTER || this == NPC || this == MODE || this == ACTION;
    }

    boolean searchable() {
        return this == LOT || this == NPC_OFFER;
    }
}
