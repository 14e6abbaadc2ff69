/*
 * Rates a candidate password locally and returns the first failing rule's message, or null. The
 * rules are checked in order: length, the common-password list, whether the password contains the
 * nickname, then the number of distinct characters.
 */
package com.example.serveauthvisual;

import java.util.Locale;
import java.util.Set;

/**
 * Минимальная проверка качества пароля перед отправкой: обратная связь в реальном
 * времени, без сетевого запроса. Проверка грубая — отсекает только самые очевидные пароли.
 */
public final class PasswordPolicy {
    private PasswordPolicy() {}

    public static final int MIN = 8;

    /** Самые ходовые слабые пароли. */
    private static final Set<String> TOP = Set.of(
            "password", "password1", "password12", "password123", "passw0rd", "p@ssw0rd",
            "pass1234", "12345678", "123456789", "1234567890", "12341234", "987654321",
            "123123123", "147258369", "159753123", "11111111", "00000000", "88888888",
            "qwertyui", "qwerty12", "qwerty123", "qwertyuiop", "asdfghjk", "asdfghjkl",
            "zxcvbnm1", "qweasdzxc", "qazwsxedc", "1q2w3e4r", "1q2w3e4r5t", "1qaz2wsx",
            "zaq12wsx", "abc12345", "abcd1234", "admin123", "admin1234", "letmein1",
            "welcome1", "iloveyou", "iloveyou1", "minecraft", "minecraft1", "minecraft123",
            "master123", "dragon12", "starwars", "football", "baseball", "superman",
            "trustno1", "sunshine", "princess", "monkey123", "hello123", "freedom1",
            "whatever", "computer", "internet", "server123", "serveauth", "shadow12",
            "charlie1", "michael1");

    /** null = приемлем, иначе текст причины для показа игроку. */
    public static String check(String password, String nick, int minLen) {
        // The floor is never below MIN. For example, a server minLen of 6 still requires 8
        // characters, while 12 requires 12.
        int min = Math.max(MIN, minLen);
        if (password == null || password.length() < min) return "Пароль: минимум " + min + " символов.";
        String lower = password.toLowerCase(Locale.ROOT);
        // The set holds lowercase entries and the password is lowercased first, so "PassWord1" is
        // rejected too.
        if (TOP.contains(lower)) return "Слишком распространённый пароль — придумайте другой.";
        // The nickname rule applies only to nicks of three or more characters, so a two-letter
        // nick never blocks a password.
        if (nick != null && !nick.isEmpty()
                && lower.contains(nick.toLowerCase(Locale.ROOT)) && nick.length() >= 3)
            return "Пароль не должен содержать ваш ник.";
        // Distinct characters are counted after lowercasing. "aAaAbBbB" has two and fails, while
        // "aaaaaabc" has three and passes.
        if (lower.chars().distinct().count() < 3) return "Пароль слишком простой (мало разных символов).";
        return null;
    }
}
