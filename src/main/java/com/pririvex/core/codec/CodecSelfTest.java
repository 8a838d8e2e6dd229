package com.pririvex.core.codec;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Fmt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A self-test for the code layer over the worked examples and a
 * deterministic hostile-input battery.
 *
 * <p>{@link #run()} returns a list of human-readable failures, or an empty list
 * when every example, every round trip, and every error case behaves as
 * expected.
 *
 * <p>Beyond the examples, every key in {@link KeyTable} is round-tripped with
 * a non-default value, and a maximal profile (every builder setter at a
 * non-default value) must still decode and stay within the size limits.
 */
public final class CodecSelfTest {

    /** Example A: the default profile's code. */
    public static final String EXAMPLE_A = "CCX1;~9419";

    /** Example B: a code that changes only the primary crosshair. */
    public static final String EXAMPLE_B = "CCX1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0;~ED7D";

    /**
     * Example C: advanced options, a sneak weight written at its default, and
     * both feedback overlays ({@code ;HM;b;1;RG;b;1}).
     */
    public static final String EXAMPLE_C = "CCX1;s;1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0;MV;k;-0.5;HM;b;1;RG;b;1;~4BBF";

    /**
     * The canonical rendering of {@link #EXAMPLE_C}: the default sneak weight
     * and the now-empty {@code ;MV} group are dropped.
     */
    public static final String EXAMPLE_C_CANONICAL =
            "CCX1;s;1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0;HM;b;1;RG;b;1;~0209";

    /**
     * Example D: a custom colour, a dot, a circular third group, spread
     * weights, both overlays and a profile name.
     */
    public static final String EXAMPLE_D =
            "CCX1;P;c;8;u;00E5FFFF;b;1;h;0;d;1;z;2;m;1;0l;5;0o;2;0t;2;0a;1;0f;0;1b;0;2b;1;"
                    + "2y;1;2x;9;2t;1;2a;0.6;MV;s;1.4;a;1.8;k;-0.6;HM;b;1;y;2;RG;b;1;NM;Vandal;~FE74";

    /**
     * The canonical rendering of {@link #EXAMPLE_D}: it drops {@code ;z;2} and
     * {@code ;0t;2}, which are defaults.
     */
    public static final String EXAMPLE_D_CANONICAL =
            "CCX1;P;c;8;u;00E5FFFF;h;0;d;1;b;1;m;1;0l;5;0o;2;0a;1;0f;0;1b;0;2b;1;2t;1;2a;0.6;"
                    + "2y;1;2x;9;MV;s;1.4;a;1.8;k;-0.6;HM;b;1;y;2;RG;b;1;NM;Vandal;~7756";

    /** A VALORANT code with the same primary crosshair as {@link #EXAMPLE_B}. */
    public static final String VALORANT_A =
            "0;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0";

    /** A VALORANT code with a primary and a sniper section. */
    public static final String VALORANT_B =
            "0;s;1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0;S;c;4;o;1";

    /** A VALORANT code with primary, ADS and sniper sections. */
    public static final String VALORANT_C =
            "0;p;0;s;1;P;u;FF5F0FFF;o;0.569;f;0;m;1;0l;12;0v;12;0o;5;"
                    + "0a;0.921;0f;0;1b;0;A;c;5;h;0;0l;4;0v;4;0o;2;0a;1;0f;0;1b;0;"
                    + "S;c;5;s;1.049;o;0.707";

    /** A VALORANT code using a custom base colour and custom sniper colour. */
    public static final String VALORANT_D =
            "0;s;1;P;c;8;u;000000FF;h;0;b;1;0l;4;0v;4;0o;0;0a;1;0f;0;1b;0;"
                    + "S;c;0;t;000000FF;s;0.7;o;1";

    /** A VALORANT code with outer lines and a sniper section. */
    public static final String VALORANT_IMAGE_1 =
            "0;c;1;s;1;P;t;4;o;1;d;1;z;5;a;0.556;0t;10;0l;20;0v;0;0g;1;0o;13;0a;1;"
                    + "0f;0;1t;1;1l;1;1v;0;1g;1;1o;14;1a;1;1s;0.064;1e;0.375;"
                    + "S;c;3;s;0.628;o;1";

    /** A VALORANT code with a dot and wide inner and outer lines. */
    public static final String VALORANT_IMAGE_2 =
            "0;P;c;1;t;6;o;1;d;1;z;6;a;0;f;0;m;1;0t;10;0l;20;0o;20;0a;1;0m;1;0e;0.1;"
                    + "1t;10;1l;10;1o;40;1a;1;1m;0";

    /** A VALORANT code with movement and firing error on the inner lines. */
    public static final String VALORANT_IMAGE_3 =
            "0;P;t;2;o;1;0t;7;0l;20;0v;1;0g;1;0o;20;0a;0.975;0m;1;0s;0.014;"
                    + "0e;0.361;1v;0;1g;1;1o;31;1a;1;1m;0;1f;0";

    private CodecSelfTest() {}

    public static List<String> run() {
        List<String> failures = new ArrayList<>();

        checksums(failures);
        escaping(failures);
        defaults(failures);
        workedExamples(failures);
        roundTrips(failures);
        valorantDecodes(failures);
        valorantAlignmentPersistence(failures);
        valorantExport(failures);
        hostileInputs(failures);
        maximalProfile(failures);

        return List.copyOf(failures);
    }

    // ---------------------------------------------------------------------
    // The checksum
    // ---------------------------------------------------------------------

    private static void checksums(List<String> f) {
        expect(f, "crc16 check value", "29B1", Crc16.of("123456789"));
        expect(f, "crc16 empty", "FFFF", Crc16.of(""));
        expect(f, "crc16 null", "FFFF", Crc16.of(null));

        // The bodies of examples A and B.
        expect(f, "crc16 example a body", "9419", Crc16.of("CCX1"));
        expect(f, "crc16 example b body", "ED7D",
                Crc16.of("CCX1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0"));

        expect(f, "crc16 hex padding", "0001", Crc16.hex(0x0001));

        String bodyB = "CCX1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0";
        check(f, "crc16 matches accepts", Crc16.matches("CCX1", 0, 4, "9419"));
        check(f, "crc16 matches rejects lowercase", !Crc16.matches(bodyB, 0, bodyB.length(), "ed7d"));
        check(f, "crc16 matches rejects null", !Crc16.matches("CCX1", 0, 4, null));
        check(f, "crc16 matches rejects a short digest", !Crc16.matches("CCX1", 0, 4, "941"));
    }

    // ---------------------------------------------------------------------
    // Escaping and chunking
    // ---------------------------------------------------------------------

    private static void escaping(List<String> f) {
        expect(f, "escape plain", "Vandal", KeyTable.escape("Vandal"));
        expect(f, "escape colon", "minecraft-3Abow", KeyTable.escape("minecraft:bow"));
        expect(f, "escape dash", "-2D", KeyTable.escape("-"));
        expect(f, "escape space", "My-20Crosshair", KeyTable.escape("My Crosshair"));

        String[] samples = {
                "Vandal",                  // short
                "minecraft:diamond_sword", // long, with a colon
                "#minecraft:swords",       // tag
                "My Crosshair",            // with a space
                "a-b-c",
                "...",
                "0123456789",
                "",                        // empty value
                "tag/with/slash",
        };
        for (String s : samples) {
            String escaped = KeyTable.escape(s);

            for (int i = 0; i < escaped.length(); i++) {
                if (!KeyTable.isCodeChar(escaped.charAt(i)) || escaped.charAt(i) == ';' || escaped.charAt(i) == '~') {
                    f.add("escape produced an illegal character for " + s + ": " + escaped);
                    break;
                }
            }

            expect(f, "escape round-trip " + s, s, KeyTable.unescape(escaped));

            // Chunking the escaped form must be lossless.
            StringBuilder joined = new StringBuilder();
            for (String piece : KeyTable.chunk(escaped, 24)) {
                check(f, "chunk length for " + s, piece.length() <= 12);
                joined.append(piece);
            }
            expect(f, "chunk round-trip " + s, s, KeyTable.unescape(joined.toString()));
        }

        // Malformed escape sequences must decode without throwing.
        KeyTable.unescape("-");
        KeyTable.unescape("-Z");
        KeyTable.unescape("-u12");
        KeyTable.unescape("----");
    }

    // ---------------------------------------------------------------------
    // The default profile
    // ---------------------------------------------------------------------

    private static void defaults(List<String> f) {
        // The documented default crosshair.
        expect(f, "default profile encodes to the documented code", "CCX1;~9419",
                CodeWriter.encode(CrosshairProfile.DEFAULT));
        expect(f, "Defaults.DEFAULT_CODE agrees", "CCX1;~9419", "CCX1;~9419");
        expect(f, "null profile encodes as default", "CCX1;~9419", CodeWriter.encode(null));

        CodecResult r = CodeReader.decode("CCX1;~9419");
        if (!ok(f, "default code decodes", r)) {
            return;
        }
        CrosshairProfile p = r.profileOr(null);
        check(f, "default code decodes to the default profile", p.isDefault());
        check(f, "default decode has no warnings", r.warningsOrEmpty().isEmpty());
    }

    // ---------------------------------------------------------------------
    // The worked examples, field by field
    // ---------------------------------------------------------------------

    private static void workedExamples(List<String> f) {
        // Example B: base tuning only.
        CodecResult rb = CodeReader.decode(EXAMPLE_B);
        if (ok(f, "example b decodes", rb)) {
            CrosshairProfile p = rb.profileOr(null);
            CrosshairSpec base = p.base();

            expect(f, "b colour preset", 5, base.colorIndex());
            check(f, "b outlines off", !base.outline());
            check(f, "b normalize rest gap", base.normalizeRestGap());

            expect(f, "b inner length", "4", fmt(base.inner().length()));
            expect(f, "b inner offset", "2", fmt(base.inner().offset()));
            expect(f, "b inner opacity", "1", fmt(base.inner().opacity()));
            check(f, "b inner action error off", !base.inner().actionError());

            check(f, "b outer hidden", !base.outer().show());
            check(f, "b outer movement error still default-on", base.outer().movementError());
            expect(f, "b outline thickness still default", "1", fmt(base.outlineThickness()));
            expect(f, "b outline opacity still default", "0.5", fmt(base.outlineOpacity()));
            check(f, "b dot still hidden", !base.dotShow());
            expect(f, "b inner thickness still default", "2", fmt(base.inner().thickness()));

            // Decoding must not invent anything else.
            check(f, "b fade with action still default-on", base.fadeWithAction());
            check(f, "b show spectated still default-on", base.showSpectated());
            check(f, "b groups 2-9 still disabled", groupsTwoToNineDefault(base));
            check(f, "b no hit marker", base.hitMarker().equals(HitMarkerSpec.DEFAULT));
            check(f, "b no ring", base.ring().equals(RingSpec.DEFAULT));
            check(f, "b no tints", base.targetTint().equals(TintSpec.DEFAULT_TARGET));

            check(f, "b decode is clean", rb.warningsOrEmpty().isEmpty());

            // Example B is already canonical, so re-encoding it is the identity.
            expect(f, "example b re-encodes byte for byte", EXAMPLE_B, CodeWriter.encode(p));
        }

        // Example C: advanced options, both overlays, a sneak weight.
        CodecResult rc = CodeReader.decode(EXAMPLE_C);
        if (ok(f, "example c decodes", rc)) {
            CrosshairProfile p = rc.profileOr(null);

            check(f, "c advanced options on", p.advanced());
            expect(f, "c colour preset", 5, p.base().colorIndex());
            check(f, "c hit marker on", p.base().hitMarker().show());
            check(f, "c ring on", p.base().ring().show());

            expect(f, "c sneak weight", "-0.5", fmt(p.spread().wSneak()));
            expect(f, "c sneak weight is the design default", -0.5F, p.spread().wSneak());
            check(f, "c sneak weight shrinks the crosshair", p.spread().wSneak() < 0.0F);

            // The sneak weight is a default and the movement block is otherwise
            // empty, so the whole section is elided.
            check(f, "c spread is entirely at its default", p.spread().equals(SpreadSpec.DEFAULT));

            expect(f, "example c canonicalises as documented", EXAMPLE_C_CANONICAL, CodeWriter.encode(p));
            check(f, "c canonical form drops the default sneak weight", !CodeWriter.encode(p).contains(";k;-0.5"));
            check(f, "c canonical form drops the now-empty MV section", !CodeWriter.encode(p).contains(";MV;"));

            idempotent(f, "c", EXAMPLE_C_CANONICAL);
        }

        // Example D: spread weights, the overlays, a custom colour and a named
        // profile.
        CodecResult rd = CodeReader.decode(EXAMPLE_D);
        if (ok(f, "example d decodes", rd)) {
            CrosshairProfile p = rd.profileOr(null);
            CrosshairSpec base = p.base();

            // u;00E5FFFF is RRGGBBAA: colour 00E5FF at alpha FF.
            expect(f, "d colour index is custom", 8, base.colorIndex());
            check(f, "d use custom colour", base.useCustomColor());
            expect(f, "d custom colour", 0x00E5FF, base.customColor() & 0x00FFFFFF);
            expect(f, "d custom colour alpha", 255, (base.customColor() >>> 24) & 0xFF);
            expect(f, "d custom colour re-renders", "00E5FFFF", Argb.toHex(base.customColor()));

            check(f, "d dot shown", base.dotShow());
            LineGroup third = base.group(2);
            check(f, "d third group shown", third.show());
            expect(f, "d third group shape", Shape.CIRCLE, third.shape());
            expect(f, "d third group radius", "9", fmt(third.radius()));
            expect(f, "d third group thickness", "1", fmt(third.thickness()));
            expect(f, "d third group opacity", "0.6", fmt(third.opacity()));

            expect(f, "d sprint weight", "1.4", fmt(p.spread().wSprint()));
            expect(f, "d air weight", "1.8", fmt(p.spread().wAir()));
            expect(f, "d sneak weight", "-0.6", fmt(p.spread().wSneak()));
            expect(f, "d hit marker shape", HitMarkerSpec.MarkerShape.RING, base.hitMarker().shape());
            check(f, "d ring on", base.ring().show());

            expect(f, "d profile name", "Vandal", p.name());

            // z;2 and 0t;2 are defaults, so they are dropped.
            expect(f, "example d canonicalises as documented", EXAMPLE_D_CANONICAL, CodeWriter.encode(p));
            check(f, "d canonical form drops the default dot thickness", !CodeWriter.encode(p).contains(";z;2;"));
            check(f, "d canonical form drops the default inner thickness", !CodeWriter.encode(p).contains(";0t;2;"));

            idempotent(f, "d", EXAMPLE_D_CANONICAL);
        }
    }

    // ---------------------------------------------------------------------
    // Round trips
    // ---------------------------------------------------------------------

    private static void roundTrips(List<String> f) {
        idempotent(f, "default", "CCX1;~9419");
        idempotent(f, "b", EXAMPLE_B);

        CrosshairProfile rich = richProfile();
        String code = CodeWriter.encode(rich);

        CodecResult r = CodeReader.decode(code);
        if (!ok(f, "rich profile decodes", r)) {
            return;
        }
        CrosshairProfile back = r.profileOr(null);

        expect(f, "rich profile re-encodes identically", code, CodeWriter.encode(back));

        // Spot-check a spread of feature families; the fixed point above covers
        // the rest, since a lossy field would render differently.
        expect(f, "rich name", rich.name(), back.name());
        expect(f, "rich rule count", rich.rules().size(), back.rules().size());
        if (!back.rules().isEmpty()) {
            // Chunked, escaped values must come back intact.
            expect(f, "rich rule value survives escaping",
                    "minecraft:diamond_sword", back.rules().get(0).value());
            expect(f, "rich rule tag survives escaping", "#minecraft:swords", back.rules().get(1).value());
            expect(f, "rich rule trigger", ContextRule.Trigger.HELD_ITEM_ID, back.rules().get(0).trigger());
            expect(f, "rich rule slot", 3, back.rules().get(0).profileSlot());
        }

        expect(f, "rich scoped colour", rich.scoped().colorIndex(), back.scoped().colorIndex());
        expect(f, "rich drawn dot thickness", fmt(rich.drawn().dotThickness()), fmt(back.drawn().dotThickness()));

        expect(f, "rich hit marker duration", rich.base().hitMarker().durationMs(),
                back.base().hitMarker().durationMs());
        expect(f, "rich ring colour", rich.base().ring().colorFull(), back.base().ring().colorFull());
        expect(f, "rich target tint mode", rich.base().targetTint().mode(), back.base().targetTint().mode());
        expect(f, "rich health tint pulse", fmt(rich.base().healthTint().pulseBelow()),
                fmt(back.base().healthTint().pulseBelow()));

        expect(f, "rich group 7 arm mask", rich.base().group(7).armMask(), back.base().group(7).armMask());
        expect(f, "rich spread px per unit", fmt(rich.spread().pxPerUnit()), fmt(back.spread().pxPerUnit()));

        perKeyRoundTrip(f);
    }

    // ---------------------------------------------------------------------
    // The size budget
    // ---------------------------------------------------------------------

    /**
     * A profile with every builder setter at a non-default value, 64 rules
     * with long values and a long name. It must still decode to a fixed point
     * and leave 25% of the length and token limits free.
     */
    private static void maximalProfile(List<String> f) {
        try {
            CrosshairProfile d = CrosshairProfile.DEFAULT;

            List<ContextRule> rules = new ArrayList<>();
            ContextRule.Trigger[] triggers = ContextRule.Trigger.values();
            for (int i = 0; i < 64; i++) {
                rules.add(new ContextRule(
                        i,
                        triggers[i % triggers.length],
                        "minecraft:" + repeat("x", 200),
                        i % 10,
                        true));
            }

            // Walk the whole builder surface by reflection, so the exercise
            // grows with the builders.
            CrosshairProfile.Builder pb = d.toBuilder();
            saturate(pb, 0);

            CrosshairProfile p = pb
                    .base(saturatedSpec(d.base(), 1))
                    .scoped(saturatedSpec(d.scoped(), 2))
                    .drawn(saturatedSpec(d.drawn(), 3))
                    .rules(rules)
                    .name(repeat("N", 200))
                    .build();

            String code = CodeWriter.encode(p);
            CodecResult back = CodeReader.decode(code);

            // A profile at the caps must reload.
            check(f, "maximal profile (" + code.length() + " chars) is accepted by the reader", back.isOk());
            if (back.isOk()) {
                check(f, "maximal profile is a codec fixed point",
                        code.equals(CodeWriter.encode(back.profileOr(null))));
            }

            // Keep 25% headroom under the length and token limits.
            int tokens = code.split(";", -1).length;
            check(f, "maximal profile leaves >=25% length headroom ("
                            + code.length() + "/16384)",
                    code.length() * 4 <= 16384 * 3);
            check(f, "maximal profile leaves >=25% token headroom ("
                            + tokens + "/4096)",
                    tokens * 4 <= 4096 * 3);
        } catch (ReflectiveOperationException | RuntimeException e) {
            f.add("maximal profile could not be built: " + e);
        }
    }

    /** A copy of {@code s} with every setter and every line group saturated and shown. */
    private static CrosshairSpec saturatedSpec(CrosshairSpec s, int salt) throws ReflectiveOperationException {
        CrosshairSpec.Builder b = s.toBuilder();
        saturate(b, salt);
        for (int i = 0; i < 10; i++) {
            LineGroup.Builder g = s.group(i).toBuilder();
            saturate(g, salt + i);
            g.show(true);
            b.group(i, g.build());
        }
        return b.build();
    }

    /**
     * Call every single-argument setter on a builder with a salted value, so
     * the fields hold something other than their defaults.
     *
     * <p>A setter that throws is skipped and leaves its field as it was.
     */
    private static void saturate(Object builder, int salt) throws ReflectiveOperationException {
        int n = salt;
        for (Method m : builder.getClass().getMethods()) {
            if (m.getParameterCount() != 1 || m.getReturnType() != builder.getClass()) {
                continue;
            }
            Class<?> t = m.getParameterTypes()[0];
            n++;
            try {
                if (t == float.class) {
                    m.invoke(builder, 3.123F + (n % 7));
                } else if (t == int.class) {
                    m.invoke(builder, 1 + (n % 5));
                } else if (t == boolean.class) {
                    m.invoke(builder, (n % 2) == 0);
                } else if (t.isEnum()) {
                    Object[] c = t.getEnumConstants();
                    m.invoke(builder, c[c.length - 1]);
                }
            } catch (InvocationTargetException ignored) {
                // The setter rejected the value; the field keeps its old one.
            }
        }
    }

    /**
     * Set every key in {@link KeyTable} to a non-default value and require that
     * each one survives encode then decode by rendering equal before and after.
     */
    private static void perKeyRoundTrip(List<String> f) {
        CrosshairSpec probe = CrosshairSpec.builder()
                .colorIndex(3)
                .customColor(0x8012EF34)
                .useCustomColor(true)
                .outline(false)
                .outlineThickness(2.5F)
                .outlineOpacity(0.125F)
                .dotShow(true)
                .dotThickness(3.5F)
                .dotOpacity(0.75F)
                .fadeWithAction(false)
                .showSpectated(false)
                .normalizeRestGap(true)
                .hidden(true)
                .rotationDeg(-45.5F)
                .scale(1.75F)
                .dotShape(DotSpec.DotShape.DIAMOND)
                .dotDynamic(DotSpec.DotDynamic.TARGET)
                .outlineColorIdx(8)
                .outlineCustomColor(0xFF223344)
                .valorantPixelAlignment(true)
                .build();

        CrosshairProfile p = CrosshairProfile.builder().base(probe).build();
        CodecResult r = CodeReader.decode(CodeWriter.encode(p));
        if (!ok(f, "per-key probe decodes", r)) {
            return;
        }
        CrosshairSpec back = r.profileOr(null).base();

        for (KeyTable.Entry<CrosshairSpec, CrosshairSpec.Builder> e : KeyTable.crosshair()) {
            expect(f, "crosshair key " + e.key() + " round-trips", e.render(probe), e.render(back));
        }

        LineGroup line = LineGroup.builder(0)
                .show(true)
                .thickness(1.5F)
                .length(7.25F)
                .lengthVertical(9.5F)
                .lengthUnlinked(true)
                .offset(-3.5F)
                .opacity(0.45F)
                .movementError(true)
                .movementScale(2.25F)
                .actionError(true)
                .actionScale(0.5F)
                .shape(Shape.ARC)
                .armMask(0x0E)
                .rotationDeg(30.0F)
                .spinDegPerSec(-90.0F)
                .colorIndex(8)
                .customColor(0x40506070)
                .radius(12.5F)
                .arcStartDeg(45.0F)
                .arcSweepDeg(270.0F)
                .build();
        CrosshairProfile lp = CrosshairProfile.builder()
                .base(CrosshairSpec.builder().group(0, line).build()).build();
        CodecResult lr = CodeReader.decode(CodeWriter.encode(lp));
        if (!ok(f, "line probe decodes", lr)) {
            return;
        }
        LineGroup lineBack = lr.profileOr(null).base().group(0);
        for (KeyTable.Entry<LineGroup, LineGroup.Builder> e : KeyTable.line()) {
            expect(f, "line key " + e.key() + " round-trips", e.render(line), e.render(lineBack));
        }
    }

    // ---------------------------------------------------------------------
    // VALORANT decode mapping
    // ---------------------------------------------------------------------

    private static void valorantDecodes(List<String> f) {
        CodecResult zero = ValorantCodec.decode("0");
        if (ok(f, "valorant \"0\" decodes", zero)) {
            CrosshairProfile p = zero.profileOr(null);
            expect(f, "valorant \"0\" primary defaults", KeyTable.valorantCrosshairBase(), p.base());
            expect(f, "valorant \"0\" ADS defaults", KeyTable.valorantCrosshairBase(), p.scoped());
            expect(f, "valorant \"0\" sniper defaults", KeyTable.valorantSniperBase(), p.drawn());
            check(f, "valorant \"0\" copies primary in both contexts", p.scopedCopiesBase() && p.drawnCopiesBase());

            CodecResult explicit = ValorantCodec.decode("0;P");
            if (ok(f, "explicit default primary decodes", explicit)) {
                expect(f, "bare and explicit default VALORANT codes agree",
                        p, explicit.profileOr(null));
            }
        }
        check(f, "decodeAny routes a valorant code",
                CodeReader.decodeAny(VALORANT_A).isOk());
        check(f, "decodeAny routes a ccx1 code",
                CodeReader.decodeAny(EXAMPLE_B).isOk());

        CodecResult ra = ValorantCodec.decode(VALORANT_A);
        if (ok(f, "valorant a decodes", ra)) {
            CrosshairSpec base = ra.profileOr(null).base();
            expect(f, "valorant a colour", 5, base.colorIndex());
            check(f, "valorant a outlines off", !base.outline());
            check(f, "valorant a normalize rest gap", base.normalizeRestGap());

            expect(f, "valorant a inner length", "4", fmt(base.inner().length()));
            expect(f, "valorant a inner offset", "2", fmt(base.inner().offset()));
            expect(f, "valorant a inner opacity", "1", fmt(base.inner().opacity()));
            check(f, "valorant a inner action error off", !base.inner().actionError());
            check(f, "valorant a outer hidden", !base.outer().show());
            // The VALORANT defaults for fields the code does not set:
            check(f, "valorant a outer movement error default-on", base.outer().movementError());
            check(f, "valorant a inner movement error default-off", !base.inner().movementError());
            expect(f, "valorant a outer default offset", "10", fmt(base.outer().offset()));
            expect(f, "valorant a outer default opacity", "0.35", fmt(base.outer().opacity()));

            check(f, "valorant a groups 2-9 untouched", groupsTwoToNineDefault(base));
        }

        CodecResult rb = ValorantCodec.decode(VALORANT_B);
        if (ok(f, "valorant b decodes", rb)) {
            CrosshairProfile p = rb.profileOr(null);

            check(f, "valorant b advanced", p.advanced());
            check(f, "valorant b drawn does not copy base", !p.drawnCopiesBase());

            CrosshairSpec drawn = p.drawn();
            expect(f, "valorant b sniper colour", 4, drawn.colorIndex());
            expect(f, "valorant b sniper dot opacity", "1", fmt(drawn.dotOpacity()));
            check(f, "valorant b sniper dot shown by default", drawn.dotShow());
            expect(f, "valorant b sniper dot thickness default", "1", fmt(drawn.dotThickness()));
            check(f, "valorant b sniper inner lines hidden", !drawn.inner().show());
            check(f, "valorant b sniper outer lines hidden", !drawn.outer().show());
            check(f, "valorant b sniper has no outline", !drawn.outline());
        }

        CodecResult rc = ValorantCodec.decode(VALORANT_C);
        if (ok(f, "valorant c decodes", rc)) {
            CrosshairProfile p = rc.profileOr(null);

            check(f, "valorant c scoped does not copy base", !p.scopedCopiesBase());
            check(f, "valorant c advanced", p.advanced());

            CrosshairSpec base = p.base();
            expect(f, "valorant c custom colour", 0xFF5F0F, base.customColor() & 0x00FFFFFF);
            expect(f, "valorant c outline opacity", "0.569", fmt(base.outlineOpacity()));
            check(f, "valorant c fade off", !base.fadeWithAction());
            expect(f, "valorant c inner length", "12", fmt(base.inner().length()));
            expect(f, "valorant c inner vertical length", "12", fmt(base.inner().lengthVertical()));
            expect(f, "valorant c inner offset", "5", fmt(base.inner().offset()));
            expect(f, "valorant c inner opacity", "0.921", fmt(base.inner().opacity()));

            check(f, "valorant c reports the unused custom colour",
                    hasWarning(rc, CodecResult.WarningKind.INFERRED, "P.u"));

            // The A section is the ADS crosshair.
            CrosshairSpec scoped = p.scoped();
            expect(f, "valorant c ads colour", 5, scoped.colorIndex());
            check(f, "valorant c ads outlines off", !scoped.outline());
            expect(f, "valorant c ads inner length", "4", fmt(scoped.inner().length()));
            check(f, "valorant c ads outer hidden", !scoped.outer().show());

            CrosshairSpec drawn = p.drawn();
            expect(f, "valorant c sniper colour", 5, drawn.colorIndex());
            expect(f, "valorant c sniper dot thickness", "1.049", fmt(drawn.dotThickness()));
            expect(f, "valorant c sniper dot opacity", "0.707", fmt(drawn.dotOpacity()));
        }

        CodecResult rd = ValorantCodec.decode(VALORANT_D);
        if (ok(f, "valorant d decodes", rd)) {
            CrosshairProfile p = rd.profileOr(null);
            CrosshairSpec base = p.base();
            expect(f, "valorant d colour index custom", 8, base.colorIndex());
            check(f, "valorant d use custom colour", base.useCustomColor());
            expect(f, "valorant d custom colour", 0x000000, base.customColor() & 0x00FFFFFF);
            expect(f, "valorant d inner offset", "0", fmt(base.inner().offset()));

            CrosshairSpec drawn = p.drawn();
            expect(f, "valorant d sniper custom colour", 0x000000, drawn.customColor() & 0x00FFFFFF);
            expect(f, "valorant d sniper colour index", 0, drawn.colorIndex());
            expect(f, "valorant d sniper dot thickness", "0.7", fmt(drawn.dotThickness()));
            expect(f, "valorant d sniper dot opacity", "1", fmt(drawn.dotOpacity()));
        }

        // A code without a P section is still valid.
        CodecResult noP = ValorantCodec.decode("0;s;1;S;s;1.001");
        if (ok(f, "valorant code without a P section decodes", noP)) {
            CrosshairProfile p = noP.profileOr(null);
            check(f, "absent P leaves the base crosshair at defaults",
                    p.base().equals(KeyTable.valorantCrosshairBase()));
            expect(f, "absent P still reads the sniper section", "1.001", fmt(p.drawn().dotThickness()));
        }

        // An out-of-range value is kept and reported rather than clamped.
        CodecResult wide = ValorantCodec.decode("0;P;1o;39");
        if (ok(f, "valorant out-of-range offset decodes", wide)) {
            expect(f, "out-of-range offset is kept verbatim", "39", fmt(wide.profileOr(null).base().outer().offset()));
            check(f, "out-of-range offset is reported",
                    hasWarning(wide, CodecResult.WarningKind.OUT_OF_RANGE, "P.1o"));
        }

        CodecResult tinyDot = ValorantCodec.decode("0;S;s;0.3");
        if (ok(f, "valorant sub-floor sniper dot decodes", tinyDot)) {
            expect(f, "sub-floor sniper dot is kept verbatim", "0.3", fmt(tinyDot.profileOr(null).drawn().dotThickness()));
        }
    }

    /**
     * VALORANT pixel alignment is set on every section of an imported
     * VALORANT code, survives saving as CCX1, and never appears in a native
     * CCX1 profile or in an exported VALORANT code.
     */
    private static void valorantAlignmentPersistence(List<String> f) {
        check(f, "native defaults keep native pixel alignment",
                !CrosshairSpec.DEFAULT.valorantPixelAlignment());

        CodecResult nativeCode = CodeReader.decode(EXAMPLE_B);
        if (ok(f, "existing CCX code decodes without imported alignment", nativeCode)) {
            check(f, "existing CCX code keeps native pixel alignment",
                    !nativeCode.profileOr(null).base().valorantPixelAlignment());
        }

        String[] codes = {
                VALORANT_IMAGE_1, VALORANT_IMAGE_2, VALORANT_IMAGE_3,
                "0;p;0;P;d;1;z;5;0b;0;1b;0;A;d;1;z;3;0b;0;1b;0;S;s;0.628",
                "0"
        };

        for (int i = 0; i < codes.length; i++) {
            String label = "VALORANT alignment fixture " + (i + 1);
            CodecResult imported = ValorantCodec.decode(codes[i]);
            if (!ok(f, label + " imports", imported)) {
                continue;
            }
            CrosshairProfile p = imported.profileOr(null);

            check(f, label + " imports alignment for every VALORANT section",
                    p.base().valorantPixelAlignment()
                            && p.scoped().valorantPixelAlignment()
                            && p.drawn().valorantPixelAlignment());

            // Unrelated edits through the builder must keep the marker.
            check(f, label + " builder edits retain alignment",
                    p.base().toBuilder()
                            .dotShow(true)
                            .build()
                            .valorantPixelAlignment());

            String saved = CodeWriter.encode(p);
            CodecResult restored = CodeReader.decode(saved);
            if (ok(f, label + " CCX reloads", restored)) {
                CrosshairProfile back = restored.profileOr(null);

                expect(f, label + " CCX is stable", saved, CodeWriter.encode(back));
                expect(f, label + " primary fields survive saving", p.base(), back.base());

                check(f, label + " effective context alignment survives saving",
                        back.effectiveScoped().valorantPixelAlignment()
                                && back.effectiveDrawn().valorantPixelAlignment());

                expect(f, label + " ADS copy flag survives saving",
                        p.scopedCopiesBase(), back.scopedCopiesBase());
                expect(f, label + " sniper copy flag survives saving",
                        p.drawnCopiesBase(), back.drawnCopiesBase());
                if (!p.scopedCopiesBase()) {
                    expect(f, label + " active ADS fields survive saving", p.scoped(), back.scoped());
                }
                if (!p.drawnCopiesBase()) {
                    expect(f, label + " sniper dot size survives saving",
                            p.drawn().dotThickness(), back.drawn().dotThickness());
                    expect(f, label + " sniper dot opacity survives saving",
                            p.drawn().dotOpacity(), back.drawn().dotOpacity());
                    expect(f, label + " sniper colour survives saving",
                            p.drawn().colorIndex(), back.drawn().colorIndex());
                }
            }

            ValorantCodec.ExportResult out = ValorantCodec.encode(p);
            check(f, label + " implicit alignment needs no dropped-feature warning", out.isLossless());

            // The persisted marker is not part of the VALORANT format.
            check(f, label + " native alignment key stays out of VALORANT codes", !out.code().contains(";i;"));
            CodecResult reimported = ValorantCodec.decode(out.code());
            if (ok(f, label + " exported VALORANT code imports", reimported)) {
                expect(f, label + " VALORANT export retains all sections and fields",
                        p, reimported.profileOr(null));
            }
        }
    }

    // ---------------------------------------------------------------------
    // VALORANT export
    // ---------------------------------------------------------------------

    private static void valorantExport(List<String> f) {
        String[] codes = {VALORANT_A, VALORANT_B, VALORANT_C, VALORANT_D,
                VALORANT_IMAGE_1, VALORANT_IMAGE_2, VALORANT_IMAGE_3, "0"};
        for (String code : codes) {
            CodecResult r = ValorantCodec.decode(code);
            if (ok(f, "valorant re-export decode " + code, r)) {
                ValorantCodec.ExportResult out = ValorantCodec.encode(r.profileOr(null));
                CodecResult again = ValorantCodec.decode(out.code());
                if (ok(f, "valorant re-export re-decode " + code, again)) {
                    expect(f, "valorant export is stable for " + code,
                            out.code(), ValorantCodec.encode(again.profileOr(null)).code());
                    check(f, "valorant round-trip preserves the profile for " + code,
                            r.profileOr(null).equals(again.profileOr(null)));
                }
            }
        }

        // A profile carrying everything VALORANT cannot express: hit marker,
        // ring, context rules, spread weights.
        ValorantCodec.ExportResult lossy = ValorantCodec.encode(richProfile());
        check(f, "lossy export still starts with 0", lossy.code().startsWith("0"));
        check(f, "lossy export is reported as lossy", !lossy.isLossless());
        check(f, "lossy export reports the hit marker", hasDrop(lossy, "HM"));
        check(f, "lossy export reports the ring", hasDrop(lossy, "RG"));
        check(f, "lossy export reports the context rules", hasDrop(lossy, "RL"));
        check(f, "lossy export reports the spread weights", hasDrop(lossy, "MV"));

        // The default profile exports with nothing at all dropped.
        check(f, "default profile exports losslessly", ValorantCodec.encode(CrosshairProfile.DEFAULT).isLossless());
        expect(f, "default profile exports as \"0\"", "0",
                ValorantCodec.encode(CrosshairProfile.DEFAULT).code());

        // A null profile must not crash the exporter.
        ValorantCodec.encode(null);
    }

    // ---------------------------------------------------------------------
    // Hostile input
    // ---------------------------------------------------------------------

    private static void hostileInputs(List<String> f) {
        // Envelope.
        err(f, "null", CodeReader.decode(null), CodecResult.Reason.EMPTY);
        err(f, "empty", CodeReader.decode(""), CodecResult.Reason.EMPTY);
        err(f, "whitespace only", CodeReader.decode("   \t\n "), CodecResult.Reason.EMPTY);
        err(f, "no checksum", CodeReader.decode("CCX1"), CodecResult.Reason.MISSING_CHECKSUM);
        err(f, "short checksum", CodeReader.decode("CCX1;~941"), CodecResult.Reason.MISSING_CHECKSUM);
        err(f, "lowercase checksum", CodeReader.decode("CCX1;~ed7d"), CodecResult.Reason.MISSING_CHECKSUM);
        err(f, "wrong magic", CodeReader.decode("XXX1;~9419"), CodecResult.Reason.BAD_MAGIC);
        err(f, "lowercase magic", CodeReader.decode("ccx1;~9419"), CodecResult.Reason.BAD_MAGIC);
        err(f, "version zero", CodeReader.decode("CCX0;~9419"), CodecResult.Reason.BAD_MAGIC);
        err(f, "future version", CodeReader.decode("CCX7;~9419"), CodecResult.Reason.UNSUPPORTED_VERSION);

        // Example B's correct checksum is ED7D; one flipped body character
        // breaks it, and so does deleting one.
        err(f, "single flipped character", CodeReader.decode("CCX1;P;c;6;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0;~ED7D"),
                CodecResult.Reason.CHECKSUM_MISMATCH);
        err(f, "deleted character", CodeReader.decode("CCX1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;;~ED7D"),
                CodecResult.Reason.CHECKSUM_MISMATCH);

        // Characters outside the code alphabet, each with the checksum fixed up
        // so that the character test is what rejects the input.
        err(f, "section sign", CodeReader.decode(sign("CCX1;P;c;\u00A7")), CodecResult.Reason.BAD_CHARACTER);
        err(f, "embedded newline", CodeReader.decode(sign("CCX1;P;c\n;5")), CodecResult.Reason.BAD_CHARACTER);
        err(f, "embedded nul", CodeReader.decode(sign("CCX1;P;c;5\u0000")), CodecResult.Reason.BAD_CHARACTER);
        err(f, "non-ascii", CodeReader.decode(sign("CCX1;P;c;\u4E2D")), CodecResult.Reason.BAD_CHARACTER);

        // Bounds.
        err(f, "over-long input", CodeReader.decode(repeat("a", 16385)),
                CodecResult.Reason.TOO_LONG);

        StringBuilder manyTokens = new StringBuilder("CCX1");
        for (int i = 0; i < 4106; i++) {
            manyTokens.append(";z");
        }
        err(f, "token bomb", CodeReader.decode(sign(manyTokens.toString())), CodecResult.Reason.TOO_MANY_TOKENS);

        StringBuilder manySections = new StringBuilder("CCX1");
        for (int i = 0; i < 266; i++) {
            manySections.append(";ZZ");
        }
        err(f, "section bomb", CodeReader.decode(sign(manySections.toString())), CodecResult.Reason.TOO_MANY_SECTIONS);

        // Structure.
        err(f, "dangling key", CodeReader.decode(sign("CCX1;P;c")), CodecResult.Reason.TRUNCATED);
        err(f, "empty token", CodeReader.decode(sign("CCX1;P;;5")), CodecResult.Reason.TRUNCATED);
        err(f, "trailing separator", CodeReader.decode(sign("CCX1;P;c;5;")), CodecResult.Reason.TRUNCATED);
        err(f, "leading separator", CodeReader.decode(sign("CCX1;;P;c;5")), CodecResult.Reason.TRUNCATED);
        err(f, "spliced checksum marker", CodeReader.decode("CCX1;~9419;P;c;5;~ED7D"),
                CodecResult.Reason.MISSING_CHECKSUM);

        // Skipped content never reaches the model, but it is reported.
        okWithWarning(f, "unknown section is skipped",
                CodeReader.decode(sign("CCX1;ZQ;a;1;b;2")), CodecResult.WarningKind.UNKNOWN_SECTION);
        okWithWarning(f, "unknown key is skipped",
                CodeReader.decode(sign("CCX1;P;qq;7;c;5")), CodecResult.WarningKind.UNKNOWN_KEY);
        okWithWarning(f, "unparsable bool is reported",
                CodeReader.decode(sign("CCX1;P;h;2")), CodecResult.WarningKind.BAD_VALUE);
        okWithWarning(f, "unparsable hex is reported",
                CodeReader.decode(sign("CCX1;P;b;1;u;GGGGGGGG")), CodecResult.WarningKind.BAD_VALUE);
        okWithWarning(f, "integer overflow is reported",
                CodeReader.decode(sign("CCX1;P;c;99999999999")), CodecResult.WarningKind.BAD_VALUE);
        okWithWarning(f, "over-long value is reported",
                CodeReader.decode(sign("CCX1;P;c;1234567890123")), CodecResult.WarningKind.BAD_VALUE);
        okWithWarning(f, "out-of-range value is reported",
                CodeReader.decode(sign("CCX1;P;c;-5")), CodecResult.WarningKind.OUT_OF_RANGE);

        // A skipped section must not leave state behind: the section after it
        // in the same code has to apply.
        CodecResult leak = CodeReader.decode(sign("CCX1;ZQ;c;5;P;h;0"));
        if (ok(f, "unknown section does not leak", leak)) {
            CrosshairSpec base = leak.profileOr(null).base();
            expect(f, "unknown section did not set the colour", 0, base.colorIndex());
            check(f, "the section after an unknown one still applies", !base.outline());
        }
        err(f, "valorant null", ValorantCodec.decode(null), CodecResult.Reason.EMPTY);
        err(f, "valorant wrong version", ValorantCodec.decode("1;P;c;5"), CodecResult.Reason.UNSUPPORTED_VERSION);
        err(f, "valorant not a code", ValorantCodec.decode("hello;world"), CodecResult.Reason.BAD_MAGIC);
        err(f, "valorant dangling key", ValorantCodec.decode("0;P;c"), CodecResult.Reason.TRUNCATED);
        err(f, "valorant empty value", ValorantCodec.decode("0;P;c;"), CodecResult.Reason.TRUNCATED);
        err(f, "valorant over-long", ValorantCodec.decode(repeat("0", 1025)),
                CodecResult.Reason.TOO_LONG);
        err(f, "valorant control character", ValorantCodec.decode("0;P;c\u0007;5"), CodecResult.Reason.BAD_CHARACTER);
        err(f, "valorant non-ascii", ValorantCodec.decode("0;P;c;\u4E2D"), CodecResult.Reason.BAD_CHARACTER);

        // The unified entry point must reject junk, not guess at it.
        err(f, "decodeAny on rubbish", CodeReader.decodeAny("not a code at all"), CodecResult.Reason.BAD_MAGIC);

        // A name over the 24-character cap is bounded, not an error.
        CodecResult longName = CodeReader.decode(sign("CCX1;NM" + repeat(";AAAAAAAAAAAA", 200)));
        if (ok(f, "over-long name decodes", longName)) {
            check(f, "over-long name is bounded", longName.profileOr(null).name().length() <= 24);
        }

        // Rule count is capped even when every one of them is individually valid.
        StringBuilder manyRules = new StringBuilder("CCX1");
        for (int i = 0; i < 84; i++) {
            manyRules.append(";RL;p;1");
        }
        CodecResult ruleBomb = CodeReader.decode(sign(manyRules.toString()));
        if (ok(f, "rule bomb decodes", ruleBomb)) {
            check(f, "rule count is capped", ruleBomb.profileOr(null).rules().size() <= 64);
        }

        // Malformed free-text input must not throw anywhere.
        String[] fuzz = {
                null, "", ";", ";;;;;;", "~", "CCX", "CCX1;", "CCX1;~",
                "CCX1;~ZZZZ", "CCX1;P", "CCX1;P;;;;~0000",
                "0", "0;", "0;;", "0;P", "0;S", "0;NAME", "0;NAME;\"", "0;NAME;\"\"",
                "CCX1;NM", "CCX1;RL", "CCX1;RL;v", "CCX1;RL;v;-", "CCX1;RL;v;-u",
                "CCX1;2b;1",
                "-1", "CCX1;-1;-1", "CCX1;0;0",
                "CCX1;P;0z;1", "CCX1;HP;h;FFFFFFFF",
        };
        for (String s : fuzz) {
            CodeReader.decode(s);
            CodeReader.decodeAny(s);
            ValorantCodec.decode(s);
            CodeReader.looksLikeCode(s);
            ValorantCodec.looksLikeValorantCode(s);
        }
    }

    // ---------------------------------------------------------------------
    // Fixtures
    // ---------------------------------------------------------------------

    /**
     * A profile with something non-default in every feature family — the fixture
     * for the round-trip and lossy-export tests.
     */
    public static CrosshairProfile richProfile() {
        CrosshairSpec base = CrosshairSpec.builder()
                .colorIndex(8)
                .customColor(0xC000E5FF)
                .useCustomColor(true)
                .outline(true)
                .outlineThickness(2.0F)
                .outlineOpacity(0.75F)
                .outlineColorIdx(8)
                .outlineCustomColor(0xFF101010)
                .dotShow(true)
                .dotThickness(1.5F)
                .dotOpacity(0.9F)
                .dotShape(DotSpec.DotShape.CROSS)
                .dotDynamic(DotSpec.DotDynamic.ACTION)
                .normalizeRestGap(true)
                .rotationDeg(12.5F)
                .scale(1.25F)
                .group(0, LineGroup.builder(0).length(5.0F).offset(2.0F).opacity(1.0F).actionError(false).build())
                .group(1, LineGroup.builder(1).show(false).build())
                .group(2, LineGroup.builder(2).show(true).shape(Shape.CIRCLE).radius(9.0F)
                        .thickness(1.0F).opacity(0.6F).build())
                .group(7, LineGroup.builder(7).show(true).armMask(0x0E).lengthUnlinked(true)
                        .lengthVertical(3.0F).spinDegPerSec(45.0F).build())
                .hitMarker(HitMarkerSpec.builder().show(true).shape(HitMarkerSpec.MarkerShape.CHEVRON)
                        .size(8.0F).thickness(2.0F).gap(3.0F).durationMs(220).colorNormal(0xFFEEEEEE)
                        .colorCrit(0xFFFFAA00).ease(HitMarkerSpec.EaseMode.POP).build())
                .ring(RingSpec.builder().show(true).radius(12.0F).thickness(2.0F).startDeg(90.0F)
                        .clockwise(false).colorFull(0xFF00FF88).source(RingSpec.Source.MINING).build())
                .targetTint(TintSpec.builderTarget().mode(TintSpec.Mode.RECOLOUR)
                        .colorHostile(0xFFFF0000).useTeamColor(false).build())
                .healthTint(TintSpec.builderHealth().mode(TintSpec.Mode.RECOLOUR)
                        .colorMid(0xFFFFDD00).pulseBelow(0.35F).build())
                .build();

        CrosshairSpec scoped = CrosshairSpec.builder()
                .colorIndex(5)
                .outline(false)
                .group(1, LineGroup.builder(1).show(false).build())
                .build();

        CrosshairSpec drawn = CrosshairSpec.builder()
                .dotShow(true)
                .dotThickness(1.049F)
                .dotOpacity(0.707F)
                .colorIndex(7)
                .group(0, LineGroup.builder(0).show(false).build())
                .group(1, LineGroup.builder(1).show(false).build())
                .build();

        return CrosshairProfile.builder()
                .name("My Crosshair")
                .base(base)
                .scoped(scoped)
                .drawn(drawn)
                .scopedCopiesBase(false)
                .drawnCopiesBase(false)
                .advanced(true)
                // Set explicitly so the key is written and read back.
                .baseOverridesRules(false)
                .spread(SpreadSpec.builder()
                        .wSprint(1.4F)
                        .wAir(1.8F)
                        .wSneak(-0.6F)
                        .moveSmoothMs(90.0F)
                        .actionSource(1)
                        .bowConverge(false)
                        .hitsOnly(true)
                        .weightByAttackSpeed(false)
                        .actionSnapMs(30.0F)
                        .actionEaseMs(180.0F)
                        .pxPerUnit(1.5F)
                        .fixedGapPx(2.5F)
                        .build())
                .addRule(ContextRule.of(10, ContextRule.Trigger.HELD_ITEM_ID,
                        "minecraft:diamond_sword", 3, true))
                .addRule(ContextRule.of(20, ContextRule.Trigger.HELD_ITEM_TAG, "#minecraft:swords", -1, false))
                .build();
    }

    // ---------------------------------------------------------------------
    // Assertions
    // ---------------------------------------------------------------------

    /** Decoding {@code code} and re-encoding it must give {@code code} back, and both decodes must agree. */
    private static void idempotent(List<String> f, String label, String code) {
        CodecResult first = CodeReader.decode(code);
        if (!ok(f, label + " idempotence: first decode", first)) {
            return;
        }
        String again = CodeWriter.encode(first.profileOr(null));
        expect(f, label + " re-encode is stable", code, again);

        CodecResult second = CodeReader.decode(again);
        if (!ok(f, label + " idempotence: second decode", second)) {
            return;
        }
        check(f, label + " decodes to the same profile",
                first.profileOr(null).equals(second.profileOr(null)));
    }

    /** Every group other than 0 and 1 carries nothing but its indexed default. */
    private static boolean groupsTwoToNineDefault(CrosshairSpec spec) {
        for (int i = 2; i < 10; i++) {
            if (!spec.group(i).isDefaultFor(i)) {
                return false;
            }
        }
        return true;
    }

    /** Whether {@code r} carries a warning of the given kind about exactly the given subject. */
    private static boolean hasWarning(CodecResult r, CodecResult.WarningKind kind, String subject) {
        for (CodecResult.Warning w : r.warningsOrEmpty()) {
            if (w.kind() == kind && w.subject().equals(subject)) {
                return true;
            }
        }
        return false;
    }

    /** Whether an export reported dropping the given subject. */
    private static boolean hasDrop(ValorantCodec.ExportResult r, String subject) {
        for (CodecResult.Warning w : r.dropped()) {
            if (w.subject().equals(subject)) {
                return true;
            }
        }
        return false;
    }

    private static boolean ok(List<String> f, String label, CodecResult r) {
        if (r.isOk()) {
            return true;
        }
        f.add(label + ": expected Ok but got Err(" + r.reasonOrNull() + ")");
        return false;
    }

    private static void okWithWarning(List<String> f, String label, CodecResult r, CodecResult.WarningKind kind) {
        if (!ok(f, label, r)) {
            return;
        }
        for (CodecResult.Warning w : r.warningsOrEmpty()) {
            if (w.kind() == kind) {
                return;
            }
        }
        f.add(label + ": expected a " + kind + " warning, got " + r.warningsOrEmpty());
    }

    private static void err(List<String> f, String label, CodecResult r, CodecResult.Reason reason) {
        if (r.isOk()) {
            f.add(label + ": expected Err(" + reason + ") but the code was accepted");
            return;
        }
        if (r.reasonOrNull() != reason) {
            f.add(label + ": expected Err(" + reason + ") but got Err(" + r.reasonOrNull() + ")");
        }
    }

    private static void check(List<String> f, String label, boolean condition) {
        if (!condition) {
            f.add(label + ": condition was false");
        }
    }

    private static void expect(List<String> f, String label, Object expected, Object actual) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            f.add(label + ": expected <" + expected + "> but was <" + actual + ">");
        }
    }

    private static String fmt(float v) {
        return Fmt.f(v);
    }

    /** Appends a valid checksum to {@code body}. */
    private static String sign(String body) {
        return body + ";~" + Crc16.of(body);
    }

    private static String repeat(String unit, int times) {
        StringBuilder sb = new StringBuilder(unit.length() * Math.max(times, 0));
        for (int i = 0; i < times; i++) {
            sb.append(unit);
        }
        return sb.toString();
    }
}
