package com.pririvex.core.codec;

import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;

import java.util.List;

/**
 * Serializer for the {@code CCX1} wire format.
 *
 * <h2>Grammar</h2>
 * <pre>
 * code      := magic body ";~" crc
 * magic     := "CCX1"
 * body      := token*
 * token     := ";" marker | ";" key ";" value  -- every token starts with a semicolon
 * marker    := section-marker                  -- never contains a semicolon
 * value     := escaped-value-text              -- never contains a semicolon
 * crc       := 4 uppercase hex digits
 * </pre>
 * The alphabet is closed (see {@code KeyTable.isCodeChar}).
 *
 * <h2>Encoding rules</h2>
 * <ul>
 *   <li>Every section is emitted in canonical order; within a section only the
 *       keys that differ from the default values are written. A section with
 *       no differing keys is skipped. The scoped and drawn crosshair sections
 *       are only written when they do not copy the base.</li>
 *   <li>In a crosshair section, {@code u} is only written with a custom color
 *       and {@code j} only when the outline color index is 8.</li>
 *   <li>For a hidden line group only {@code b} is written; {@code v}, {@code s},
 *       {@code e} and {@code u} are only written when their feature is on.</li>
 *   <li>At most 64 rules are written; text keys are written in chunks.</li>
 *   <li>A {@code ;NM} name is the last section emitted.</li>
 * </ul>
 */
public final class CodeWriter {

    /** Passed to {@code KeyTable.chunk} when splitting inline text and names. */
    public static final int MAX_TEXT_CHUNKS = 24;

    private CodeWriter() {
    }

    /**
     * Encodes a profile into a self-contained, checksummed {@code CCX1} code.
     *
     * @param profile the profile to encode; {@code null} is treated as the default
     * @return the checksummed code, deterministic for a given input
     */
    public static String encode(CrosshairProfile profile) {
        final StringBuilder body = new StringBuilder(96);
        appendBody(body, profile);
        // The CRC covers "CCX1" and the body but not the ";~" trailer. This matches the range the
        // reader verifies.
        final String crc = Crc16.hex(Crc16.compute(body));
        body.append(";~").append(crc);
        return body.toString();
    }

    /**
     * Encodes a profile as its body (magic, sections and name) without the
     * checksum.
     *
     * @param profile the profile to encode; {@code null} is treated as the default
     * @return the body, beginning with the magic
     */
    public static String encodeBody(CrosshairProfile profile) {
        final StringBuilder body = new StringBuilder(96);
        appendBody(body, profile);
        return body.toString();
    }

    // ------------------------------------------------------------ sections --------

    private static void appendBody(StringBuilder body, CrosshairProfile profile) {
        // A null profile encodes exactly like DEFAULT.
        final CrosshairProfile p = profile != null ? profile : CrosshairProfile.DEFAULT;

        body.append("CCX1");
        for (KeyTable.Entry<CrosshairProfile, CrosshairProfile.Builder> e : KeyTable.root()) {
            // Root keys carry no marker and must come before any section, because the reader only
            // reads them ahead of the first marker.
            appendIfDiffers(body, "", e, p, CrosshairProfile.DEFAULT);
        }

        // Crosshair sections; scoped and drawn only when they don't copy the base.
        appendCrosshair(body, KeyTable.MARKER_BASE, p.base());
        if (!p.scopedCopiesBase()) {
            appendCrosshair(body, KeyTable.MARKER_SCOPED, p.scoped());
        }
        if (!p.drawnCopiesBase()) {
            appendCrosshair(body, KeyTable.MARKER_DRAWN, p.drawn());
        }

        appendSection(body, KeyTable.MARKER_SPREAD, KeyTable.spread(), p.spread(), SpreadSpec.DEFAULT);
        // The hit marker, ring and tints are always taken from the base. The reader shares them
        // across all three specs, so values held only by scoped or drawn are not written.
        appendSection(body, KeyTable.MARKER_HIT_MARKER, KeyTable.hitMarker(), p.base().hitMarker(), HitMarkerSpec.DEFAULT);
        appendSection(body, KeyTable.MARKER_RING, KeyTable.ring(), p.base().ring(), RingSpec.DEFAULT);
        appendSection(body, KeyTable.MARKER_TARGET_TINT, KeyTable.targetTint(), p.base().targetTint(),
                TintSpec.DEFAULT_TARGET);
        appendSection(body, KeyTable.MARKER_HEALTH_TINT, KeyTable.healthTint(), p.base().healthTint(),
                TintSpec.DEFAULT_HEALTH);
        appendRules(body, p.rules());
        appendName(body, p.name());
    }

    private static void appendCrosshair(StringBuilder body, String marker, CrosshairSpec spec) {
        final StringBuilder section = new StringBuilder(48);

        for (KeyTable.Entry<CrosshairSpec, CrosshairSpec.Builder> e : KeyTable.crosshair()) {
            // A suppressed key is absent from the code, so the reader leaves it at its default.
            if (suppressCrosshairKey(spec, e.key())) {
                continue;
            }
            appendIfDiffers(section, "", e, spec, CrosshairSpec.DEFAULT);
        }
        for (int gi = 0; gi < CrosshairSpec.GROUP_COUNT; gi++) {
            final LineGroup group = spec.group(gi);
            // Each group is compared with its own default, so groups whose defaults differ still
            // encode only their real changes.
            final LineGroup groupDefault = LineGroup.defaultFor(gi);
            // The group prefix is one digit, and the reader routes only two-char keys to line
            // groups. Line keys must therefore stay single characters.
            final String prefix = Integer.toString(gi);
            for (KeyTable.Entry<LineGroup, LineGroup.Builder> e : KeyTable.line()) {
                if (suppressLineKey(group, e.key())) {
                    continue;
                }
                appendIfDiffers(section, prefix, e, group, groupDefault);
            }
        }
        // A section whose keys all match the defaults emits no marker either.
        if (section.length() > 0) {
            body.append(';').append(marker).append(section);
        }
    }

    private static boolean suppressCrosshairKey(CrosshairSpec spec, String key) {
        if ("u".equals(key)) {
            return !spec.useCustomColor();
        }
        if ("j".equals(key)) {
            return spec.outlineColorIdx() != ColorSpec.INDEX_CUSTOM;
        }
        return false;
    }

    private static boolean suppressLineKey(LineGroup group, String key) {
        if (!group.show()) {
            return !"b".equals(key);
        }
        switch (key) {
            case "v":
                return !group.lengthUnlinked();
            case "s":
                return !group.movementError();
            case "e":
                return !group.actionError();
            case "u":
                return group.colorIndex() != ColorSpec.INDEX_CUSTOM;
            default:
                return false;
        }
    }

    private static <O, B> void appendSection(StringBuilder body, String marker,
            List<KeyTable.Entry<O, B>> entries, O value, O valueDefault) {
        final StringBuilder section = new StringBuilder(32);

        for (KeyTable.Entry<O, B> e : entries) {
            appendIfDiffers(section, "", e, value, valueDefault);
        }
        if (section.length() > 0) {
            body.append(';').append(marker).append(section);
        }
    }

    private static void appendRules(StringBuilder body, List<ContextRule> rules) {
        int written = 0;
        for (ContextRule rule : rules) {
            if (written >= CrosshairProfile.RULE_COUNT_MAX) {
                break;
            }
            written++;
            // The RL marker is written even when every key is default, so each rule keeps its
            // position. The reader starts a new rule per marker.
            body.append(';').append(KeyTable.MARKER_RULE);
            for (KeyTable.Entry<ContextRule, KeyTable.RuleDraft> e : KeyTable.rule()) {
                if (e.type() == KeyTable.Type.TEXT) {
                    // Text keys are not compared with the default. Every non-empty text is
                    // written, one key/value pair per chunk.
                    appendText(body, e.key(), e.render(rule));
                } else {
                    appendIfDiffers(body, "", e, rule, ContextRule.DEFAULT);
                }
            }
        }
    }

    private static void appendName(StringBuilder body, String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        final String escaped = KeyTable.escape(name);
        if (escaped.isEmpty()) {
            return;
        }
        // NM must be the last section, because the reader treats every token after it as name
        // data.
        body.append(';').append(KeyTable.MARKER_NAME);
        for (String chunk : KeyTable.chunk(escaped, MAX_TEXT_CHUNKS)) {
            // Name chunks are written without a key; the reader joins them verbatim before
            // unescaping.
            body.append(';').append(chunk);
        }
    }

    private static void appendText(StringBuilder body, String key, String escaped) {
        if (escaped == null || escaped.isEmpty()) {
            return;
        }
        for (String chunk : KeyTable.chunk(escaped, MAX_TEXT_CHUNKS)) {
            body.append(';').append(key)
                    .append(';').append(chunk);
        }
    }

    private static <O, B> void appendIfDiffers(StringBuilder body, String prefix,
            KeyTable.Entry<O, B> entry, O value, O def) {
        final String rendered = entry.render(value);
        // The default is rendered the same way, so equality is judged on the wire form rather than
        // the object.
        if (rendered.equals(entry.render(def))) {
            return;
        }
        body.append(';').append(prefix).append(entry.key())
                .append(';').append(rendered);
    }
}
