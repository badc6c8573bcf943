package com.melvaza.icm.datacapture.message;

import static org.junit.Assert.*;

import org.junit.Test;

import com.melvaza.cssdk.filesys.CSVPath;

public class EventsWithoutLogsTest {
    @Test
    public void noEventsFileWhenIwlogsIsUnset() {
        // iwlogs is process-wide, so any later test that needs events must set it again.
        System.clearProperty("iwlogs");
        // Without iwlogs there is no path for the events file.
        assertNull(FileMessagePublisher.getFilePath("TeamSiteClientEvents"));
        // the publisher reports that it is not initialised and drops the event
        MdssMessagePublisher.getInstance().publishFileSystemEvent("SyncModify", "alice", "author",
                new CSVPath("/default/main/WORKAREA/wa/a.txt"));
    }
}
