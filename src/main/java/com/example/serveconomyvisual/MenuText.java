/*
 * Normalizes menu item labels: plain strips formatting codes, leading decoration and surrounding
 * whitespace. title also removes arrows anywhere, collapses spaces and maps known labels to
 * shorter wording. navigation and navigationTitle recognise back, forward and close buttons, and
 * detail rewrites mouse hints.
 */
package com.example.serveconomyvisual;

import java.util.Map;

final class MenuText {
    private MenuText() {
    }

    private static final Map<String, String> TITLES = Map.ofEntries(
        Map.entry("Вклад: внести", "Внести на вклад"),
        Map.entry("Вклад: снять", "Снять со вклада"),
        Map.entry("Казна: внести деньги", "Пополнить казну"),
        Map.entry("Казна: снять деньги", "Получить из казны"),
        Map.entry("Внести все слитки на счёт", "Внести слитки на счёт"),
        Map.entry("Вперёд", "Вперёд")
    );

    static String plain(String text) {
        if (text == null) return "";
        // "§." drops each formatting code with its following character. Decoration is stripped
        // only at the start here, so inner arrows survive until title.
        return text.replaceAll("§.", "")
            .replaceAll("^[\\s▶►◀◄←→★☆]+", "")
            .strip();
    }

    static String title(String text) {
        String value = plain(text);
        value = value.replaceAll("[▶►◀◄←→]", "");
        value = value.replaceAll("\\s+", " ").strip();
        // Labels absent from TITLES pass through as normalised. Example: "§a▶ Вклад: внести"
        // becomes "Вклад: внести", then "Внести на вклад".
        return TITLES.getOrDefault(value, value);
    }

    static boolean navigation(String text) {
        String value = title(text);
        // Accepts an optional trailing parenthesis, so "Вперед (2/5)" counts as navigation.
        return value.matches("^(Назад|Вперёд|Вперед)(?:\\s*\\([^)]*\\))?$")
            || value.equals("Вернуться")
            || value.equals("Вернуться к списку")
            || value.equals("Закрыть");
    }

    static String navigationTitle(String text) {
        // Strips a trailing parenthesis and unifies the ё spelling, so "Вперед (2/5)" yields
        // "Вперёд".
        String value = title(text).replaceAll("\\s*\\([^)]*\\)\\s*$", "");
        return value.equals("Вперед") ? "Вперёд" : value;
    }

    static String detail(String text) {
        return plain(text)
            .replace("ЛКМ —", "Левая кнопка:")
            .replace("ПКМ —", "Правая кнопка:")
            .replace("Клик —", "Действие:");
    }
}
