/*
 * Starts MyJobService through Robolectric's create and startCommand (flags 0, start id 1) and
 * checks that the first log line under the MyJobService tag reports the long-running task, showing
 * that a start command runs the job.
 */
package com.evnonex.fcm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void aStartCommandRunsTheJobWhichLogsItsMessage() {
        Robolectric.buildService(MyJobService.class).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyJobService").get(0).msg.contains("Performing long running task"));
    }
}
