package com.pririvex.client.share;

import com.pririvex.client.PririVex;
import com.pririvex.compat.McCompat;
import com.pririvex.compat.ModLog;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.CrosshairProfile;

import net.minecraft.network.chat.Component;

/**
 * Sends a crosshair sharing code into the server's normal chat.
 */
public final class ChatSender {

    private static final ModLog LOG = ModLog.get("pririvex");

    /** Longest code sent without a warning. */
    public static final int WARN_LENGTH = 180;

    /** Beyond this the code is refused outright. */
    public static final int MAX_LENGTH = 240;

    private ChatSender() {
    }

    /** Outcome of checking whether a code can be shared. */
    public enum Verdict {
        /** Short enough to send with no qualification. */
        OK,
        /** Sendable, but close to chat limits. */
        LONG,
        /** Not sent at all — it will not fit. */
        TOO_LONG,
        /** Chat cannot be sent from this client right now. */
        NOT_CONNECTED
    }

    /** The code for the profile that would be sent. */
    public static String codeFor(CrosshairProfile profile) {
        // resolve never returns null, so encode always receives a profile.
        return CodeWriter.encode(resolve(profile));
    }

    /**
     * Whether {@code profile} can be shared right now.
     *
     * @param profile the pending profile, or {@code null} to share the active one
     */
    public static Verdict assess(CrosshairProfile profile) {
        // Connection is checked first, so nothing is encoded when chat can't be sent. send checks
        // length first instead, so an oversized code is logged even while offline.
        if (!McCompat.canSendChat()) {
            return Verdict.NOT_CONNECTED;
        }
        return assessLength(codeFor(profile));
    }

    /**
     * Length-only verdict for an already produced code; {@code null} counts as empty.
     */
    public static Verdict assessLength(String code) {
        int length = code == null ? 0 : code.length();
        // Boundaries: 180 characters is OK, 181 to 240 is LONG, and 241 or more is TOO_LONG.
        if (length > MAX_LENGTH) {
            return Verdict.TOO_LONG;
        }
        if (length > WARN_LENGTH) {
            return Verdict.LONG;
        }
        return Verdict.OK;
    }

    /** The player-facing message for a verdict, or {@code null} when there is nothing to say. */
    public static Component describe(Verdict verdict) {
        if (verdict == null) {
            return null;
        }
        return switch (verdict) {
            case LONG -> TextCompat.translatable("pririvex.chat.long_warning");
            case TOO_LONG -> TextCompat.translatable("pririvex.code.too_long");
            case NOT_CONNECTED -> TextCompat.translatable("pririvex.chat.not_connected");
            // OK has no message.
            default -> null;
        };
    }

    /**
     * Send the code for the profile into chat.
     *
     * @param profile the pending profile, or {@code null} to share the active one
     * @return {@code true} if the code was handed to chat
     */
    public static boolean send(CrosshairProfile profile) {
        String code = codeFor(profile);
        Verdict length = assessLength(code);
        if (length == Verdict.TOO_LONG) {
            // TOO_LONG requires a length above 240, and null counts as 0, so code is non-null
            // here.
            LOG.info("Not sharing crosshair code: {} characters exceeds the {}-character chat budget",
                    code.length(), MAX_LENGTH);
            return false;
        }
        if (!McCompat.canSendChat()) {
            return false;
        }
        if (length == Verdict.LONG) {
            // A LONG code is still sent. Only a log line marks it.
            LOG.info("Sharing a long crosshair code ({} characters); some servers may reject it", code.length());
        }
        return McCompat.sendChat(code);
    }

    /** The profile to encode: the caller's, else the active one, else the default. Never {@code null}. */
    private static CrosshairProfile resolve(CrosshairProfile profile) {
        if (profile != null) {
            return profile;
        }
        CrosshairProfile active = PririVex.get().activeProfile();
        // The default profile covers the case where nothing is active.
        return active != null ? active : CrosshairProfile.DEFAULT;
    }
}
