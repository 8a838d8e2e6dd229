/*
 * Runs each core self-test suite as its own JUnit test; a suite passes when the list of failure
 * lines it returns is empty.
 */
package com.pririvex.core;

import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.core.geometry.GeometrySelfTest;
import com.pririvex.core.hit.HitSelfTest;
import com.pririvex.core.profile.ProfileSelfTest;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 1: the four core self-test suites, each reporting its own failure lines. */
class CoreSuitesTest {

    @Test
    void codecSuitePasses() {
        assertNoFailures(CodecSelfTest.run());
    }

    @Test
    void geometrySuitePasses() {
        assertNoFailures(GeometrySelfTest.run());
    }

    @Test
    void profileSuitePasses() {
        assertNoFailures(ProfileSelfTest.run());
    }

    @Test
    void hitSuitePasses() {
        assertNoFailures(HitSelfTest.run());
    }

    /**
     * Compares the list with an empty one and uses the failures, one per line, as the message, so
     * a failure report shows every failing check of the suite.
     */
    private static void assertNoFailures(List<String> failures) {
        assertEquals(List.of(), failures, String.join("\n", failures));
    }
}
