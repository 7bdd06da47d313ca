package com.ralrolor.scheduler.job;

import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.service.JobDetailService;

/**
 * Scheduler 封装的 Job 接口,自定义定时任务必须继承本接口,默认有个默认的实现默认的实现封装了job 的锁方法的实现
 */
public interface Job {

    void init(JobDetail jobDetail, JobDetailService jobDetailService);

    /**
     * 加 锁，保证集群部署下的同个Job  只有一个能获得锁 来执行任务
     * @return
     */
    boolean lock();

    /**
     *  加锁成功之后，job 就会被执行
     */
    void execute();

    /**
     * job 执行完成之后就解锁，这样下一次轮到该job 执行的时候 集群中的任意node 都有可能拿到锁 来执行任务
     * @return
     */
    boolean unLock();

}
