// Stand-in for the game (Minecraft): text that can be walked piece by piece with its style.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {

    /** Hands each styled piece to the consumer until it returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
