// Stand-in for the game (Minecraft): an immutable text style (colour, bold, underline, events).
package net.minecraft.network.chat;

public final class Style {

    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;

    private Style(Integer color, Boolean bold, Boolean underlined, ClickEvent clickEvent,
            HoverEvent hoverEvent, String insertion) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    /**
     * Colour is a bare Integer here, not the game's TextColor.
     */
    public Integer getColor() { return color; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
    public String getInsertion() { return insertion; }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, underlined, clickEvent, hoverEvent, insertion);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, underlined, clickEvent, hoverEvent, insertion);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, value, clickEvent, hoverEvent, insertion);
    }

    public Style withClickEvent(ClickEvent value) {
        return new Style(color, bold, underlined, value, hoverEvent, insertion);
    }

    public Style withHoverEvent(HoverEvent value) {
        return new Style(color, bold, underlined, clickEvent, value, insertion);
    }

    public Style withInsertion(String value) {
        return new Style(color, bold, underlined, clickEvent, hoverEvent, value);
    }

    /** This style over {@code parent}: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) {
            return parent;
        }
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion);
    }
}
