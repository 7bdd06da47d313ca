package com.ralrolor.scheduler.core.impl;

import com.ralrolor.scheduler.SchedulerTestBase;

import org.junit.Test;

/** The scheduler, once started, polls until its JVM ends: pom.xml gives each test class a JVM of its own. */
public class SchedulerStartTest extends SchedulerTestBase {

    @Test
    public void firstPollRunsTheEnabledJobs() throws Exception {
        DefaultScheduler scheduler = new DefaultScheduler();
        scheduler.setDataSource(dataSource);

        scheduler.schedule();

        await("the first poll runs the job", () -> output().contains("HcGpOrderQueryJob 结束运行"));
    }
}
