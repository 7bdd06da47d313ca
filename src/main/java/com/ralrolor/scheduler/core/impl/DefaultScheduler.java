/*
 * Polls the database at a fixed interval for enabled job definitions and runs each job on a shared
 * thread pool, with a database row lock deciding whether a run goes ahead. main builds a DBCP data
 * source from configuration, hands it over through setDataSource, and calls schedule. schedule
 * calls init, which prepares jobDetailService and builds the polling thread, and then starts that
 * thread. Each poll calls coreSchedule for every job it loads.
 */
package com.ralrolor.scheduler.core.impl;

import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.core.Scheduler;
import com.ralrolor.scheduler.job.Job;
import com.ralrolor.scheduler.service.JobDetailService;
import com.ralrolor.scheduler.service.impl.JobDetailServiceImpl;
import com.ralrolor.scheduler.utils.ConfigUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * 
 * Title: DefaultScheduler.java
 * Description: 定时任务调度默认实现类
 * 
 */
public class DefaultScheduler implements Scheduler{
	
	private static Logger logger = Logger.getLogger(DefaultScheduler.class.getName());
	
	/**可复用的线程池**/
	private ExecutorService pool = Executors.newFixedThreadPool(Integer.parseInt(ConfigUtil.getValue("SCHEDULER_THREAD_COUNT")));
	/**任务主服务轮询间隔时间*/
	private long SERVICE_MAIN_INTERVAL_TIME_SECONDS = Long.parseLong(ConfigUtil.getValue("SERVICE_MAIN_INTERVAL_TIME_SECONDS"));
	/**任务管理线程**/
	private Thread jobScheduleThread;
	/**数据源**/
	private DataSource dataSource;
	
	private final JobDetailService jobDetailService = new JobDetailServiceImpl();
	
	/**
	 * 初始化
	 */
	public void init(){
		logger.info("调度程序初始化...");
		//	初始化数据源
		jobDetailService.init(dataSource);
		//	初始化任务管理线程
		jobScheduleThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while(true){
					//	单独起一个调度主服务线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<JobDetail> jobDetails = jobDetailService.getEnabledJobDetails();
							for (JobDetail jobDetail : jobDetails) {
								coreSchedule(jobDetail);
							}
						}
					}).start();
					//	主线程只需每隔一段时间轮询一次数据库即可
					try {
						// The setting is in seconds, so a value of 30 gives a 30000 ms pause
						// between polls.
						Thread.sleep(SERVICE_MAIN_INTERVAL_TIME_SECONDS * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		logger.info("任务调度线程初始化成功！");
	}
	/**
	 * 调度服务核心入口
	 */
	public void schedule(){
		init();
		logger.info("开始执行任务调度");
		// jobScheduleThread is only built inside init, so start can only follow it.
		jobScheduleThread.start();
	}
	/**
	 * 调度器核心
	 * @param JobDetail
	 */
	public void coreSchedule(JobDetail jobDetail) {
		String jobClassName = jobDetail.getJobClass();
		try {
			// The class is looked up by the fully qualified name taken from JOB_CLASS and built
			// through its no-argument constructor. If it cannot be loaded or created, the stack
			// trace is printed and the job is skipped until the next poll.
			Class<Job> jobClass = (Class<Job>) Class.forName(jobClassName);
			try {
				final Job job = jobClass.newInstance();
				job.init(jobDetail, jobDetailService);
				//	将任务加入可复用线程池
				pool.execute(new Runnable() {
					@Override
					public void run() {
						// lock returns false when another runner already holds the job, and the
						// run is then only logged. unLock runs after execute even when it throws.
						boolean isLock = job.lock();
						if(isLock){
							try {
								job.execute();
							} finally {
								job.unLock();
							}
						}else{
							logger.info(jobDetail.getName() + "已锁定，不能运行");
						}
					}
				});
				
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public static void main(String[] args) {
		BasicDataSource dataSource = new BasicDataSource();
	    dataSource.setDriverClassName(ConfigUtil.getValue("JOB.DATASOURCE.DRIVERCLASSNAME"));
	    dataSource.setUrl(ConfigUtil.getValue("JOB.DATASOURCE.URL"));
	    dataSource.setUsername(ConfigUtil.getValue("JOB.DATASOURCE.USERNAME"));
	    dataSource.setPassword(ConfigUtil.getValue("JOB.DATASOURCE.PASSWORD"));
	    dataSource.setInitialSize(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.INITIALSIZE")));    
	    dataSource.setMaxActive(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.MAXACTIVE")));
	    dataSource.setMaxIdle(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.MAXIDLE")));      
	    dataSource.setMinIdle(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.MINIDLE")));
	    
	    DefaultScheduler scheduler = new DefaultScheduler();
	    scheduler.setDataSource(dataSource);
	    scheduler.schedule();
	}
}
