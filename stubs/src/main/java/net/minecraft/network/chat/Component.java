// Stand-in for Minecraft's net.minecraft.network.chat.Component (not served by any registry).
// Text made of a literal or a translation key (resolved through I18n when read) plus siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without siblings. */
    String contentString();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        return MutableComponent.copyOf(this);
    }

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }
}
