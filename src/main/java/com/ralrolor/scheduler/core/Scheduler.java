package com.ralrolor.scheduler.core;

import com.ralrolor.scheduler.bean.JobDetail;

/**
 * 
 * Title: Scheduler.java
 * Description: 定时任务调度类
 * 
 */
public interface Scheduler {
	/**
	 * 初始化
	 */
	public void init();
	/**
	 * 调度服务入口，从数据库中获取任务
	 */
	public void schedule();
	/**
	 * 调度服务核心
	 * @param JobDetail
	 */
	public void coreSchedule(JobDetail jobDetail);
}
