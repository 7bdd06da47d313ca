/*
 * Checks JobDetailDaoImpl against the two jobs that init writes. stopOp toggles STOP and returns
 * the number of rows changed. getJobDetailList applies every field set on its query as a filter
 * and joins them with AND. LAST_TIME survives a round trip with its time of day. Result lists are
 * compared as comma-joined codes, so their order matters.
 */
package com.ralrolor.scheduler.dao.impl;

import static org.junit.Assert.assertEquals;

import com.ralrolor.scheduler.SchedulerTestBase;
import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.service.impl.JobDetailServiceImpl;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class JobDetailDaoImplTest extends SchedulerTestBase {

    private final JobDetailServiceImpl jobDetailService = new JobDetailServiceImpl();

    @Before
    public void sync() {
        jobDetailService.init(dataSource);
    }

    @Test
    public void stopOpSwitchesAJobOffAndOn() {
        JobDetail jobDetail = new JobDetail();
        jobDetail.setCode("hcGpOrderQuery");
        jobDetail.setStop(1);
        assertEquals(1, jobDetailDao.stopOp(jobDetail));
        // With hcGpOrderQuery stopped, only hcGpIssueQuery is still enabled.
        assertEquals(codes("hcGpIssueQuery"), codes(jobDetailService.getEnabledJobDetails()));

        jobDetail.setStop(0);
        assertEquals(1, jobDetailDao.stopOp(jobDetail));
        assertEquals(codes("hcGpIssueQuery", "hcGpOrderQuery"), codes(jobDetailService.getEnabledJobDetails()));

        jobDetail.setCode("noSuchJob");
        // An unknown code matches no row, so 0 rows are changed.
        assertEquals(0, jobDetailDao.stopOp(jobDetail));
    }

    @Test
    public void eachFilterNarrowsTheQuery() {
        assertEquals(codes("hcGpIssueQuery", "hcGpOrderQuery"), codes(jobDetailDao.getJobDetailList(null)));
        // One job is locked and the other stopped, so the status filter and the stop filter each
        // select a different job.
        jobDetailService.lock(row("hcGpOrderQuery"));
        JobDetail stop = row("hcGpIssueQuery");
        stop.setStop(1);
        jobDetailDao.stopOp(stop);

        JobDetail query = new JobDetail();
        query.setId(row("hcGpOrderQuery").getId());
        assertEquals(codes("hcGpOrderQuery"), codes(jobDetailDao.getJobDetailList(query)));
        query = new JobDetail();
        query.setCode("hcGpIssueQuery");
        assertEquals(codes("hcGpIssueQuery"), codes(jobDetailDao.getJobDetailList(query)));
        query = new JobDetail();
        query.setName("高频订单查询");
        assertEquals(codes("hcGpOrderQuery"), codes(jobDetailDao.getJobDetailList(query)));
        query = new JobDetail();
        query.setStatus(1);
        assertEquals(codes("hcGpOrderQuery"), codes(jobDetailDao.getJobDetailList(query)));
        query = new JobDetail();
        query.setStop(1);
        assertEquals(codes("hcGpIssueQuery"), codes(jobDetailDao.getJobDetailList(query)));
        // Stop 1 and code hcGpOrderQuery match nothing, because that job is locked, not stopped;
        // this shows the filters combine.
        query.setCode("hcGpOrderQuery");
        assertEquals(codes(), codes(jobDetailDao.getJobDetailList(query)));
    }

    @Test
    public void lastTimeKeepsTheTimeOfDay() throws Exception {
        Timestamp lastTime = Timestamp.valueOf("2026-12-18 10:30:15");
        // Written with raw SQL to bypass the DAO. Comparing getTime proves 10:30:15 is not cut
        // back to midnight when the row is read.
        execute("UPDATE JOB_DETAIL SET LAST_TIME = ? WHERE CODE = ?", lastTime, "hcGpOrderQuery");

        assertEquals(lastTime.getTime(), row("hcGpOrderQuery").getLastTime().getTime());
    }

    private static String codes(String... codes) {
        return String.join(",", codes);
    }

    /**
     * Joins codes in list order; an empty list gives "", which equals codes() called with no
     * arguments.
     */
    private static String codes(List<JobDetail> jobDetails) {
        return jobDetails.stream().map(JobDetail::getCode).reduce((a, b) -> a + "," + b).orElse("");
    }
}
