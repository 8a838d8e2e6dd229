// Stand-in for the game (Minecraft): a chat/GUI text component (own text, style, siblings).
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface Component extends FormattedText {

    Style getStyle();

    /** This component's own text, without its siblings (translations resolved). */
    String contentString();

    List<Component> getSiblings();

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> result = consumer.accept(style, contentString());
        for (Component sibling : getSiblings()) {
            if (result.isPresent()) {
                return result;
            }
            result = sibling.visit(consumer, style);
        }
        return result;
    }

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
