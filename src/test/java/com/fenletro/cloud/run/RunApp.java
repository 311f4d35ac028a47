package com.fenletro.cloud.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry: runs {@link Launcher} under Robolectric, the program's host here.
 * Touches no app class itself: only code run by the Robolectric runner is instrumented.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
