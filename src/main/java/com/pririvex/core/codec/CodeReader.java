package com.pririvex.core.codec;

import com.pririvex.core.model.ContextRule;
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
 * Decoder for the {@code CCX1} wire format.
 *
 * <h2>Forward compatibility</h2>
 * <ul>
 *     <li>An unknown section marker is <b>skipped</b> by its {@code ;} frame,
 *         never aborts the parse.</li>
 *     <li>An unknown key inside a known section is skipped as well.</li>
 *     <li>After a {@code NM} marker every token is name chunk data and is never
 *         interpreted as a section or key.</li>
 * </ul>
 *
 * <h2>Strictness vs. leniency</h2>
 * The FORMAT is strict: malformed structure (bad characters, missing values,
 * structural limits, a corrupted checksum, a non-v1 magic) is a
 * {@link CodecResult.Err}. The VALUES are lenient: a value that parses but falls
 * outside its supported range is still applied and merely reported via a
 * {@link CodecResult.WarningKind#OUT_OF_RANGE} warning.
 *
 * <h2>Strictness matrix</h2>
 * <pre>
 * Condition                                        Result
 * ---------                                        ------
 * empty / blank input                              Err EMPTY
 * length > MAX_CODE_LENGTH                         Err TOO_LONG
 * length < MIN_CODE_LENGTH                         Err MISSING_CHECKSUM
 * char outside code alphabet                       Err BAD_CHARACTER
 * does not start with CCX                          Err BAD_MAGIC
 * version char outside '1'..'9'                    Err BAD_MAGIC
 * version char is '2'..'9'                         Err UNSUPPORTED_VERSION
 * last 6 chars are not ";~" + 4 [0-9A-F]           Err MISSING_CHECKSUM
 * a "~" anywhere in the body                       Err MISSING_CHECKSUM
 * CRC-16 mismatch                                  Err CHECKSUM_MISMATCH (hex = computed)
 * token not preceded by ";"                        Err BAD_CHARACTER
 * empty token                                      Err TRUNCATED
 * a key whose value is missing or empty            Err TRUNCATED
 * &gt; MAX_TOKENS tokens after the magic              Err TOO_MANY_TOKENS
 * &gt; MAX_SECTIONS section markers                   Err TOO_MANY_SECTIONS
 * overlong (&gt; 12 chars) value                      WARN_BAD_VALUE + skipped
 * unknown section / key                            WARN_UNKNOWN_* + skipped
 * unparsable value                                 WARN_BAD_VALUE + skipped
 * parses but out of supported range                WARN_OUT_OF_RANGE + applied
 * more than MAX_WARNINGS warnings                  silently dropped
 * A / S section with no preceding p / g flag       WARN_INFERRED + flag cleared
 * more than 64 rule markers                        WARN_TRUNCATED_CONTENT + dropped
 * name chunk beyond MAX_NAME_ESCAPED chars         silently dropped
 * </pre>
 */
public final class CodeReader {

    /** Hard cap on the length of an input string, in characters. */
    public static final int MAX_CODE_LENGTH = 16384;
    /** Hard cap on the number of {@code ;} tokens in a body. */
    public static final int MAX_TOKENS = 4096;
    /** Hard cap on the number of section markers. */
    public static final int MAX_SECTIONS = 256;
    /** Cap on accumulated warnings; further warnings are silently dropped. */
    public static final int MAX_WARNINGS = 64;
    /** Cap on the escaped name accumulated from {@code NM} chunks. */
    public static final int MAX_NAME_ESCAPED = 512;
    /** Shortest input that can hold the magic and the checksum. */
    public static final int MIN_CODE_LENGTH = 10;

    private CodeReader() {
    }

    /**
     * Decodes a self-contained {@code CCX1} code.
     *
     * @param raw the code, possibly surrounded by whitespace
     * @return the decoded profile with any non-fatal warnings, or an error
     */
    public static CodecResult decode(String raw) {
        final String code = normalize(raw);
        if (code.isEmpty()) {
            return CodecResult.Err.of(CodecResult.Reason.EMPTY);
        }
        if (code.length() > MAX_CODE_LENGTH) {
            return CodecResult.Err.of(CodecResult.Reason.TOO_LONG, Integer.toString(code.length()));
        }
        // 10 is "CCX1" (4) plus ";~" (2) plus 4 hex digits, so the shortest code has an empty
        // body. This check also keeps charAt(3) and bodyEnd >= 4 in range.
        if (code.length() < MIN_CODE_LENGTH) {
            return CodecResult.Err.of(CodecResult.Reason.MISSING_CHECKSUM);
        }
        // The alphabet is checked before the magic, so a string with both a bad character and a
        // bad prefix reports BAD_CHARACTER.
        for (int i = 0; i < code.length(); i++) {
            if (!KeyTable.isCodeChar(code.charAt(i))) {
                return CodecResult.Err.of(CodecResult.Reason.BAD_CHARACTER, Integer.toString(i));
            }
        }
        if (!code.startsWith(Defaults.CODE_MAGIC)) {
            return CodecResult.Err.of(CodecResult.Reason.BAD_MAGIC);
        }
        final char versionChar = code.charAt(Defaults.CODE_MAGIC.length());
        if (versionChar < '1' || versionChar > '9') {
            return CodecResult.Err.of(CodecResult.Reason.BAD_MAGIC);
        }
        if (versionChar != '1') {
            return CodecResult.Err.of(CodecResult.Reason.UNSUPPORTED_VERSION, Character.toString(versionChar));
        }
        // The checksum trailer is always the last 6 chars. For a 20-char code, bodyEnd = 14: chars
        // 14 and 15 must be ";~" and 16..19 the hex digits.
        final int bodyEnd = code.length() - (";~".length() + 4);
        if (code.charAt(bodyEnd) != ';' || code.charAt(bodyEnd + 1) != '~') {
            return CodecResult.Err.of(CodecResult.Reason.MISSING_CHECKSUM);
        }
        // Only uppercase hex is accepted; lowercase a-f is reported as MISSING_CHECKSUM.
        for (int i = bodyEnd + 2; i < code.length(); i++) {
            final char c = code.charAt(i);
            final boolean hex = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
            if (!hex) {
                return CodecResult.Err.of(CodecResult.Reason.MISSING_CHECKSUM);
            }
        }
        // Rejecting any earlier '~' makes the one at bodyEnd + 1 the only checksum separator.
        for (int i = 0; i < bodyEnd; i++) {
            if (code.charAt(i) == '~') {
                return CodecResult.Err.of(CodecResult.Reason.MISSING_CHECKSUM);
            }
        }
        // The CRC covers everything before ";~", magic included, matching what CodeWriter.encode
        // hashes.
        if (!Crc16.matches(code, 0, bodyEnd, code.subSequence(bodyEnd + 2, code.length()))) {
            // The detail carries the CRC computed over the body, not the one found in the code.
            return CodecResult.Err.of(
                    CodecResult.Reason.CHECKSUM_MISMATCH, Crc16.hex(Crc16.compute(code, 0, bodyEnd)));
        }
        // Parsing starts right after the 4-char magic, so index 4 must be ';' unless the body is
        // empty.
        return parseBody(code, "CCX1".length(), bodyEnd);
    }

    /**
     * Decodes either a {@code CCX} code or a legacy Valorant code, dispatching
     * on the leading characters.
     */
    public static CodecResult decodeAny(String raw) {
        // decode normalizes again, which leaves an already trimmed string unchanged.
        final String code = normalize(raw);
        if (code.isEmpty()) {
            return CodecResult.Err.of(CodecResult.Reason.EMPTY);
        }
        if (code.startsWith(Defaults.CODE_MAGIC)) {
            return decode(code);
        }
        if (code.startsWith(Defaults.VALORANT_CODE_MAGIC)) {
            return ValorantCodec.decode(code);
        }
        return CodecResult.Err.of(CodecResult.Reason.BAD_MAGIC);
    }

    // ----------------------------------------------------------- triage ---------

    /**
     * Returns {@code true} when {@code raw} has a plausible length and starts with
     * {@code CCX} followed by a version digit {@code '1'..'9'}.
     */
    public static boolean looksLikeCode(String raw) {
        // Triage only: the alphabet and the checksum are not checked, so true does not mean decode
        // will succeed.
        final String code = normalize(raw);
        if (code.length() < MIN_CODE_LENGTH || code.length() > MAX_CODE_LENGTH) {
            return false;
        }
        if (code.startsWith(Defaults.CODE_MAGIC)) {
            // The length check above guarantees index 3 exists.
            final char v = code.charAt(Defaults.CODE_MAGIC.length());
            return v >= '1' && v <= '9';
        }
        return false;
    }

    /** Trims ASCII whitespace and control characters from both ends. */
    public static String normalize(String raw) {
        if (raw == null) {
            return "";
        }
        int from = 0;
        int to = raw.length();
        // Everything at or below ' ' counts, which covers all C0 control characters and the space.
        while (from < to && raw.charAt(from) <= ' ') {
            from++;
        }
        while (to > from && raw.charAt(to - 1) <= ' ') {
            to--;
        }
        // Returns the same instance when nothing was trimmed.
        return (from == 0 && to == raw.length()) ? raw : raw.substring(from, to);
    }

    // ------------------------------------------------------- body parsing -------

    private enum Sec {
        /**
         * SKIP swallows the key/value pairs of an unknown section without a per-key warning until
         * the next known marker.
         */
        ROOT, BASE, SCOPED, DRAWN, SPREAD, HIT_MARKER, RING, TARGET_TINT, HEALTH_TINT, RULE, SKIP
    }

    /**
     * Spec construction scratch: lines are mutated in place and only frozen into
     * a {@link CrosshairSpec} when the profile is built.
     */
    private static final class SpecDraft {
        final CrosshairSpec.Builder spec = CrosshairSpec.builder();
        /**
         * Ten builders, one per digit '0'..'9', so the group digit of a two-char line key always
         * indexes in range.
         */
        final LineGroup.Builder[] lines = new LineGroup.Builder[CrosshairSpec.GROUP_COUNT];

        SpecDraft() {
            for (int i = 0; i < lines.length; i++) {
                lines[i] = LineGroup.builder(i);
            }
        }

        /**
         * The hit marker, ring and tints are built once by the caller and shared by all three
         * specs.
         */
        CrosshairSpec build(HitMarkerSpec hm, RingSpec rg, TintSpec tg, TintSpec hp) {
            for (int i = 0; i < lines.length; i++) {
                spec.group(i, lines[i].build());
            }
            return spec.hitMarker(hm).ring(rg).targetTint(tg).healthTint(hp).build();
        }
    }

    private static CodecResult parseBody(String code, int from, int bodyEnd) {
        final CrosshairProfile.Builder profile = CrosshairProfile.builder();
        final SpecDraft base = new SpecDraft();
        final SpecDraft scoped = new SpecDraft();
        final SpecDraft drawn = new SpecDraft();
        final SpreadSpec.Builder spread = SpreadSpec.builder();
        final HitMarkerSpec.Builder hitMarker = HitMarkerSpec.builder();
        final RingSpec.Builder ring = RingSpec.builder();
        final TintSpec.Builder targetTint = TintSpec.builderTarget();
        final TintSpec.Builder healthTint = TintSpec.builderHealth();
        final List<ContextRule> rules = new ArrayList<>();
        // Non-null only while inside an RL section; it is flushed into rules by the next marker or
        // at the end of the body.
        KeyTable.RuleDraft ruleDraft = null;
        final StringBuilder name = new StringBuilder(32);
        final List<CodecResult.Warning> warnings = new ArrayList<>();

        Sec section = Sec.ROOT;
        // Root keys are only read before the first marker, because section never returns to ROOT.
        // A "p" or "g" flag must therefore precede the A or S section it governs.
        boolean sawScopedFlag = false;
        boolean sawDrawnFlag = false;
        int markerCount = 0;
        int tokenCount = 0;

        int pos = from;
        while (pos < bodyEnd) {
            //FRAME: every token is preceded by exactly one ';'
            if (code.charAt(pos) != ';') {
                return CodecResult.Err.of(CodecResult.Reason.BAD_CHARACTER, Integer.toString(pos));
            }
            pos++;
            // A token ends at the next ';', which at the latest is the one opening the ";~"
            // trailer.
            final int cut = code.indexOf(';', pos);
            final int stop = (cut < 0 || cut > bodyEnd) ? bodyEnd : cut;
            final String token = code.substring(pos, stop);
            pos = stop;

            // Markers, keys and values each count as one token, so MAX_TOKENS allows at most about
            // 2048 key/value pairs.
            if (++tokenCount > MAX_TOKENS) {
                return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_TOKENS);
            }
            // An empty token comes from ";;" or from a ';' directly before ";~", e.g. "CCX1;"
            // followed by the trailer.
            if (token.isEmpty()) {
                return CodecResult.Err.of(CodecResult.Reason.TRUNCATED, "empty");
            }

            // Values are consumed directly below and never pass through isMarker, so a value such
            // as "AB" is not taken as a section.
            if (isMarker(token)) {
                // Unknown markers and NM count toward the section cap as well.
                if (++markerCount > MAX_SECTIONS) {
                    return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_SECTIONS);
                }
                // Any marker closes the open rule, including an unknown one or NM.
                if (ruleDraft != null) {
                    addRule(rules, ruleDraft, warnings);
                    ruleDraft = null;
                }
                if (KeyTable.MARKER_NAME.equals(token)) {
                    // Name chunks are not counted as tokens, skip the 12-char value limit, and may
                    // be empty.
                    pos = consumeName(code, pos, bodyEnd, name);
                    // NM consumes everything to the end; nothing follows it.
                    break;
                }
                final Sec next = sectionFor(token);
                if (next == null) {
                    warn(warnings, CodecResult.WarningKind.UNKNOWN_SECTION, token);
                    section = Sec.SKIP;
                    continue;
                }
                section = next;
                // Each RL marker starts a fresh rule. Other repeated markers re-enter the same
                // builder.
                if (section == Sec.RULE) {
                    ruleDraft = new KeyTable.RuleDraft();
                } else if (section == Sec.SCOPED && !sawScopedFlag) {
                    profile.scopedCopiesBase(false);
                    warn(warnings, CodecResult.WarningKind.INFERRED, "p", "0");
                } else if (section == Sec.DRAWN && !sawDrawnFlag) {
                    profile.drawnCopiesBase(false);
                    warn(warnings, CodecResult.WarningKind.INFERRED, "g", "0");
                }
                continue;
            }

            // A value-bearing token: "key;value".
            if (pos >= bodyEnd) {
                return CodecResult.Err.of(CodecResult.Reason.TRUNCATED, token);
            }
            pos++;
            final int vcut = code.indexOf(';', pos);
            final int vstop = (vcut < 0 || vcut > bodyEnd) ? bodyEnd : vcut;
            final String value = code.substring(pos, vstop);
            pos = vstop;

            if (++tokenCount > MAX_TOKENS) {
                return CodecResult.Err.of(CodecResult.Reason.TOO_MANY_TOKENS);
            }
            if (value.isEmpty()) {
                return CodecResult.Err.of(CodecResult.Reason.TRUNCATED, token);
            }

            // This check runs before the section switch, so an overlong value warns even inside a
            // SKIP section.
            if (value.length() > 12) {
                warn(warnings, CodecResult.WarningKind.BAD_VALUE, token, value);
                continue;
            }
            switch (section) {
                case ROOT:
                    if ("p".equals(token)) {
                        sawScopedFlag = true;
                    } else if ("g".equals(token)) {
                        sawDrawnFlag = true;
                    }
                    applyKey(KeyTable.rootMap(), token, value, profile, token, warnings);
                    break;
                case BASE:
                    applyCrosshairKey(base, token, value, KeyTable.MARKER_BASE, warnings);
                    break;
                case SCOPED:
                    applyCrosshairKey(scoped, token, value, KeyTable.MARKER_SCOPED, warnings);
                    break;
                case DRAWN:
                    applyCrosshairKey(drawn, token, value, KeyTable.MARKER_DRAWN, warnings);
                    break;
                case SPREAD:
                    applyKey(KeyTable.spreadMap(), token, value, spread, subject(KeyTable.MARKER_SPREAD, token), warnings);
                    break;
                case HIT_MARKER:
                    applyKey(KeyTable.hitMarkerMap(), token, value, hitMarker,
                            subject(KeyTable.MARKER_HIT_MARKER, token), warnings);
                    break;
                case RING:
                    applyKey(KeyTable.ringMap(), token, value, ring,
                            subject(KeyTable.MARKER_RING, token), warnings);
                    break;
                case TARGET_TINT:
                    applyKey(KeyTable.targetTintMap(), token, value, targetTint,
                            subject(KeyTable.MARKER_TARGET_TINT, token), warnings);
                    break;
                case HEALTH_TINT:
                    applyKey(KeyTable.healthTintMap(), token, value, healthTint,
                            subject(KeyTable.MARKER_HEALTH_TINT, token), warnings);
                    break;
                case RULE:
                    // ruleDraft is non-null here because entering RULE always creates a draft.
                    applyKey(KeyTable.ruleMap(), token, value, ruleDraft, subject(KeyTable.MARKER_RULE, token), warnings);
                    break;
                case SKIP:
                default:
                    break;
            }
        }

        // Flushes the last rule when the body ends inside an RL section. After NM the draft was
        // already flushed and is null.
        if (ruleDraft != null) {
            addRule(rules, ruleDraft, warnings);
        }

        final HitMarkerSpec hm = hitMarker.build();
        final RingSpec rg = ring.build();
        final TintSpec tg = targetTint.build();
        final TintSpec hp = healthTint.build();
        final CrosshairProfile result = profile
                .base(base.build(hm, rg, tg, hp))
                .scoped(scoped.build(hm, rg, tg, hp))
                .drawn(drawn.build(hm, rg, tg, hp))
                .spread(spread.build())
                .rules(rules)
                .name(KeyTable.unescape(name.toString()))
                .build();
        return new CodecResult.Ok(result, warnings);
    }

    private static boolean isMarker(String token) {
        final int len = token.length();
        if (len < 1 || len > 2) {
            return false;
        }
        final char c0 = token.charAt(0);
        if (c0 < 'A' || c0 > 'Z') {
            return false;
        }
        if (len == 1) {
            // Single-letter markers are reserved for the sections.
            return true;
        }
        final char c1 = token.charAt(1);
        // The first char must be A-Z, so digit-led line keys such as "0b" are never markers.
        return (c1 >= 'A' && c1 <= 'Z') || (c1 >= '0' && c1 <= '9');
    }

    private static Sec sectionFor(String marker) {
        switch (marker) {
            case KeyTable.MARKER_BASE: return Sec.BASE;
            case KeyTable.MARKER_SCOPED: return Sec.SCOPED;
            case KeyTable.MARKER_DRAWN: return Sec.DRAWN;
            case KeyTable.MARKER_SPREAD: return Sec.SPREAD;
            case KeyTable.MARKER_HIT_MARKER: return Sec.HIT_MARKER;
            case KeyTable.MARKER_RING: return Sec.RING;
            case KeyTable.MARKER_TARGET_TINT: return Sec.TARGET_TINT;
            case KeyTable.MARKER_HEALTH_TINT: return Sec.HEALTH_TINT;
            case KeyTable.MARKER_RULE: return Sec.RULE;
            default: return null;
        }
    }

    /** Routes keys made of a group digit and a line key to a line group, everything else to the spec. */
    private static void applyCrosshairKey(SpecDraft draft, String token, String value, String marker,
            List<CodecResult.Warning> warnings) {
        // "3b" is routed to group 3 with line key "b". Any other shape, or a non-digit first char,
        // goes to the crosshair table.
        if (token.length() == 2) {
            final char c0 = token.charAt(0);
            if (c0 >= '0' && c0 <= '9') {
                final int group = c0 - '0';
                final String key = token.substring(1);
                applyKey(KeyTable.lineMap(), key, value, draft.lines[group],
                        subject(marker, token), warnings);
                return;
            }
        }
        applyKey(KeyTable.crosshairMap(), token, value, draft.spec, subject(marker, token), warnings);
    }

    private static String subject(String marker, String key) {
        // For example ("P", "0b") gives "P.0b"; root keys pass "" and stay bare.
        return marker.isEmpty() ? key : marker + "." + key;
    }

    /** Looks up {@code key}, checks the value, and applies it into {@code target}. */
    private static <O, B> void applyKey(Map<String, KeyTable.Entry<O, B>> table, String key, String value,
            B target, String subject, List<CodecResult.Warning> warnings) {
        final KeyTable.Entry<O, B> entry = table.get(key);
        // A missing target is reported the same way as an unknown key.
        if (entry == null || target == null) {
            warn(warnings, CodecResult.WarningKind.UNKNOWN_KEY, subject);
            return;
        }
        // Unparsable values are skipped; out-of-range values are still applied.
        // The literal stays attached to the warning either way.
        final KeyTable.Check check = entry.check(value);
        if (check == KeyTable.Check.UNPARSABLE) {
            warn(warnings, CodecResult.WarningKind.BAD_VALUE, subject, value);
            return;
        }
        if (check == KeyTable.Check.OUT_OF_RANGE) {
            warn(warnings, CodecResult.WarningKind.OUT_OF_RANGE, subject, value);
        }
        // A value can draw two warnings: OUT_OF_RANGE from the check and BAD_VALUE when apply
        // still rejects it.
        if (!entry.apply(target, value)) {
            warn(warnings, CodecResult.WarningKind.BAD_VALUE, subject, value);
        }
    }

    private static void addRule(List<ContextRule> rules, KeyTable.RuleDraft draft,
            List<CodecResult.Warning> warnings) {
        // Rules beyond 64 are dropped, each with its own TRUNCATED_CONTENT warning while the
        // warning cap allows. CodeWriter also writes at most 64.
        if (rules.size() >= CrosshairProfile.RULE_COUNT_MAX) {
            warn(warnings, CodecResult.WarningKind.TRUNCATED_CONTENT, KeyTable.MARKER_RULE,
                    Integer.toString(CrosshairProfile.RULE_COUNT_MAX));
            return;
        }
        rules.add(draft.build());
    }

    /**
     * Consumes the {@code NM} chunk tokens verbatim to the end of the body. The
     * name is pure payload here: nothing inside it is parsed as a section or a
     * key.
     */
    private static int consumeName(String code, int from, int bodyEnd, StringBuilder out) {
        int pos = from;
        while (pos < bodyEnd && code.charAt(pos) == ';') {
            pos++;
            final int cut = code.indexOf(';', pos);
            final int stop = (cut < 0 || cut > bodyEnd) ? bodyEnd : cut;
            // A chunk that would cross 512 is dropped whole, but a later, shorter chunk can still
            // fit. At 500 chars, a 20-char chunk is dropped and a following 10-char chunk is
            // appended.
            if (out.length() + (stop - pos) <= MAX_NAME_ESCAPED) {
                out.append(code, pos, stop);
            }
            pos = stop;
        }
        // The loop always reaches bodyEnd, because each chunk stops at the next ';' or at bodyEnd.
        return bodyEnd;
    }

    private static void warn(List<CodecResult.Warning> warnings, CodecResult.WarningKind kind, String subject) {
        warn(warnings, kind, subject, "");
    }

    private static void warn(List<CodecResult.Warning> warnings, CodecResult.WarningKind kind,
            String subject, String detail) {
        // The cap is checked before every add, so the list never exceeds 64. Nothing records that
        // later warnings were lost.
        if (warnings.size() >= MAX_WARNINGS) {
            return;
        }
        warnings.add(new CodecResult.Warning(kind, subject, detail));
    }
}
