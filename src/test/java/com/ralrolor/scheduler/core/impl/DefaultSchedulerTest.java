/*
 * Runs DefaultScheduler.coreSchedule on rows that the scheduler's init writes. The tests check
 * that a job is locked (status 1) while it runs and unlocked afterwards, even when it throws. They
 * also check that a class that cannot be loaded leaves the row unlocked, and that a row already
 * locked by another caller is not run. Job start and end are seen through captured System.out, and
 * asynchronous effects are awaited.
 */
package com.ralrolor.scheduler.core.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolor.scheduler.SchedulerTestBase;
import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.job.DefaultAbstractJob;
import com.ralrolor.scheduler.service.impl.JobDetailServiceImpl;

import org.junit.Before;
import org.junit.Test;

public class DefaultSchedulerTest extends SchedulerTestBase {

    private final DefaultScheduler scheduler = new DefaultScheduler();

    private final JobDetailServiceImpl jobDetailService = new JobDetailServiceImpl();

    @Before
    public void initScheduler() {
        scheduler.setDataSource(dataSource);
        scheduler.init();
    }

    @Test
    public void enabledJobIsLockedExecutedAndUnlocked() throws Exception {
        JobDetail job = jobDetailService.getEnabledJobDetails().stream()
                .filter(j -> "hcGpOrderQuery".equals(j.getCode())).findFirst().get();

        scheduler.coreSchedule(job);

        await("the job starts", () -> output().contains("HcGpOrderQueryJob 开始运行"));
        // Checked after the start message and before the end message is awaited, so the lock must
        // be held during execution.
        assertTrue("locked while it runs", row("hcGpOrderQuery").getStatus() == 1);
        await("the job ends", () -> output().contains("HcGpOrderQueryJob 结束运行"));
        await("unlocked after the run", () -> row("hcGpOrderQuery").getStatus() == 0);
    }

    @Test
    public void jobThatThrowsIsStillUnlocked() throws Exception {
        JobDetail job = row("hcGpOrderQuery");
        // Only this in-memory copy gets the failing class; the row keeps its configured class.
        job.setJobClass(FailingJob.class.getName());

        scheduler.coreSchedule(job);

        await("the job runs and is unlocked", () -> FailingJob.ran && row("hcGpOrderQuery").getStatus() == 0);
    }

    public static class FailingJob extends DefaultAbstractJob {

        /**
         * Volatile because the job's thread sets it and the test thread reads it inside await.
         */
        static volatile boolean ran;

        public void execute() {
            ran = true;
            throw new IllegalStateException("the job fails");
        }
    }

    @Test
    public void classThatCannotBeLoadedIsSkipped() {
        JobDetail job = row("hcGpOrderQuery");
        job.setJobClass("com.ralrolor.scheduler.job.impl.NoSuchJob");

        scheduler.coreSchedule(job);

        // Asserted without waiting: the row must already be unlocked when coreSchedule returns.
        assertTrue(row("hcGpOrderQuery").getStatus() == 0);
    }

    @Test
    public void onlyOneRunnerHoldsTheLockAndAHeldJobIsNotExecuted() throws Exception {
        JobDetail job = row("hcGpOrderQuery");
        assertTrue(jobDetailService.lock(job));
        // A second lock on a fresh copy of the same row fails while the first is held.
        assertFalse(jobDetailService.lock(row("hcGpOrderQuery")));

        scheduler.coreSchedule(row("hcGpOrderQuery"));
        // A fixed pause gives any run that did start time to print.
        Thread.sleep(1000);
        assertFalse(output().contains("HcGpOrderQueryJob"));

        // Unlocking with the original copy succeeds, and the row can then be locked again.
        assertTrue(jobDetailService.unLock(job));
        assertTrue(jobDetailService.lock(job));
    }
}
