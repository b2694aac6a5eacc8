package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README): the app from its launcher under Robolectric, with the stand-in server, printing
 * the SDK's log and the game's events and saving each screen under target/screens.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.log", "true");
        System.setProperty("start.linger", "3000");
        Result result = JUnitCore.runClasses(StartTest.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.out.println(result.wasSuccessful() ? "The game is running; screens in target/screens" : "Start failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
