/*
 * Runs a command through ShellExecutor that writes 100000 lines to stderr, then to stdout, then
 * fails. The time limit turns a run stuck on a full pipe into a failure instead of a hang, and the
 * message must hold every stderr line.
 */
package cn.uc.un.sdk.core.shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {

    @Test(timeout = 60000)
    public void aFailingCommandWithMoreOutputThanAPipeHoldsEnds() {
        // About 590 KB on each stream, errors first; the shell's exit code is that of false.
        CommandResult result = ShellExecutor.execute("seq 100000 >&2; seq 100000; false");

        assertFalse(result.isSuccess());
        String errors = result.getMessage();
        assertTrue(errors.startsWith("1\n2\n"));
        assertTrue(errors.endsWith("\n100000\n"));
        assertEquals(100000, errors.split("\n").length);
    }
}
