/*
 * Passes the script path to ExampleScript through the example.script property and runs it with
 * JUnit, so that Robolectric's runner sets up Android; prints each failure's trace and exits with
 * 1 on any failure, 0 otherwise.
 */
package app.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:exec@example -Dscript=example/scripts/NAME.txt` runs the
 * script under Robolectric, with the plugins attached as Flutter attaches them.
 */
public class ExampleMain {
    public static void main(String[] args) {
        System.setProperty("example.script", args[0]);
        Result result = JUnitCore.runClasses(ExampleScript.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
