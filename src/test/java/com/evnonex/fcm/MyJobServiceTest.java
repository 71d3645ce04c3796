package com.evnonex.fcm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void aStartCommandRunsTheJobWhichLogsAndFinishes() {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().startCommand(0, 1).get();
        assertTrue(ShadowLog.getLogsForTag("MyJobService").get(0).msg.contains("Performing long running task"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
