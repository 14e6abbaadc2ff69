/*
 * Maps a screen id to its colour set and subtitle: accent and accent2 are plain RGB, while the two
 * background values carry full alpha. Ids not listed fall to a default set with an empty subtitle.
 */
package com.example.serveconomyvisual;

/** Брендированная тема экрана по id. */
record Theme(String id, int accent, int accent2, int bgTop, int bgBottom, String subtitle) {
    /**
     * Builds a new record on every call and keeps id as passed, so freecity and territory share
     * colours and subtitle yet stay distinguishable by id. A null id throws NullPointerException
     * from the string switch.
     */
    static Theme of(String id) {
        return switch (id) {
            case "top" -> new Theme(id, 0xFFB300, 0xFFE082, 0xFF2A2210, 0xFF15110A, "Рейтинг игроков");
            case "bank" -> new Theme(id, 0x26C6DA, 0x80DEEA, 0xFF102629, 0xFF08141A, "Банк");
            case "income" -> new Theme(id, 0xFFD54F, 0xFFF59D, 0xFF1B2230, 0xFF0C111A, "Доходы казны");
            case "cooperative" -> new Theme(id, 0xFFB74D, 0xFFE0B2, 0xFF2A2210, 0xFF15110A, "Совместное дело");
            case "freecity", "territory" -> new Theme(id, 0x66BB6A, 0xC8E6C9, 0xFF152319, 0xFF0A130D, "Поселения и территория");
            case "country" -> new Theme(id, 0x66BB6A, 0xC8E6C9, 0xFF152319, 0xFF0A130D, "Выбор страны");
            case "passport" -> new Theme(id, 0x26C6DA, 0x80DEEA, 0xFF102629, 0xFF08141A, "Гражданство и разрешения");
            case "gov" -> new Theme(id, 0xEF5350, 0xFFCDD2, 0xFF2A1618, 0xFF160A0C, "Управление страной");
            case "pol" -> new Theme(id, 0x7986CB, 0xC5CAE9, 0xFF181C2E, 0xFF0C0E19, "Власть и гражданство");
            case "law" -> new Theme(id, 0x8D6E63, 0xD7CCC8, 0xFF261C18, 0xFF140E0C, "Законы страны");
            case "election" -> new Theme(id, 0xAB47BC, 0xE1BEE7, 0xFF221528, 0xFF120A17, "Выборы");
            case "contract" -> new Theme(id, 0x42A5F5, 0x90CAF9, 0xFF14202E, 0xFF0A1118, "Госзаказы");
            case "task" -> new Theme(id, 0x9CCC65, 0xDCEDC8, 0xFF1B2614, 0xFF0D140A, "Задания дня");
            case "auction" -> new Theme(id, 0xEC407A, 0xF8BBD0, 0xFF2A1420, 0xFF150A10, "Аукцион");
            case "kit" -> new Theme(id, 0xFF7043, 0xFFCCBC, 0xFF2A1B14, 0xFF150E0A, "Конструктор китов");
            case "rank" -> new Theme(id, 0xFFD54F, 0xFFF59D, 0xFF2A2514, 0xFF15120A, "Рейтинг");
            case "market" -> new Theme(id, 0xFFC107, 0xFF8F00, 0xFF1B2433, 0xFF0D131E, "Торговая площадка");
            case "buyer" -> new Theme(id, 0x4CAF50, 0xA5D6A7, 0xFF14261A, 0xFF0A140E, "Биржевой курс");
            case "stats" -> new Theme(id, 0x7E57C2, 0xD1C4E9, 0xFF1D1730, 0xFF0E0A18, "Статистика");
            case "job" -> new Theme(id, 0x26A69A, 0xB2DFDB, 0xFF12262A, 0xFF08141A, "Биржа услуг");
            default -> new Theme(id, 0x90A4AE, 0xCFD8DC, 0xFF1E2327, 0xFF0F1214, "");
        };
    }

    /** Невидимый маркер брендированного экрана. */
    static final String MARK = "\u200b";
}
