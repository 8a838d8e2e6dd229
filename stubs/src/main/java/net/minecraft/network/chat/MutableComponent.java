// Stand-in for the game (Minecraft): the editable text component.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style == null ? Style.EMPTY : style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String contentString() {
        if (key == null) {
            return text;
        }
        // Translations take %s and %n$s placeholders and %% for a percent sign, as the game's
        // language files do.
        Matcher m = ARG.matcher(Language.getInstance().getOrDefault(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            if (m.group(2).equals("%")) {
                m.appendReplacement(out, "%");
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An argument index out of range gives empty text here; the game shows the whole
            // translation unformatted instead.
            Object arg = index >= 0 && index < args.length ? args[index] : "";
            // Component arguments lose their style here; the game keeps it.
            m.appendReplacement(out, Matcher.quoteReplacement(
                    arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        return out.toString();
    }
}
