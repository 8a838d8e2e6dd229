/*
 * Runs four self-test suites in a fixed order and prints a PASS or FAIL line for each, with every
 * failure string indented beneath it. It exits with status 0 only when the summed failure count is
 * zero, otherwise 1.
 */
package com.pririvex.core;

import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.core.geometry.GeometrySelfTest;
import com.pririvex.core.hit.HitSelfTest;
import com.pririvex.core.profile.ProfileSelfTest;

import java.util.List;

/**
 * No-framework self-test runner. Each suite returns a list of failure strings.
 * Exits 0 only when no suite reports a failure.
 */
public final class SelfTest {

    public static void main(String[] args) {
        int failures = 0;
        failures += report("CodecSelfTest", CodecSelfTest.run());
        failures += report("GeometrySelfTest", GeometrySelfTest.run());
        failures += report("ProfileSelfTest", ProfileSelfTest.run());
        failures += report("HitSelfTest", HitSelfTest.run());
        System.out.println();
        if (failures == 0) {
            System.out.println("ALL SUITES PASSED");
            // exit ends the JVM here, so the total line below is reached only when failures
            // occurred.
            System.exit(0);
        }
        System.out.println("TOTAL FAILURES: " + failures);
        System.exit(1);
    }

    /**
     * Returns the list size so main can sum failures across suites; an empty list counts as a pass
     * and adds 0.
     */
    private static int report(String suite, List<String> failures) {
        if (failures.isEmpty()) {
            System.out.println("[PASS] " + suite);
            return 0;
        }
        System.out.println("[FAIL] " + suite + " (" + failures.size() + ")");
        for (String failure : failures) {
            System.out.println("    " + failure);
        }
        return failures.size();
    }

    private SelfTest() {
    }
}
