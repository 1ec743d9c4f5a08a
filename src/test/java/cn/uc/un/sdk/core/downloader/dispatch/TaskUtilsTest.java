/*
 * Builds one TaskInfo per case and asks TaskUtils.canRetry and canResume about it. choice joins
 * the two answers, so "" means neither holds and "retryresume" would mean both.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import org.junit.Test;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import static org.junit.Assert.assertEquals;

/**
 * Whether a stopped task is downloaded again from zero (retry, resume) or goes on where it stopped.
 */
public class TaskUtilsTest extends HostTestCase {

    @Test
    public void retryAndResumeChoiceGoesByStateErrorAndRangeSupport() {
        // With bpSupport 1, error 12 or 13 gives retry in state 5 or 4, and error 16 gives resume
        // only in state 5. With bpSupport 2 and error -1, state 3 resumes and state 2 gets
        // neither.
        assertEquals("retry", choice(5, 12, 1));
        assertEquals("retry", choice(4, 13, 1));
        assertEquals("resume", choice(5, 16, 1));
        assertEquals("", choice(4, 16, 1));
        assertEquals("", choice(5, 5, 1));
        assertEquals("resume", choice(3, -1, 2));
        assertEquals("", choice(2, -1, 2));
    }

    private static String choice(int state, int errCode, int bpSupport) {
        TaskInfo task = TaskInfo.create();
        task.setState(state);
        task.setErrCode(errCode);
        task.setBpSupport(bpSupport);
        return (TaskUtils.canRetry(task) ? "retry" : "") + (TaskUtils.canResume(task) ? "resume" : "");
    }
}
