package com.cynedor.xware;

import com.cynedor.xware.audioware.AWMainStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class StartTest {
    @Test
    public void starts() throws Exception {
        Robolectric.buildActivity(AWMainStub.class).setup();
        Thread.sleep(8000);
        Runtime.getRuntime().exec(new String[]{"sh","-c","import -window root /tmp/shot.png"}).waitFor();
    }
}
