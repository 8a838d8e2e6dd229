package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Argb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Shared helpers for the profile screens.
 *
 * <p><b>Geometry.</b>  Controls are laid out into {@code screen.width - 16} pixels, centred
 * horizontally and capped at four hundred and eighty pixels.  Button rows use
 * {@link #cellWidth} to split a width into equal cells with a fixed gap between them.
 *
 * <p><b>Text.</b>  {@link #wrap} has no height limit; {@link #drawWrapped} therefore caps the
 * line count and marks the cut with an ellipsis rather than silently dropping the rest.
 */
final class ProfileScreens {

    static final int MARGIN = 8;
    static final int BUTTON_H = 20;
    static final int GAP = 4;
    static final int MAX_CONTENT_W = 480;

    private ProfileScreens() {
    }

    static PririVex cc() {
        return PririVex.get();
    }

    static ProfileStore store() {
        return PririVex.get().store();
    }

    /** The usable page width for a screen of {@code screenWidth} pixels. */
    static int contentWidth(int screenWidth) {
        // Clamped to at most 480 and at least 160 pixels. A 320-wide screen gives 304 and a
        // 1000-wide screen gives 480. A 100-wide screen still gives 160, so contentLeft comes out
        // at (100 - 160) / 2 = -30.
        return Math.max(160, Math.min(MAX_CONTENT_W, screenWidth - 2 * MARGIN));
    }

    static int contentLeft(int screenWidth) {
        return (screenWidth - contentWidth(screenWidth)) / 2;
    }

    /**
     * The width each of {@code n} buttons laid out in {@code total} pixels gets, with a
     * {@link #GAP} between neighbours.  The cell is at least ten pixels wide.
     */
    static int cellWidth(int total, int n) {
        // Integer division drops leftover pixels: 300 pixels in 4 cells gives (300 - 12) / 4 = 72
        // each. A non-positive count returns the whole width.
        return n <= 0 ? total : Math.max(10, (total - GAP * (n - 1)) / n);
    }

    /**
     * Word-wraps {@code text} to {@code maxWidth} using the canvas's text width.  Words wider
     * than the limit are forced apart.  A null or empty text yields an empty list.
     */
    static List<String> wrap(CrosshairCanvas c, String text, int maxWidth) {
        return wrap(c::textWidth, text, maxWidth);
    }

    static List<String> wrap(java.util.function.ToIntFunction<String> measure, String text,
                             int maxWidth) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return out;
        }
        // The -1 limit keeps trailing empty pieces, so a blank line or a trailing newline still
        // produces an empty line. Doubled spaces survive as empty words.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (measure.applyAsInt(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                // The word does not fit after the current text, so the current line is flushed
                // before the word is placed or split.
                if (line.length() > 0) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                String rest = word;
                // The length check keeps a single character that is wider than the limit whole, so
                // the loop always ends.
                while (measure.applyAsInt(rest) > maxWidth && rest.length() > 1) {
                    int cut = rest.length() - 1;
                    // The cut never goes below one character, so each piece is non-empty and the
                    // word always shrinks.
                    while (cut > 1 && measure.applyAsInt(rest.substring(0, cut)) > maxWidth) {
                        cut--;
                    }
                    // Do not split a surrogate pair.
                    if (Character.isHighSurrogate(rest.charAt(cut - 1)) && cut > 1) {
                        cut--;
                    }
                    out.add(rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
                // The last piece of a split word fits and becomes the start of the next line,
                // which later words can join.
                line.append(rest);
            }
            // Every paragraph adds at least one line, even an empty one.
            out.add(line.toString());
        }
        return out;
    }

    /**
     * Draws {@code text} wrapped to {@code maxWidth} starting at ({@code x}, {@code y}) and
     * returns the {@code y} after the last line drawn.  At most {@code maxLines} lines are drawn;
     * when more remain the final drawn line is marked with an ellipsis.
     */
    static int drawWrapped(CrosshairCanvas c, String text, int x, int y, int maxWidth,
                           int argb, int maxLines) {
        List<String> lines = wrap(c, text, maxWidth);
        int step = c.lineHeight() + 1;
        // A zero or negative maxLines draws nothing and returns y unchanged.
        int limit = Math.max(0, maxLines);
        for (int i = 0; i < lines.size() && i < limit; i++) {
            String line = lines.get(i);
            // With five wrapped lines and maxLines 3, lines 0 and 1 are drawn as they are and line
            // 2 carries the ellipsis. fit keeps it inside maxWidth.
            if (i == limit - 1 && lines.size() > limit) {
                line = CcTheme.fit(c, line + " ...", maxWidth);
            }
            c.text(line, x, y, argb, false);
            y += step;
        }
        return y;
    }

    /** Draws {@code text} centred within a box. */
    static void centered(CrosshairCanvas c, Component text, int x, int y, int w, int argb) {
        CcTheme.textCentered(c, text == null ? "" : text.getString(), x, y, w, argb);
    }

    // --- text -------------------------------------------------------------------------------

    /** Translatable text with the given arguments. */
    static Component tr(String key, Object... args) {
        return TextCompat.translatable(key, args);
    }

    static Component slotLabel(int index) {
        return tr("pririvex.profile.slot", Integer.toString(index + 1));
    }

    /** The warning domain word plus the offending key, for a one-line GUI notice. */
    static Component warningLine(CodecResult.Warning w) {
        String subject = w.detail().isEmpty() ? w.subject() : w.subject() + " = " + w.detail();
        // Locale.ROOT keeps the translation key independent of the user's locale when lower-casing
        // the enum name.
        return tr("pririvex.warning." + w.kind().name().toLowerCase(Locale.ROOT), subject);
    }

    /** Copies {@code text} to the system clipboard; a null text is ignored. */
    static void copy(String text) {
        if (text != null) {
            ScreenCompat.setClipboard(text);
        }
    }

    static String clipboard() {
        String s = ScreenCompat.getClipboard();
        return s == null ? "" : s;
    }

    static int textWidth(String s) {
        Font font = ScreenCompat.font();
        return font == null || s == null ? 0 : font.width(s);
    }

    static int linePitch() {
        Font font = ScreenCompat.font();
        // Falls back to 9 without a font. The extra pixel matches the step drawWrapped uses
        // between lines.
        return (font == null ? 9 : font.lineHeight) + 1;
    }

    // --- profile reordering -----------------------------------------------------------------

    /**
     * The destination of an entry that sat at {@code i} when the entry that was at {@code source}
     * was dragged to {@code target}.
     */
    static int reorderedIndex(int i, int source, int target) {
        // With source 1 and target 4, the entries at 2, 3 and 4 shift down to 1, 2 and 3, and
        // entry 1 lands on 4. Indices outside the moved range keep their place.
        if (i == source) {
            return target;
        }
        if (source < target && i > source && i <= target) {
            return i - 1;
        }
        if (source > target && i >= target && i < source) {
            return i + 1;
        }
        return i;
    }

    /**
     * Re-points everything that names a slot by index at the slot's {@linkplain #reorderedIndex
     * new} position after a drag from {@code source} to {@code target}: the context bindings and
     * every profile's rules, so a reorder does not change which profile applies.
     */
    static void afterReorder(int source, int target) {
        PririVex cc = cc();

        // Iterates a copy so that calls to setBinding inside the loop do not change the map being
        // walked.
        Map<String, Integer> before = new LinkedHashMap<>(cc.bindings());
        for (Map.Entry<String, Integer> e : before.entrySet()) {
            int old = e.getValue();
            // Negative values mean unbound and are left as they are.
            if (old >= 0) {
                int moved = reorderedIndex(old, source, target);
                if (moved != old) {
                    cc.setBinding(e.getKey(), moved);
                }
            }
        }

        ProfileStore store = cc.store();
        // Walks the ten slots 0 to 9; an empty slot has no rules to re-point.
        for (int s = 0; s < ProfileStore.MAX_PROFILES; s++) {
            ProfileSlot slot = store.slotAt(s);
            if (slot == null || slot.profile().rules().isEmpty()) {
                continue;
            }
            List<ContextRule> rules = slot.profile().rules();
            List<ContextRule> fixed = new ArrayList<>(rules.size());
            boolean changed = false;
            for (ContextRule rule : rules) {
                if (rule.targetsProfile()) {
                    int moved = reorderedIndex(rule.profileSlot(), source, target);
                    if (moved != rule.profileSlot()) {
                        rule = rule.withProfileSlot(moved);
                        changed = true;
                    }
                }
                fixed.add(rule);
            }
            // Only profiles with a re-pointed rule are written back.
            if (changed) {
                store.update(s, slot.profile().toBuilder().rules(fixed).build());
            }
        }
        cc.markDirty();
    }

    /** Unbinds every context that pointed at {@code slot} when that slot is now empty. */
    static void afterDelete(int slot, boolean emptied) {
        // The slot still holds a profile, so its bindings stay.
        if (!emptied) {
            cc().markDirty();
            return;
        }
        PririVex cc = cc();
        Map<String, Integer> before = new LinkedHashMap<>(cc.bindings());
        for (Map.Entry<String, Integer> e : before.entrySet()) {
            if (e.getValue() == slot) {
                cc.setBinding(e.getKey(), -1);
            }
        }
        cc.markDirty();
    }

    /** The human names of every context currently bound to {@code slot}, for a confirmation. */
    static String boundContexts(int slot) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : cc().bindings().entrySet()) {
            // Only known binding keys are listed, so no translation key is built for an
            // unrecognised key. No match gives an empty string.
            if (e.getValue() == slot && ConfigSchema.isKnownBinding(e.getKey())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(tr("pririvex.context." + e.getKey()).getString());
            }
        }
        return sb.toString();
    }

    /** {@code name} if set, otherwise the profile's own name, otherwise the unnamed label. */
    static String nameOr(String name, CrosshairProfile profile) {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        if (profile != null && !profile.name().isEmpty()) {
            return profile.name();
        }
        return tr("pririvex.profile.unnamed").getString();
    }

    // --- the status message -----------------------------------------------------------------

    /**
     * The status line under a screen's heading.  It shows for {@link #SHOW_MS}, fading out over
     * the last {@link #FADE_MS}.
     */
    static final class Status {
        private static final long SHOW_MS = 3500;
        private static final long FADE_MS = 600;

        private Component text = TextCompat.empty();
        private int argb = CcTheme.TEXT;
        /**
         * Long.MIN_VALUE means nothing has been shown yet. draw checks it before subtracting, so
         * the age never overflows.
         */
        private long shownAt = Long.MIN_VALUE;

        void info(Component message) {
            set(message, CcTheme.TEXT);
        }

        void ok(Component message) {
            set(message, 0xFF55D66B);
        }

        void error(Component message) {
            set(message, CcTheme.TEXT_ERROR);
        }

        private void set(Component message, int colour) {
            this.text = message == null ? TextCompat.empty() : message;
            this.argb = colour;
            this.shownAt = System.currentTimeMillis();
        }

        void draw(CrosshairCanvas c, int x, int y, int w) {
            if (shownAt == Long.MIN_VALUE) {
                return;
            }
            long age = System.currentTimeMillis() - shownAt;
            if (age > SHOW_MS) {
                return;
            }
            // Full opacity for the first 2900 ms, then linear. At an age of 3200 ms the opacity is
            // (3500 - 3200) / 600 = 0.5.
            float opacity = age < SHOW_MS - FADE_MS ? 1F
                    : (SHOW_MS - age) / (float) FADE_MS;
            // The last 60 ms, below 10% opacity, are not drawn.
            if (opacity < 0.1F) {
                return;
            }
            CcTheme.textCentered(c, text.getString(), x, y, w, Argb.mulAlpha(argb, opacity));
        }
    }

}
