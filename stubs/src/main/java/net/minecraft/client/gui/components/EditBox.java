// Stand-in for the game (Minecraft): a one-line text box. Typing, Backspace, Delete, the arrows,
// Home/End and Ctrl+A/C/V edit it; every change fires the responder, setValue included.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean selectedAll;
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;
    private boolean editable = true;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public String getValue() { return value; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            changed(value.substring(0, length));
        }
    }

    public void setValue(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    private void changed(String text) {
        value = text;
        cursor = Math.min(cursor, value.length());
        if (responder != null) {
            responder.accept(value);
        }
    }

    private void insert(String text) {
        String base = selectedAll ? "" : value;
        int at = selectedAll ? 0 : cursor;
        selectedAll = false;
        String joined = base.substring(0, at) + text + base.substring(at);
        if (joined.length() > maxLength) {
            joined = joined.substring(0, maxLength);
        }
        cursor = Math.min(at + text.length(), joined.length());
        changed(joined);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Any click puts the cursor at the end here, whereas the game puts it at the clicked
        // character.
        cursor = value.length();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !editable || !visible || Character.isISOControl(event.codepoint())) {
            return false;
        }
        insert(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !visible) {
            return false;
        }
        // With Control held, only A, C and V are handled here, so the game's Ctrl+X cut,
        // Ctrl+arrow word moves and Ctrl+Backspace word delete fall through to false.
        if (event.hasControlDown()) {
            switch (event.key()) {
                case KeyEvent.KEY_A -> selectedAll = true;
                // The whole value is copied even when nothing is selected, whereas the game copies
                // only the highlighted text.
                case KeyEvent.KEY_C -> Minecraft.getInstance().keyboardHandler.setClipboard(value);
                case KeyEvent.KEY_V -> {
                    if (editable) {
                        insert(Minecraft.getInstance().keyboardHandler.getClipboard());
                    }
                }
                default -> {
                    return false;
                }
            }
            return true;
        }
        switch (event.key()) {
            case KeyEvent.BACKSPACE -> {
                if (editable && selectedAll) {
                    insert("");
                } else if (editable && cursor > 0) {
                    cursor--;
                    changed(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case KeyEvent.DELETE -> {
                if (editable && selectedAll) {
                    insert("");
                } else if (editable && cursor < value.length()) {
                    changed(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            // Shift is ignored here, whereas in the game Shift with the arrows, Home or End
            // extends the selection.
            case KeyEvent.LEFT -> cursor = Math.max(0, cursor - 1);
            case KeyEvent.RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KeyEvent.HOME -> cursor = 0;
            case KeyEvent.END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        if (event.key() != KeyEvent.BACKSPACE && event.key() != KeyEvent.DELETE) {
            selectedAll = false;
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        if (bordered) {
            g.fill(x - 1, y - 1, x + getWidth() + 1, y + getHeight() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + getWidth(), y + getHeight(), 0xFF000000);
        }
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (getHeight() - 8) / 2 : y;
        g.enableScissor(x, y, x + getWidth(), y + getHeight());
        g.drawString(font, value, tx, ty, editable ? textColor : 0xFF707070, true);
        if (isFocused()) {
            int cx = tx + font.width(value.substring(0, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
        g.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
