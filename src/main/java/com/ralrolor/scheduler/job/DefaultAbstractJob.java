/*
 * Base for jobs that keeps the record and service passed to init, and routes lock and unLock to
 * that service so subclasses only supply execute.
 */
package com.ralrolor.scheduler.job;

import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.service.JobDetailService;

public abstract  class DefaultAbstractJob   implements  Job{

    private JobDetail jobDetail;

    private JobDetailService jobDetailService;


    /**
     * Call this before lock or unLock, because both use these fields and would throw on null.
     */
    public void init(JobDetail jobDetail, JobDetailService jobDetailService) {
        this.jobDetail = jobDetail;
        this.jobDetailService = jobDetailService;
    }

    /**
     * 加 锁，保证集群部署下的同个Job  只有一个能获得锁 来执行任务
     * @return
     */
    public boolean lock() {
        return jobDetailService.lock(jobDetail);
    }

    public abstract void execute();

    public boolean unLock() {
        return jobDetailService.unLock(jobDetail);
    }
}
