/*
 * Rebuilds incoming chat so that crosshair codes become clickable import links, and parses the
 * command those links run. linkify flattens the component into styled text pieces and returns the
 * original when the text is too long or holds neither marker substring. In each piece without
 * click or insertion behavior, it offers every regex match to PririVex.offerImport. A positive
 * token turns the match into a link that runs IMPORT_COMMAND with that token, and
 * parseImportCommand later reads the token back from that command text. Any runtime failure leaves
 * the message untouched.
 */
package com.pririvex.client.share;

import com.pririvex.client.PririVex;
import com.pririvex.compat.ModLog;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.model.Defaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Turns crosshair codes in incoming chat messages into clickable import links.
 */
public final class CodeLinkifier {

    private static final ModLog LOG = ModLog.get("pririvex");
    /**
     * Counted across all pieces while visiting; once the running total passes this, the message is
     * returned unchanged.
     */
    public static final int MAX_MESSAGE_CHARS = 2_000;
    /**
     * Every regex find uses up one of these, including codes that offerImport refuses.
     */
    public static final int MAX_MATCHES = 8;
    public static final String IMPORT_COMMAND = "/ccximport";

    /**
     * Nine digits keep the token at or below 999,999,999, under Integer.MAX_VALUE, so the
     * accumulation in parseImportCommand cannot overflow.
     */
    private static final int MAX_TOKEN_DIGITS = 9;

    /**
     * Matches {@code CCX<n>} codes with a checksum tail and {@code 0;}-prefixed codes; rejects a code
     * embedded in a larger alphanumeric token and bounds field lengths and counts.
     */
    private static final Pattern CODE = Pattern.compile(
            "(?<![A-Za-z0-9;~])CCX[1-9](?:;[0-9A-Za-z.\\-]{1,12}+){0,160}+;~[0-9A-F]{4}"
                    + "(?![A-Za-z0-9])"
                    + "|(?<![A-Za-z0-9;~.\\-])0;[A-Za-z][0-9A-Za-z.\\-]{0,11}+"
                    + "(?:;[0-9A-Za-z.\\-]{1,12}+){1,159}+"
                    + "(?![A-Za-z0-9;~.\\-])");

    /**
     * Returning a present value makes visit stop early; linkifyUnchecked treats that as an
     * oversized message.
     */
    private static final Optional<Boolean> STOP = Optional.of(Boolean.TRUE);

    private CodeLinkifier() {
    }

    /** Rewrites one incoming chat component; returns it unchanged when nothing is linked or on failure. */
    public static Component linkify(Component incoming) {
        if (incoming == null) {
            return null;
        }
        try {
            return linkifyUnchecked(incoming);
        } catch (RuntimeException exception) {
            LOG.warn("Crosshair code linkifier skipped a chat message", exception);
            return incoming;
        }
    }

    /** Parses {@code /ccximport <token>}; returns the positive token, or -1 if the message is not one. */
    public static int parseImportCommand(String message) {
        if (message == null) {
            return -1;
        }
        // Exactly one space must follow the command, and the rest must be digits only.
        String prefix = IMPORT_COMMAND + " ";
        if (!message.startsWith(prefix)) {
            return -1;
        }
        // For "/ccximport 42" the prefix is 11 characters, leaving 2 digits.
        int digits = message.length() - prefix.length();
        if (digits < 1 || digits > MAX_TOKEN_DIGITS) {
            return -1;
        }
        int token = 0;
        for (int i = prefix.length(); i < message.length(); i++) {
            char character = message.charAt(i);
            if (character < '0' || character > '9') {
                return -1;
            }
            token = token * 10 + (character - '0');
        }
        // "/ccximport 007" yields 7, but "/ccximport 0" yields 0 and is rejected.
        return token > 0 ? token : -1;
    }

    private static Component linkifyUnchecked(Component incoming) {
        List<Leaf> leaves = new ArrayList<>();
        // A one-element array lets the anonymous consumer update the running total.
        int[] total = new int[1];
        Optional<Boolean> stopped = incoming.visit(new FormattedText.StyledContentConsumer<Boolean>() {
            @Override
            public Optional<Boolean> accept(Style style, String text) {
                // The length is added before the empty check, so every piece counts toward the
                // limit, while empty pieces are simply not kept.
                if ((total[0] += text.length()) > MAX_MESSAGE_CHARS) {
                    return STOP;
                }
                if (!text.isEmpty()) {
                    leaves.add(new Leaf(style, text));
                }
                return Optional.empty();
            }
        }, Style.EMPTY);
        // The cheap substring test skips the regex for most ordinary chat.
        if (stopped.isPresent() || !mayContainCode(leaves)) {
            return incoming;
        }

        MutableComponent out = TextCompat.empty();
        int matchesLeft = MAX_MATCHES;
        boolean changed = false;
        for (int i = 0; i < leaves.size(); i++) {
            Leaf leaf = leaves.get(i);
            // Once the match budget is spent, later pieces are copied as plain text in their own
            // style.
            if (matchesLeft <= 0 || !isRewritable(leaf.style)) {
                out.append(TextCompat.literal(leaf.text).setStyle(leaf.style));
                continue;
            }
            Matcher matcher = CODE.matcher(leaf.text);
            int consumed = 0;
            while (matchesLeft > 0 && matcher.find()) {
                matchesLeft--;
                String code = matcher.group();
                int token = PririVex.get().offerImport(code);
                // Consumed is not advanced for a refused code, so it is copied later as ordinary
                // text along with the surrounding gap.
                if (token <= 0) {
                    continue;
                }
                if (matcher.start() > consumed) {
                    out.append(TextCompat.literal(leaf.text.substring(consumed, matcher.start()))
                            .setStyle(leaf.style));
                }
                // Clicking runs the import command for the token; shift-click inserts the raw code.
                out.append(link(code, token, leaf.style));
                consumed = matcher.end();
                changed = true;
            }
            if (consumed < leaf.text.length()) {
                out.append(TextCompat.literal(leaf.text.substring(consumed)).setStyle(leaf.style));
            }
        }
        // Handing back the original instance when nothing was linked discards the flattened copy
        // and keeps the message's structure.
        return changed ? out : incoming;
    }

    /**
     * One visited text piece with the style visit reported for it.
     */
    private static final class Leaf {
        final Style style;
        final String text;

        Leaf(Style style, String text) {
            this.style = style;
            this.text = text;
        }
    }

    private static boolean mayContainCode(List<Leaf> leaves) {
        for (int i = 0; i < leaves.size(); i++) {
            Leaf leaf = leaves.get(i);
            if (leaf.text.contains(Defaults.CODE_MAGIC) || leaf.text.contains("0;")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaving these pieces alone keeps the existing click or insertion behavior from being
     * overwritten.
     */
    private static boolean isRewritable(Style style) {
        // Never replace text that already carries a click or insertion behavior.
        return style.getClickEvent() == null && style.getInsertion() == null;
    }

    private static MutableComponent link(String code, int token, Style base) {
        MutableComponent out = TextCompat.literal(code).setStyle(base);
        out = TextCompat.styled(out, 0xFFFF4655, true);
        out = TextCompat.withHoverText(out, hover(token));
        out = TextCompat.withRunCommandClick(out, IMPORT_COMMAND + " " + token);
        return TextCompat.withInsertion(out, code);
    }

    /**
     * The name line appears only while the pending import for the token exists and has a non-empty
     * name.
     */
    private static Component hover(int token) {
        MutableComponent out = TextCompat.empty();
        PririVex.PendingImport pending = PririVex.get().pendingImport(token);
        if (pending != null && !pending.name().isEmpty()) {
            out.append(TextCompat.translatable("pririvex.chat.hover_name",
                    TextCompat.literal(pending.name())));
            out.append(TextCompat.literal("\n"));
        }
        out.append(TextCompat.translatable("pririvex.chat.hover_import"));
        out.append(TextCompat.literal("\n"));
        out.append(TextCompat.translatable("pririvex.chat.hover_insert"));
        return out;
    }
}
