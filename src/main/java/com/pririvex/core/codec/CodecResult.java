package com.pririvex.core.codec;

import com.pririvex.core.model.CrosshairProfile;

import java.util.ArrayList;
import java.util.List;

/** Outcome of decoding a share string into a {@link CrosshairProfile}. */
public sealed interface CodecResult permits CodecResult.Ok, CodecResult.Err {

    /** Why a decode was rejected. Lets a UI word the error precisely. */
    enum Reason {
        /** Blank / whitespace-only input. */
        EMPTY,
        /** The string exceeds the hard length cap. */
        TOO_LONG,
        /** A character outside the printable-ASCII alphabet appeared. */
        BAD_CHARACTER,
        /** Missing or unrecognized magic prefix. */
        BAD_MAGIC,
        /** A magic prefix from a version this build cannot read. */
        UNSUPPORTED_VERSION,
        /** Missing the trailing checksum. */
        MISSING_CHECKSUM,
        /** Integrity check failed (damaged characters). */
        CHECKSUM_MISMATCH,
        /** Ended mid key/value pair. */
        TRUNCATED,
        /** More {@code ;}-separated tokens than the cap allows (hostile input). */
        TOO_MANY_TOKENS,
        /** More section markers than the cap allows (section-thrash input). */
        TOO_MANY_SECTIONS
    }

    /** What a non-fatal issue was. */
    enum WarningKind {
        /** An unknown section marker; the pairs after it are skipped. */
        UNKNOWN_SECTION,
        /** A key that does not exist in the section. */
        UNKNOWN_KEY,
        /** A value that could not be parsed or applied. */
        BAD_VALUE,
        /** A value parsed but was out of range. */
        OUT_OF_RANGE,
        /** A setting that was inferred rather than read. */
        INFERRED,
        /** A setting the target format cannot express. */
        DROPPED_FEATURE,
        /** Content dropped at a length cap. */
        TRUNCATED_CONTENT
    }

    /** A single non-fatal issue found while decoding a string. {@code subject}
     *  is the key/section that drew it; {@code detail} the offending text. */
    record Warning(WarningKind kind, String subject, String detail) {
        /**
         * Null parts become BAD_VALUE and empty strings, so toString and callers never meet a null
         * field.
         */
        public Warning {
            if (kind == null) kind = WarningKind.BAD_VALUE;
            if (subject == null) subject = "";
            if (detail == null) detail = "";
        }
        public static Warning of(WarningKind kind, String subject) {
            return new Warning(kind, subject, "");
        }
        public static Warning of(WarningKind kind, String subject, String detail) {
            return new Warning(kind, subject, detail);
        }
        @Override public String toString() {
            // Example: kind UNKNOWN_KEY, subject "P.x" and detail "9" give "UNKNOWN_KEY:P.x=9". An
            // empty detail drops the "=" part.
            return detail.isEmpty() ? kind + ":" + subject : kind + ":" + subject + "=" + detail;
        }
    }

    /**
     * Successful decode. {@link #profile()} is never null (the default profile
     * stands in). {@link #warnings()} lists everything the codec had to repair.
     */
    record Ok(CrosshairProfile profile, List<Warning> warnings) implements CodecResult {
        public Ok {
            // A null profile becomes the default, so profile() never returns null.
            if (profile == null) profile = CrosshairProfile.DEFAULT;
            // The list is copied, so later changes to the caller's list do not reach this record.
            warnings = copyWarnings(warnings);
        }
        /** A clean decode with no warnings. */
        public static Ok of(CrosshairProfile profile) {
            return new Ok(profile, List.of());
        }
    }

    /** Nothing could be recovered from the string. */
    record Err(Reason reason, String detail) implements CodecResult {
        public Err {
            // A null reason is reported as BAD_MAGIC.
            if (reason == null) reason = Reason.BAD_MAGIC;
            if (detail == null) detail = "";
        }
        public static Err of(Reason reason) { return new Err(reason, ""); }
        public static Err of(Reason reason, String detail) { return new Err(reason, detail); }
    }

    /** True when decoding produced a usable profile. */
    default boolean isOk() { return this instanceof Ok; }

    /** The decoded profile, or {@code fallback} on error. */
    default CrosshairProfile profileOr(CrosshairProfile fallback) {
        // The fallback is returned as given, even when it is null.
        return this instanceof Ok o ? o.profile() : fallback;
    }

    /** Non-fatal warnings, empty for a clean decode and for errors. */
    default List<Warning> warningsOrEmpty() {
        return this instanceof Ok o ? o.warnings() : List.of();
    }

    /** The error reason, or {@code null} on a successful decode. */
    default Reason reasonOrNull() {
        return this instanceof Err e ? e.reason() : null;
    }

    /** Immutable copy of a warning list without null entries, capped at 64
     *  warnings so hostile input cannot grow it without bound. */
    static List<Warning> copyWarnings(List<Warning> src) {
        // Null and empty input share the one immutable empty list.
        if (src == null || src.isEmpty()) return List.of();
        var out = new ArrayList<Warning>(Math.min(src.size(), CodeReader.MAX_WARNINGS));
        for (Warning w : src) {
            // Null entries are skipped before the cap check, so they never use up one of the 64
            // slots.
            if (w == null) continue;
            // Only the first 64 non-null warnings are kept, in their original order. The rest are
            // discarded without notice.
            if (out.size() >= CodeReader.MAX_WARNINGS) break;
            out.add(w);
        }
        return List.copyOf(out);
    }
}
