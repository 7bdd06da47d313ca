/*
 * Shared fixture for the scheduler tests. It provides one DbcpUtil pool, a DAO for reading
 * JOB_DETAIL rows, a helper for raw SQL, and access to System.out as captured during the test. It
 * also offers a polling assertion for effects that appear on other threads.
 */
package com.ralrolor.scheduler;

import static org.junit.Assert.assertTrue;

import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.dao.JobDetailDao;
import com.ralrolor.scheduler.dao.impl.JobDetailDaoImpl;
import com.ralrolor.scheduler.utils.DbcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.function.BooleanSupplier;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;

/**
 * Each test starts on a database without JOB_DETAIL and its sequence, with System.out captured
 * so that the jobs' output can be read. The job list is src/test/resources/scheduler.xml.
 */
public abstract class SchedulerTestBase {

    /**
     * Static, so every test of a class uses the same pool.
     */
    protected static final DataSource dataSource = new DbcpUtil().getDataSource();

    protected final JobDetailDao jobDetailDao = new JobDetailDaoImpl();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private PrintStream systemOut;

    @Before
    public void dropTableAndCaptureOutput() throws Exception {
        // Dropping both objects before each test forces the init under test to create them again.
        execute("DROP TABLE IF EXISTS JOB_DETAIL");
        execute("DROP SEQUENCE IF EXISTS SEQ_JOB_DETAIL");
        // Keeps the real stream for restoreOutput. The replacement autoflushes, so printed text
        // reaches the buffer at once. JUnit builds a new instance for each test, so the buffer
        // starts empty.
        systemOut = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void restoreOutput() {
        System.setOut(systemOut);
    }

    /**
     * Binds params to placeholders 1, 2, … in order; try-with-resources closes the statement and
     * connection.
     */
    protected static void execute(String sql, Object... params) throws Exception {
        try (Connection conn = dataSource.getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pstmt.setObject(i + 1, params[i]);
            }
            pstmt.execute();
        }
    }

    protected String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first row with that code, and throws IndexOutOfBoundsException when none exists.
     */
    protected JobDetail row(String code) {
        JobDetail query = new JobDetail();
        query.setCode(code);
        return jobDetailDao.getJobDetailList(query).get(0);
    }

    /**
     * Polls every 50 ms for up to 10 seconds, then checks once more so that a failure carries the
     * message what.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
