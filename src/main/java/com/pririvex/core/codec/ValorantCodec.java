package com.pririvex.core.codec;

import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.Defaults;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A native VALORANT crosshair share code: a {@code ;}-delimited sequence that
 * opens with a single {@code 0} followed by {@code <KEY>;<value>} pairs. A
 * section-marker token ({@code P}, {@code A}, {@code S}) switches which
 * crosshair the following pairs configure; pairs before the first marker are
 * root keys. A trailing {@code NAME} pair carries the profile name.
 */
public final class ValorantCodec {

    /** Cap on the code length, bounding hostile input. */
    public static final int MAX_CODE_LENGTH = 1024;

    /** Cap on {@code ;}-separated tokens, bounding decode work for hostile input. */
    public static final int MAX_TOKENS = 512;

    /** Cap on section-marker tokens, bounding section-thrash. */
    public static final int MAX_SECTIONS = 64;

    /** Cap on the decoded root {@code NAME}. */
    public static final int MAX_NAME_LENGTH = 64;

    /**
     * Fast classifier for the importer auto-detect: a leading {@code 0}, then
     * either {@code ;} or the end of the code. {@link #decode} still validates
     * strictly.
     */
    public static boolean looksLikeValorantCode(String raw) {
        // The same normalization and length cap as decode, so a code that decode would reject as
        // TOO_LONG is not claimed. "0" and "0;P;..." pass, "01;..." does not.
        String code = CodeReader.normalize(raw);
        if (code.isEmpty() || code.length() > MAX_CODE_LENGTH) return false;
        if (!code.startsWith(Defaults.VALORANT_CODE_MAGIC)) return false;
        return code.length() == 1 || code.charAt(1) == ';';
    }

    private ValorantCodec() {}

    /**
     * Decodes a native VALORANT code. Tolerant of unknown keys, missing keys
     * and bad values (skipped + warned); {@code Err} for input that is not a
     * readable code. Sections start from the builtin VALORANT bases, so a code
     * that omits a key keeps the base value.
     */
    public static CodecResult decode(String raw) {
        String code = CodeReader.normalize(raw);
        if (code.isEmpty()) return CodecResult.Err.of(CodecResult.Reason.EMPTY);
        if (code.length() > MAX_CODE_LENGTH) {
            return CodecResult.Err.of(CodecResult.Reason.TOO_LONG, Integer.toString(code.length()));
        }
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            // Any control or non-ASCII char rejects the whole code. The detail is the index of the
            // first such char.
            if (c < 0x20 || c > 0x7E) return CodecResult.Err.of(CodecResult.Reason.BAD_CHARACTER, Integer.toString(i));
        }
        int firstCut = code.indexOf(';');
        String magic = firstCut < 0 ? code : code.substring(0, firstCut);
        // The header is the text before the first ';', or the whole code when there is none.
        // Example: "1;P" gives UNSUPPORTED_VERSION "1", "X;P" gives BAD_MAGIC, and a leading ';'
        // gives an empty header, which is BAD_MAGIC.
        if (!Defaults.VALORANT_CODE_MAGIC.equals(magic)) {
            // Only an all-digit header counts as another version; anything else is BAD_MAGIC.
            boolean digits = !magic.isEmpty();
            for (int i = 0; i < magic.length() && digits; i++) {
                digits = magic.charAt(i) >= '0' && magic.charAt(i) <= '9';
            }
            return digits ? CodecResult.Err.of(CodecResult.Reason.UNSUPPORTED_VERSION, magic)
                    : CodecResult.Err.of(CodecResult.Reason.BAD_MAGIC, magic);
        }
        // A bare "0" carries no pairs and means the builtin VALORANT bases.
        if (firstCut < 0) {
            CrosshairProfile.Builder none = CrosshairProfile.builder()
                    .base(KeyTable.valorantCrosshairBase())
                    .scoped(KeyTable.valorantCrosshairBase())
                    .drawn(KeyTable.valorantSniperBase());
            return CodecResult.Ok.of(none.build());
        }
        return parse(code, firstCut);
    }

    /** Which part of the code the following pairs belong to. */
    private enum Sec { ROOT, PRIMARY, ADS, SNIPER, SKIP }

    /**
     * from is the index of the first ';'. Every section starts from its builtin base, so keys the
     * code omits keep the base value.
     */
    private static CodecResult parse(String code, int from) {
        CrosshairProfile.Builder b = CrosshairProfile.builder();
        CrosshairSpec.Builder pri = KeyTable.valorantCrosshairBase().toBuilder();
        LineGroup.Builder[] priG = newLines();
        CrosshairSpec.Builder ads = KeyTable.valorantCrosshairBase().toBuilder();
        LineGroup.Builder[] adsG = newLines();
        CrosshairSpec.Builder snp = KeyTable.valorantSniperBase().toBuilder();

        List<CodecResult.Warning> warnings = new ArrayList<>();

        Sec sec = Sec.ROOT;
        boolean sawAds = false;
        boolean sawSnp = false;
        boolean sawU = false;
        boolean sawBC = false;
        int sectionCount = 0;
        int tokens = 0;

        int p = from;
        while (p < code.length()) {
            // Each pass starts with p on a ';'. cutAt always returns the next ';' or the end, so
            // this holds on the next pass.
            p++; // step past the ';' that precedes this token
            int cut = cutAt(code, p);
            String token = code.substring(p, cut);
            p = cut;
            // Both key and value tokens count, so 512 tokens allow at most 256 pairs.
            if (++tokens > MAX_TOKENS) return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_TOKENS);
            // An empty token, as in ";;" or a trailing ';', fails the whole decode instead of
            // being warned.
            if (token.isEmpty()) return CodecResult.Err.of(CodecResult.Reason.TRUNCATED, "empty");

            // NAME is tested before isMarkerToken because it is four uppercase letters and would
            // otherwise count as an unknown section.
            if (KeyTable.VALORANT_MARKER_NAME.equals(token)) {
                // The rest of the code is the name; parsing ends here.
                if (++sectionCount > MAX_SECTIONS) return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_SECTIONS);
                b.name(readName(code, p));
                break;
            }

            if (isMarkerToken(token)) {
                if (++sectionCount > MAX_SECTIONS) return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_SECTIONS);
                if (KeyTable.MARKER_BASE.equals(token)) sec = Sec.PRIMARY;
                else if (KeyTable.MARKER_SCOPED.equals(token)) { sec = Sec.ADS; sawAds = true; }
                else if (KeyTable.MARKER_DRAWN.equals(token)) { sec = Sec.SNIPER; sawSnp = true; }
                else {
                    // Unknown section: its pairs are skipped.
                    warn(warnings, CodecResult.WarningKind.UNKNOWN_SECTION, token);
                    sec = Sec.SKIP;
                }
                continue;
            }

            // A key expects a value token.
            if (p >= code.length()) return CodecResult.Err.of(CodecResult.Reason.TRUNCATED, token);
            p++;
            cut = cutAt(code, p);
            String value = code.substring(p, cut);
            p = cut;
            if (++tokens > MAX_TOKENS) return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_TOKENS);
            if (value.isEmpty()) return CodecResult.Err.of(CodecResult.Reason.TRUNCATED, token);

            switch (sec) {
                case ROOT -> {
                    if (!KeyTable.VALORANT_ROOT_KEYS.contains(token)) {
                        warn(warnings, CodecResult.WarningKind.UNKNOWN_KEY, token);
                        continue;
                    }
                    apply(KeyTable.rootMap(), token, value, b, token, warnings);
                }
                case PRIMARY -> {
                    // u and b/c are tracked only in the primary section. A and S never trigger the
                    // INFERRED warning.
                    if ("u".equals(token)) sawU = true;
                    else if ("b".equals(token) || "c".equals(token)) sawBC = true;
                    applyCrosshair(pri, priG, token, value, KeyTable.MARKER_BASE, warnings);
                }
                case ADS -> applyCrosshair(ads, adsG, token, value, KeyTable.MARKER_SCOPED, warnings);
                case SNIPER -> apply(KeyTable.valorantSniperMap(), token, value, snp, "S." + token, warnings);
                // The value was already consumed above, so pairs in an unknown section pass
                // without a warning each.
                case SKIP -> { /* unknown section runs to the next marker */ }
            }
        }

        // A custom hex (u) without the b/c keys goes unused.
        if (sawU && !sawBC) warn(warnings, CodecResult.WarningKind.INFERRED, "P.u", "unused");

        // A section present in the code stops copying the base crosshair.
        if (sawAds) b.scopedCopiesBase(false);
        if (sawSnp) b.drawnCopiesBase(false);

        // All ten groups are written back, including those no pair touched.
        CrosshairSpec primary = finish(pri, priG);
        CrosshairSpec aimDownSights = finish(ads, adsG);
        CrosshairSpec sniper = snp.build();

        // Spread is always reset to its default, because a VALORANT code never carries it. The
        // encoder reports a custom spread as dropped.
        CrosshairProfile profile = b.base(primary).scoped(aimDownSights).drawn(sniper)
                .spread(SpreadSpec.DEFAULT).build();
        return new CodecResult.Ok(profile, warnings);
    }

    private static LineGroup.Builder[] newLines() {
        // Decode can only reach groups 0 and 1. The other eight keep the builder defaults for
        // their index.
        LineGroup.Builder[] arr = new LineGroup.Builder[CrosshairSpec.GROUP_COUNT];
        for (int i = 0; i < arr.length; i++) arr[i] = LineGroup.builder(i);
        return arr;
    }

    private static CrosshairSpec finish(CrosshairSpec.Builder c, LineGroup.Builder[] groups) {
        for (int i = 0; i < groups.length; i++) c.group(i, groups[i].build());
        return c.build();
    }

    /** Index of the next {@code ;} at or after {@code from}, or the code length if none. */
    private static int cutAt(String code, int from) {
        int cut = code.indexOf(';', from);
        return cut < 0 ? code.length() : cut;
    }

    /**
     * Whether a token is a section marker ({@code P}/{@code A}/{@code S}, or an
     * unknown section): at most 4 uppercase letters.
     */
    private static boolean isMarkerToken(String token) {
        // At most four chars A-Z. An empty token would also pass, but parse rejects empty tokens
        // first.
        if (token.length() > 4) return false;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c < 'A' || c > 'Z') return false;
        }
        return true;
    }

    /** A crosshair-or-line key in a section: {@code 0<key>}/{@code 1<key>}, or bare. */
    private static void applyCrosshair(CrosshairSpec.Builder c, LineGroup.Builder[] groups,
                                       String token, String value, String sec,
                                       List<CodecResult.Warning> warnings) {
        // A two-char token led by '0' or '1' is always a line key for that group. Example: "0b;1"
        // sets key b of group 0. It is never retried as a crosshair key.
        if (token.length() == 2) {
            char g = token.charAt(0);
            if (g == '0' || g == '1') {
                String key = token.substring(1);
                if (!KeyTable.VALORANT_LINE_KEYS.contains(key)) {
                    warn(warnings, CodecResult.WarningKind.UNKNOWN_KEY, sec + "." + token);
                    return;
                }
                // g - '0' maps '0' and '1' to group indexes 0 and 1.
                apply(KeyTable.lineMap(), key, value, groups[g - '0'], sec + "." + token, warnings);
                return;
            }
        }
        if (!KeyTable.VALORANT_CROSSHAIR_KEYS.contains(token)) {
            warn(warnings, CodecResult.WarningKind.UNKNOWN_KEY, sec + "." + token);
            return;
        }
        apply(KeyTable.crosshairMap(), token, value, c, sec + "." + token, warnings);
    }

    /**
     * Applies one pair through its table entry. An unknown key or an
     * unparsable value is warned and leaves the builder untouched; an
     * out-of-range value is warned and still applied.
     */
    private static <O, B> void apply(Map<String, KeyTable.Entry<O, B>> map, String key, String value, B b,
                                     String subject, List<CodecResult.Warning> warnings) {
        KeyTable.Entry<O, B> entry = map.get(key);
        if (entry == null) {
            warn(warnings, CodecResult.WarningKind.UNKNOWN_KEY, subject);
            return;
        }
        KeyTable.Check check = entry.check(value);
        if (check == KeyTable.Check.UNPARSABLE) {
            warn(warnings, CodecResult.WarningKind.BAD_VALUE, subject, value);
            return;
        }
        // This warning does not return: the entry still applies the value. A failed apply then
        // adds a second BAD_VALUE warning.
        if (check == KeyTable.Check.OUT_OF_RANGE) {
            warn(warnings, CodecResult.WarningKind.OUT_OF_RANGE, subject, value);
        }
        if (!entry.apply(b, value)) {
            warn(warnings, CodecResult.WarningKind.BAD_VALUE, subject, value);
        }
    }

    /**
     * {@code NAME;"Display Name"} as the final pair; everything after it is its
     * value, clamped to {@link #MAX_NAME_LENGTH}.
     */
    private static String readName(String code, int from) {
        if (from >= code.length()) return "";
        // from points at the ';' after NAME, or at the end when NAME is last. Any later ';' is
        // kept as part of the name.
        int start = code.charAt(from) == ';' ? from + 1 : from;
        String name = code.substring(start);
        // Strip one balanced outer pair of quotes before the length clamp, so the clamp counts the
        // name alone: a 70-char quoted name keeps its first 64 chars, without quotes.
        if (name.length() >= 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
            name = name.substring(1, name.length() - 1);
        }
        return name.substring(0, Math.min(name.length(), MAX_NAME_LENGTH));
    }

    /**
     * The encoder's product plus what it could not express. {@code dropped}
     * lists the settings that differ from their baseline but have no place in
     * a VALORANT code, ready to surface as export warnings.
     */
    public record ExportResult(String code, List<CodecResult.Warning> dropped) {
        public ExportResult {
            // A null code becomes "0", which decodes to the builtin bases.
            if (code == null) code = Defaults.VALORANT_CODE_MAGIC;
            dropped = CodecResult.copyWarnings(dropped);
        }

        /** True when nothing was dropped while encoding. */
        public boolean isLossless() {
            return dropped.isEmpty();
        }
    }

    /** Encodes a profile (name included) into a native VALORANT code. */
    public static ExportResult encode(CrosshairProfile profile) {
        CrosshairProfile p = profile != null ? profile : CrosshairProfile.DEFAULT;
        List<CodecResult.Warning> dropped = new ArrayList<>();
        StringBuilder sb = new StringBuilder(96);
        sb.append('0');

        // Root keys, emitted only where they differ from the default profile.
        for (String key : KeyTable.VALORANT_ROOT_KEYS) {
            KeyTable.Entry<CrosshairProfile, CrosshairProfile.Builder> e = KeyTable.rootMap().get(key);
            appendIfDiffers(sb, "", e, p, CrosshairProfile.DEFAULT);
        }

        // The primary block goes through appendCrosshair, which writes the P marker only when at
        // least one key differs.
        appendCrosshair(sb, KeyTable.MARKER_BASE, p.base(), KeyTable.MARKER_BASE, dropped);
        // A scoped crosshair that does not copy the base gets its own block.
        if (!p.scopedCopiesBase()) appendCrosshair(sb, KeyTable.MARKER_SCOPED, p.scoped(), KeyTable.MARKER_SCOPED, dropped);
        // Likewise for the sniper section.
        if (!p.drawnCopiesBase()) appendSniper(sb, p.drawn(), dropped);

        // The name goes last because decode takes everything after NAME as the name and stops
        // parsing. Characters outside printable ASCII are left out, as decode rejects them.
        String name = p.name().replaceAll("[^\\x20-\\x7E]", "");
        if (!name.isEmpty()) {
            sb.append(';').append(KeyTable.VALORANT_MARKER_NAME).append(';')
              .append('"').append(name).append('"');
        }
        // Profile-level drops come after the section drops, so the 64-entry cap in drop discards
        // these first.
        reportProfileDrops(p, dropped);
        return new ExportResult(sb.toString(), dropped);
    }

    private static void appendCrosshair(StringBuilder out, String section, CrosshairSpec c, String sec,
                                        List<CodecResult.Warning> dropped) {
        StringBuilder body = new StringBuilder(48);
        for (String key : KeyTable.VALORANT_CROSSHAIR_KEYS) {
            KeyTable.Entry<CrosshairSpec, CrosshairSpec.Builder> e = KeyTable.crosshairMap().get(key);
            appendIfDiffers(body, "", e, c, CrosshairSpec.DEFAULT);
        }
        for (int g = 0; g < CrosshairSpec.GROUP_COUNT; g++) {
            LineGroup lines = c.group(g);
            LineGroup lineDefault = LineGroup.defaultFor(g);
            // Only groups 0 and 1 exist in a VALORANT code; others are reported when customised.
            if (g > 1) {
                if (!lines.equals(lineDefault)) {
                    // Groups 2-9 cannot be encoded at all, so a changed group is reported whole
                    // and never written.
                    drop(dropped, sec + ".group" + g, "no VALORANT equivalent");
                }
                continue;
            }
            for (String key : KeyTable.VALORANT_LINE_KEYS) {
                KeyTable.Entry<LineGroup, LineGroup.Builder> e = KeyTable.lineMap().get(key);
                // Withheld keys are skipped before the diff, so they are never written even when
                // they differ.
                if (suppressLine(lines, key)) continue;
                // The group index prefix produces tokens such as "0b" and "1b", which decode
                // routes back to groups 0 and 1.
                appendIfDiffers(body, Integer.toString(g), e, lines, lineDefault);
            }
            reportLineDrops(lines, lineDefault, sec + "." + g, dropped);
        }
        reportCrosshairDrops(c, sec, dropped);
        // Only emit a section that carries a key, so no dangling marker is left.
        if (body.length() > 0) out.append(';').append(section).append(body);
    }

    /**
     * Encodes the sniper section against the builtin VALORANT sniper base and
     * reports the drawn lines and outline, which the dot-only section cannot
     * carry.
     */
    private static void appendSniper(StringBuilder out, CrosshairSpec drawn,
                                     List<CodecResult.Warning> dropped) {
        CrosshairSpec base = KeyTable.valorantSniperBase();
        StringBuilder body = new StringBuilder(32);
        for (KeyTable.Entry<CrosshairSpec, CrosshairSpec.Builder> e : KeyTable.valorantSniper()) {
            appendIfDiffers(body, "", e, drawn, base);
        }
        for (int g = 0; g < CrosshairSpec.GROUP_COUNT; g++) {
            // Any shown group is reported, whether or not it matches the sniper base.
            if (drawn.group(g).show()) {
                drop(dropped, "S.group" + g, "sniper section is dot-only");
            }
        }
        if (drawn.outline()) {
            drop(dropped, "S.h", "sniper section has no outline");
        }
        // Unlike appendCrosshair, the S marker is written even with an empty body. Decode still
        // sees the section and clears drawnCopiesBase.
        out.append(';').append(KeyTable.MARKER_DRAWN).append(body);
    }

    /**
     * True when a per-line key is withheld: a hidden group emits only its
     * enabled flag {@code b}, and the error keys {@code s}/{@code e} are
     * emitted only while that error is on.
     */
    private static boolean suppressLine(LineGroup lines, String key) {
        // A hidden group writes at most its b key. Example: a hidden group 1 yields only ";1b;..."
        // and only if b differs.
        if (!lines.show()) return !"b".equals(key);
        return switch (key) {
            case "s" -> !lines.movementError();
            case "e" -> !lines.actionError();
            default -> false;
        };
    }

    /**
     * Flags per-crosshair settings VALORANT cannot represent: keys outside
     * {@link KeyTable#VALORANT_CROSSHAIR_KEYS} (except {@code i}) that differ
     * from the default, and non-integer dot/outline thickness.
     */
    private static void reportCrosshairDrops(CrosshairSpec c, String sec, List<CodecResult.Warning> dropped) {
        CrosshairSpec def = CrosshairSpec.DEFAULT;
        for (KeyTable.Entry<CrosshairSpec, CrosshairSpec.Builder> e : KeyTable.crosshair()) {
            if (KeyTable.VALORANT_CROSSHAIR_KEYS.contains(e.key())) continue; // emitted, never dropped
            if ("i".equals(e.key())) continue; // not reported
            // Values are compared in their rendered text form, the same form encode writes.
            if (!e.render(c).equals(e.render(def))) drop(dropped, sec + "." + e.key(), e.render(c));
        }
        // Example: a thickness of 2.0 passes, while 2.5 is reported.
        if (c.dotThickness() != Math.rint(c.dotThickness())) {
            drop(dropped, sec + ".z", "VALORANT dot thickness is an integer 1-6");
        }
        if (c.outlineThickness() != Math.rint(c.outlineThickness())) {
            drop(dropped, sec + ".t", "VALORANT outline thickness is an integer 0-6");
        }
    }

    /** Flags per-line fields outside {@link KeyTable#VALORANT_LINE_KEYS} that
     *  differ from the group default, and a negative offset. */
    private static void reportLineDrops(LineGroup lines, LineGroup def, String sec, List<CodecResult.Warning> dropped) {
        for (KeyTable.Entry<LineGroup, LineGroup.Builder> e : KeyTable.line()) {
            if (KeyTable.VALORANT_LINE_KEYS.contains(e.key())) continue; // emitted, never dropped
            if (e.render(lines).equals(e.render(def))) continue;
            // The section "P.0" is joined to the key with no separator, giving subjects such as
            // "P.0" plus the key.
            drop(dropped, sec + e.key(), e.render(lines));
        }
        if (lines.offset() < 0f) drop(dropped, sec + "o", "VALORANT cannot express a negative offset");
    }

    /** Flags profile-level features with no VALORANT equivalent at all. */
    private static void reportProfileDrops(CrosshairProfile p, List<CodecResult.Warning> dropped) {
        if (!p.spread().equals(SpreadSpec.DEFAULT)) drop(dropped, KeyTable.MARKER_SPREAD, "Minecraft-only spread weights");
        if (!p.base().hitMarker().equals(HitMarkerSpec.DEFAULT)) drop(dropped, KeyTable.MARKER_HIT_MARKER, "Minecraft-only");
        if (!p.base().ring().equals(RingSpec.DEFAULT)) drop(dropped, KeyTable.MARKER_RING, "Minecraft-only");
        if (!p.base().targetTint().equals(TintSpec.DEFAULT_TARGET)) drop(dropped, KeyTable.MARKER_TARGET_TINT, "Minecraft-only");
        if (!p.base().healthTint().equals(TintSpec.DEFAULT_HEALTH)) drop(dropped, KeyTable.MARKER_HEALTH_TINT, "Minecraft-only");
        if (!p.rules().isEmpty()) drop(dropped, KeyTable.MARKER_RULE, Integer.toString(p.rules().size()));
    }

    private static void drop(List<CodecResult.Warning> dropped, String subject, String detail) {
        // Drops past 64 are discarded without notice, which matches the cap in
        // CodecResult.copyWarnings.
        if (dropped.size() >= CodeReader.MAX_WARNINGS) return;
        dropped.add(new CodecResult.Warning(CodecResult.WarningKind.DROPPED_FEATURE, subject, detail));
    }

    /** Appends {@code key;value} to a child body only when it differs from {@code def}. */
    private static <O, B> void appendIfDiffers(StringBuilder body, String prefix,
                                               KeyTable.Entry<O, B> entry, O owner, O def) {
        if (entry == null) return;
        String value = entry.render(owner);
        // Only values whose rendering differs from the given default are written.
        if (value.equals(entry.render(def))) return;
        body.append(';').append(prefix).append(entry.key()).append(';').append(value);
    }

    private static void warn(List<CodecResult.Warning> warnings, CodecResult.WarningKind kind, String subject) {
        warn(warnings, kind, subject, "");
    }

    private static void warn(List<CodecResult.Warning> warnings, CodecResult.WarningKind kind, String subject, String detail) {
        // The 64 cap matches CodecResult.copyWarnings, so no warning kept here is lost when the
        // result is built.
        if (warnings.size() >= CodeReader.MAX_WARNINGS) return;
        warnings.add(new CodecResult.Warning(kind, subject, detail));
    }

    /** ARGB of the VALORANT preset colour at {@code index}. */
    public static int presetArgb(int index) {
        return ColorSpec.presetArgb(index);
    }
}
