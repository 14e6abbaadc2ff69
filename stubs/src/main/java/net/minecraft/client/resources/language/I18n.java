// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n (not served by any registry).
// Reads assets/<namespace>/lang/en_us.json from the classpath; a missing key reads as the key.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class I18n {
    /** Namespaces read when nothing was loaded before the first lookup. */
    private static final List<String> DEFAULT_NAMESPACES = List.of("serveauth_visual", "serveconomy_visual");
    private static volatile Map<String, String> table;

    /** Start: replace the table with the en_us files of these namespaces. */
    public static synchronized void load(Collection<String> namespaces) {
        Map<String, String> t = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = I18n.class.getClassLoader();
        for (String ns : namespaces) {
            try {
                Enumeration<URL> urls = cl.getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream();
                         Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) t.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read language file of " + ns, e);
            }
        }
        table = t;
    }

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            load(DEFAULT_NAMESPACES);
            t = table;
        }
        return t;
    }

    public static String get(String key, Object... args) {
        String pattern = raw(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    /** The unformatted value of the key, or the key itself when missing. */
    public static String raw(String key) {
        return table().getOrDefault(key, key);
    }

    public static boolean exists(String key) {
        return table().containsKey(key);
    }
}
