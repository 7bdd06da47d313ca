/*
 * Mutable holder for one job's fields, all nullable wrappers, so an unset field stays null. In the
 * tests, a JobDetail with only some fields set serves as a filter for getJobDetailList, and one
 * with code and stop set is the input to stopOp.
 */
package com.ralrolor.scheduler.bean;

import java.util.Date;

/**
 * 
 * Title: JobDetail.java
 * Description: job信息，对应JOB_DETAIL表的一行
 * 
 */
public class JobDetail {

	/**
	 * Row id; the service tests check that it stays the same when init runs again over an existing
	 * code.
	 */
	private Long id;

	private String code;

	private String name;

	private String jobClass;

	private String ip;

	/**
	 * Read back with its time of day intact, as JobDetailDaoImplTest checks, so it holds a full
	 * timestamp and not only a date.
	 */
	private Date lastTime;

	private Long interval;

	/**0-未锁定/1-已锁定**/
	private Integer status;

	/**0-启用/1-停止**/
	private Integer stop;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Long getInterval() {
		return interval;
	}

	public void setInterval(Long interval) {
		this.interval = interval;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStop() {
		return stop;
	}

	public void setStop(Integer stop) {
		this.stop = stop;
	}
}
