package com.ralrolor.scheduler.dao;

import com.ralrolor.scheduler.bean.JobDetail;

import java.util.List;

import javax.sql.DataSource;

/**
 * 
 * Title: JobDetailDao.java
 * Description: job dao接口
 * 
 */
public interface JobDetailDao {
	/**
	 * 初始化数据库信息
	 * @param DataSource
	 */
	public void initDB(DataSource dataSource);
	/**
	 * 通过JobDetail条件获取job信息
	 * @param JobDetail
	 * @return List<JobDetail>
	 */
	public List<JobDetail> getJobDetailList(JobDetail jobDetail);
	/**
	 * 批量保存job
	 * @param List<JobDetail>
	 */
	public void batchSaveJobDetails(List<JobDetail> jobDetailList);
	/**
	 * 批量刷新job
	 * @param List<JobDetail>
	 */
	public void batchUpdateJobDetails(List<JobDetail> jobDetailList);
	/**
	 * 锁定job
	 * @param JobDetail
	 * @return int 锁定成功与否(0-未锁定成功/1-锁定成功)
	 */
	public int lock(JobDetail jobDetail);
	/**
	 * 解锁job
	 * @param JobDetail
	 * @return int 解锁成功与否(0-未解锁成功/1-解锁成功)
	 */
	public int unLock(JobDetail jobDetail);
	/**
	 * 停止、启用job
	 * @param JobDetail
	 * @return int 更新的行数
	 */
	public int stopOp(JobDetail jobDetail);
}
