package com.ralrolor.scheduler.service;

import com.ralrolor.scheduler.bean.JobDetail;

import java.util.List;

import javax.sql.DataSource;

/**
 * scheduler 的核心业务逻辑类
 */
public interface JobDetailService {
    /**
     * 对定时调用框架进行初始化
     */
    void init(DataSource ds);

    /**
     * 获得框架管理的所有可用的job
     *
     * @return
     */
    List<JobDetail> getEnabledJobDetails();

    /**
     * job 加锁方法
     *
     * @param jobDetail
     * @return
     */
    boolean lock(JobDetail jobDetail);

    /**
     * job解锁方法
     *
     * @param jobDetail
     * @return
     */
    boolean unLock(JobDetail jobDetail);
}
