/*
 * Stores job definitions in the JOB_DETAIL table and reads them back through plain JDBC on
 * connections from JdbcUtil. initDB hands the data source to JdbcUtil and creates the table and
 * its ID sequence, so it has to run before any other method. lock and unLock flip the STATUS
 * column, which acts as a cross-process mutex per job CODE. Every method logs SQLExceptions and
 * swallows them, returning an empty list or 0 instead. Connections are released in finally blocks.
 */
package com.ralrolor.scheduler.dao.impl;

import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.dao.JobDetailDao;
import com.ralrolor.scheduler.utils.JdbcUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 
 * Title: JobDetailDaoImpl.java
 * Description: job dao实现类
 * 
 */
public class JobDetailDaoImpl implements JobDetailDao{
	
	private static Logger logger = Logger.getLogger(JobDetailDaoImpl.class.getName());
	
	/**
	 * 初始化DB表信息
	 * 初始化内容：job表和序列
	 */
	@Override
	public void initDB(DataSource dataSource){
		// JdbcUtil receives the data source here, before any JdbcUtil.getConnection call in this
		// class.
		JdbcUtil.init(dataSource);
		//	job表
		StringBuffer createTableSql = new StringBuffer();
		createTableSql.append("CREATE TABLE JOB_DETAIL")
							.append("(")
							.append(" ID NUMBER(10) NOT NULL PRIMARY KEY,")
							.append(" CODE VARCHAR2(50 CHAR) UNIQUE,")
							.append(" NAME VARCHAR2(50 CHAR),")
							.append(" JOB_CLASS VARCHAR2(100 CHAR),")
							.append(" IP VARCHAR2(50 CHAR),")
							.append(" LAST_TIME TIMESTAMP(6),")
							.append(" INTERVAL NUMBER(10),")
							.append(" STATUS NUMBER(1),")
							.append(" STOP NUMBER(1)")
						.append(")");
		logger.info(new StringBuilder("Scheduler initDB createTableSql:").append(createTableSql.toString()).toString());
		//	job序列
		StringBuffer createSeqSql = new StringBuffer();
		createSeqSql.append("CREATE SEQUENCE SEQ_JOB_DETAIL")
						.append(" MINVALUE 1")
						.append(" MAXVALUE 99999999")
						.append(" START WITH 1")
						.append(" INCREMENT BY 1")
						.append(" CACHE 20");
		logger.info(new StringBuilder("Scheduler initDB createSeqSql:").append(createSeqSql.toString()).toString());
		// These queries use Oracle dictionary views. Counting first means creation runs only when
		// the object is missing, so calling initDB again on an existing schema changes nothing.
		String tableIsExistSql = "SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = 'JOB_DETAIL'";
		String seqIsExistSql = "SELECT COUNT(*) FROM USER_SEQUENCES WHERE SEQUENCE_NAME = 'SEQ_JOB_DETAIL'";
		
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		
		try {
			conn = JdbcUtil.getConnection();
			pstmt = conn.prepareStatement(tableIsExistSql);
			rs = pstmt.executeQuery();
			// COUNT(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			int tCount = rs.getInt(1);
			pstmt.close();
			if(tCount == 0){
				logger.info("TABLE JOB_DETAIL IS NOT EXIST,NOW CREATE IT...");
				pstmt = conn.prepareStatement(createTableSql.toString());
				pstmt.executeUpdate();
				pstmt.close();
			}
			
			pstmt = conn.prepareStatement(seqIsExistSql);
			rs = pstmt.executeQuery();
			rs.next();
			int sCount = rs.getInt(1);
			pstmt.close();
			if(sCount == 0){
				logger.info("SEQUENCE SEQ_JOB_DETAIL IS NOT EXIST,NOW CREATE IT...");
				pstmt = conn.prepareStatement(createSeqSql.toString());
				pstmt.executeUpdate();
			}
			
		} catch (SQLException e) {
			// A failure here is only logged; the caller gets no signal that the table or sequence
			// may be missing.
			logger.error("Scheduler JobDetailDao createDB error:", e);
		} finally {
			try {
				JdbcUtil.release(rs, null, pstmt, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
	}

	@Override
	public List<JobDetail> getJobDetailList(JobDetail jobDetailQuery) {
		List<JobDetail> jobDetails = new ArrayList<JobDetail>();
		
		StringBuffer sql = new StringBuffer();
		// WHERE 1=1 lets every optional filter below start with AND.
		sql.append("SELECT * FROM JOB_DETAIL WHERE 1=1 ");
		//	字符串条件以参数方式绑定
		List<String> params = new ArrayList<String>();
		
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = JdbcUtil.getConnection();
			
			// A null query returns every row. Empty code or name strings are ignored as filters.
			if(jobDetailQuery != null){
				if(jobDetailQuery.getId() != null){
					// Numeric filters are written straight into the SQL, and only string filters
					// use placeholders, so params lines up with the ? marks. For example, code "A"
					// with status 1 gives "AND CODE = ? AND STATUS = 1", with "A" bound to index
					// 1.
					sql.append(" AND ID = ").append(jobDetailQuery.getId());
				}
				if(jobDetailQuery.getCode() != null && !"".equals(jobDetailQuery.getCode())){
					sql.append(" AND CODE = ?");
					params.add(jobDetailQuery.getCode());
				}
				if(jobDetailQuery.getName() != null && !"".equals(jobDetailQuery.getName())){
					sql.append(" AND NAME = ?");
					params.add(jobDetailQuery.getName());
				}
				if(jobDetailQuery.getStatus() != null){
					sql.append(" AND STATUS = ").append(jobDetailQuery.getStatus());
				}
				if(jobDetailQuery.getStop() != null){
					sql.append(" AND STOP = ").append(jobDetailQuery.getStop());
				}
			}
			sql.append(" ORDER BY CODE ");
			stmt = conn.prepareStatement(sql.toString());
			// JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; i < params.size(); i++) {
				stmt.setString(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				JobDetail jobDetail = new JobDetail();
				jobDetail.setId(rs.getLong("id"));
				jobDetail.setCode(rs.getString("code"));
				jobDetail.setJobClass(rs.getString("job_class"));
				jobDetail.setName(rs.getString("name"));
				jobDetail.setIp(rs.getString("ip"));
				jobDetail.setLastTime(rs.getTimestamp("last_time"));
				jobDetail.setInterval(rs.getLong("interval"));
				jobDetail.setStatus(rs.getInt("status"));
				jobDetail.setStop(rs.getInt("stop"));
				jobDetails.add(jobDetail);
			}
		} catch (SQLException e) {
			// On failure the caller receives whatever rows were read before the error, which may
			// be none.
			logger.error("Scheduler JobDetailDao getJobDetailList error:", e);
		} finally {
			try {
				JdbcUtil.release(rs, stmt, null, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
		return jobDetails;
	}

	@Override
	public void batchSaveJobDetails(List<JobDetail> jobDetails) {
		// This positional insert depends on the column order from initDB: ID comes from the
		// sequence, LAST_TIME from the database clock, then INTERVAL, STATUS and STOP.
		String sql = "INSERT INTO JOB_DETAIL VALUES(SEQ_JOB_DETAIL.nextval,?,?,?,?,sysdate,?,?,?)";
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = JdbcUtil.getConnection();
			pstmt = conn.prepareStatement(sql);
			// Autocommit is turned off so the whole batch commits as one transaction.
			conn.setAutoCommit(false);
			for (JobDetail jobDetail : jobDetails) {
				pstmt.setString(1, jobDetail.getCode());
				pstmt.setString(2, jobDetail.getName());
				pstmt.setString(3, jobDetail.getJobClass());
				pstmt.setString(4, jobDetail.getIp());
				pstmt.setLong(5, jobDetail.getInterval());
				pstmt.setInt(6, jobDetail.getStatus());
				pstmt.setInt(7, jobDetail.getStop());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
            conn.commit();
            conn.setAutoCommit(true);
		} catch (SQLException e) {
			logger.error("Scheduler JobDetailDao batchSaveJobDetails error:", e);
		} finally {
			try {
				JdbcUtil.release(null, null, pstmt, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
	}

	@Override
	public void batchUpdateJobDetails(List<JobDetail> jobDetails) {
		// Rows are matched by CODE, which is unique, so each entry updates at most one row. ID is
		// not used.
		String sql = "UPDATE JOB_DETAIL SET NAME=?,JOB_CLASS=?,IP=?,LAST_TIME=sysdate,INTERVAL=?,STATUS=?,STOP=? WHERE CODE = ?";
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = JdbcUtil.getConnection();
			pstmt = conn.prepareStatement(sql);
			conn.setAutoCommit(false);
			for (JobDetail jobDetail : jobDetails) {
				pstmt.setString(1, jobDetail.getName());
				pstmt.setString(2, jobDetail.getJobClass());
				pstmt.setString(3, jobDetail.getIp());
				pstmt.setLong(4, jobDetail.getInterval());
				pstmt.setInt(5, jobDetail.getStatus());
				pstmt.setInt(6, jobDetail.getStop());
				pstmt.setString(7, jobDetail.getCode());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
            conn.commit();
            conn.setAutoCommit(true);
		} catch (SQLException e) {
			logger.error("Scheduler JobDetailDao batchUpdateJobDetails error:", e);
		} finally {
			try {
				JdbcUtil.release(null, null, pstmt, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
	}

	@Override
	public int lock(JobDetail jobDetail) {
		// The STATUS=0 condition makes this a compare-and-set. When two runners race, the database
		// lets only one change the row, so one gets 1 and the other gets 0. An unknown CODE also
		// gives 0. The winner's IP and the current time are recorded.
		String sql = "UPDATE JOB_DETAIL SET STATUS=1,IP=?,LAST_TIME=sysdate WHERE CODE=? and STATUS=0";
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = JdbcUtil.getConnection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, jobDetail.getIp());
			pstmt.setString(2, jobDetail.getCode());
			return pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.error("Scheduler JobDetailDao lock error:", e);
		} finally {
			try {
				JdbcUtil.release(null, null, pstmt, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
		// Reached only after an SQLException, which is then reported as "not locked".
		return 0;
	}

	@Override
	public int unLock(JobDetail jobDetail) {
		// There is no STATUS or IP condition, so any caller can release the job no matter who
		// locked it.
		String sql = "UPDATE JOB_DETAIL SET STATUS=0,IP=?,LAST_TIME=sysdate WHERE CODE = ?";
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = JdbcUtil.getConnection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, jobDetail.getIp());
			pstmt.setString(2, jobDetail.getCode());
			return pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.error("Scheduler JobDetailDao unLock error:", e);
		} finally {
			try {
				JdbcUtil.release(null, null, pstmt, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
		return 0;
	}
	
	public int stopOp(JobDetail jobDetail){
		// Returns the number of rows whose STOP flag changed: 1 for a known CODE, and 0 for an
		// unknown one or after an error.
		String sql = "UPDATE JOB_DETAIL SET STOP=?,IP=?,LAST_TIME=sysdate WHERE CODE = ?";
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = JdbcUtil.getConnection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, jobDetail.getStop());
			pstmt.setString(2, jobDetail.getIp());
			pstmt.setString(3, jobDetail.getCode());
			return pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.error("Scheduler JobDetailDao stopOp error:", e);
		} finally {
			try {
				JdbcUtil.release(null, null, pstmt, conn);
			} catch (SQLException e) {
				logger.error("Scheduler JobDetailDao release error:", e);
			}
		}
		return 0;
	}
	
	public static void main(String[] args) {
		List<JobDetail> jobDetails = new ArrayList<JobDetail>();
		JobDetail jobDetail1 = new JobDetail();
		jobDetail1.setId(2L);
		jobDetail1.setCode("hcGpIssueQuery1");
		jobDetail1.setName("示例高频期次查询");
		jobDetail1.setJobClass("com.ralrolor.scheduler.job.impl.hc.HcGpIssueQueryJob");
		jobDetail1.setIp("10.0.1.195");
		jobDetail1.setLastTime(new Date());
		jobDetail1.setInterval(100000L);
		jobDetail1.setStatus(0);
		jobDetail1.setStop(1);
		jobDetails.add(jobDetail1);
		
		JobDetail jobDetail2 = new JobDetail();
		jobDetail2.setId(3L);
		jobDetail2.setCode("hcGpOrderQuery");
		jobDetail2.setName("示例高频订单查询");
		jobDetail2.setJobClass("com.ralrolor.scheduler.job.impl.hc.HcGpOrderQueryJob");
		jobDetail2.setIp("10.0.1.196");
		jobDetail2.setLastTime(new Date());
		jobDetail2.setInterval(200000L);
		jobDetail2.setStatus(0);
		jobDetail2.setStop(1);
		jobDetails.add(jobDetail2);
		
		//测试停止、启用
		JobDetailDao jobDetailDao = new JobDetailDaoImpl();
		// The sample builds a JobDetail with only code, IP, status and stop set, then prints the
		// row count that stopOp returns.
		JobDetail jobDetail = new JobDetail();
		jobDetail.setCode("hcGpOrderQuery");
		jobDetail.setIp("10.0.1.192");
		jobDetail.setStatus(0);
		jobDetail.setStop(0);
		System.out.println(jobDetailDao.stopOp(jobDetail));
	
	}
}
