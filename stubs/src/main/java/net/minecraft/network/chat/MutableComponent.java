// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (not served by any registry).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String literal;      // null for a translatable component
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, null);
    }

    static MutableComponent ofTranslatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    static MutableComponent copyOf(Component c) {
        MutableComponent out;
        if (c instanceof MutableComponent m) out = new MutableComponent(m.literal, m.key, m.args);
        else out = ofLiteral(c.contentString());
        out.style = c.getStyle();
        out.siblings.addAll(c.getSiblings());
        return out;
    }

    @Override
    public String contentString() {
        if (literal != null) return literal;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = I18n.raw(key);
        try {
            // String.format also fills %d and other Java specifiers, while Minecraft's
            // translatable text accepts only %s, %1$s-style and %% and shows other patterns as
            // written.
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;   // a pattern the arguments do not fit shows as written
        }
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike Minecraft, whose toString shows the content, siblings and
        // style.
        return getString();
    }
}
