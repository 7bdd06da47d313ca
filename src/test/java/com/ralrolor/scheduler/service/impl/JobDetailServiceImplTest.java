/*
 * Tests how JobDetailServiceImpl.init syncs the job list in scheduler.xml into JOB_DETAIL. The
 * first call creates the table and inserts both jobs with status and stop 0. A repeat over the
 * same list keeps ids and leaves unchanged rows as they are. A changed field is updated in place,
 * and a code missing from the table is inserted again. The last test loads the service in a
 * separate class loader whose first classpath entry is a folder with a space in its path.
 */
package com.ralrolor.scheduler.service.impl;

import static org.junit.Assert.assertEquals;

import com.ralrolor.scheduler.SchedulerTestBase;
import com.ralrolor.scheduler.bean.JobDetail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobDetailServiceImplTest extends SchedulerTestBase {

    private final JobDetailServiceImpl jobDetailService = new JobDetailServiceImpl();

    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void firstInitCreatesTheTableAndInsertsEveryJob() {
        // The table was dropped in setup, so this call must create it.
        jobDetailService.init(dataSource);

        List<JobDetail> rows = jobDetailDao.getJobDetailList(null);
        assertEquals(2, rows.size());
        JobDetail row = row("hcGpOrderQuery");
        assertEquals("com.ralrolor.scheduler.job.impl.hc.HcGpOrderQueryJob", row.getJobClass());
        assertEquals(Long.valueOf(200000), row.getInterval());
        assertEquals(Integer.valueOf(0), row.getStatus());
        assertEquals(Integer.valueOf(0), row.getStop());
    }

    @Test
    public void secondInitOverTheSameListChangesNothing() {
        jobDetailService.init(dataSource);
        JobDetail stop = new JobDetail();
        stop.setCode("hcGpOrderQuery");
        stop.setStop(1);
        // Stopping a job between the two inits marks its row; if the second init rewrote unchanged
        // rows, stop would be back to 0.
        jobDetailDao.stopOp(stop);
        Long id = row("hcGpOrderQuery").getId();

        jobDetailService.init(dataSource);

        assertEquals(2, jobDetailDao.getJobDetailList(null).size());
        assertEquals(id, row("hcGpOrderQuery").getId());
        assertEquals("an unchanged job is not written again", Integer.valueOf(1), row("hcGpOrderQuery").getStop());
    }

    @Test
    public void changedJobIsUpdatedAndNewCodeIsAdded() throws Exception {
        jobDetailService.init(dataSource);
        // One job is renamed and the other deleted, so a single init must both update and insert.
        execute("UPDATE JOB_DETAIL SET NAME = ? WHERE CODE = ?", "旧名称", "hcGpOrderQuery");
        execute("DELETE FROM JOB_DETAIL WHERE CODE = ?", "hcGpIssueQuery");
        Long id = row("hcGpOrderQuery").getId();

        jobDetailService.init(dataSource);

        assertEquals("高频订单查询", row("hcGpOrderQuery").getName());
        // The unchanged id shows the row was updated in place, not deleted and inserted.
        assertEquals(id, row("hcGpOrderQuery").getId());
        assertEquals("com.ralrolor.scheduler.job.impl.hc.HcGpIssueQueryJob", row("hcGpIssueQuery").getJobClass());
        assertEquals(2, jobDetailDao.getJobDetailList(null).size());
    }

    @Test
    public void jobListIsReadFromAFolderWhosePathHasASpace() throws Exception {
        File folder = temporaryFolder.newFolder("with space");
        Files.copy(getClass().getResourceAsStream("/scheduler.xml"), new File(folder, "scheduler.xml").toPath());
        List<URL> classPath = new ArrayList<URL>();
        classPath.add(folder.toURI().toURL());
        // The test JVM's own classpath follows the folder, so the service and its dependencies
        // load in the new loader.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }

        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        // The parent skips the application loader, so application classes come only from these
        // URLs. The folder comes first, so a lookup through this loader finds its scheduler.xml
        // before any other.
        try (URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent())) {
            // Also made the context loader, for code that looks up resources through it.
            Thread.currentThread().setContextClassLoader(loader);
            // Called by reflection, because this JobDetailServiceImpl is a different Class from
            // the test's own and cannot be cast. DataSource is a JDK type, shared by both loaders,
            // so the test's pool can be passed in.
            Object service = loader.loadClass(JobDetailServiceImpl.class.getName()).newInstance();
            service.getClass().getMethod("init", DataSource.class).invoke(service, dataSource);
        } finally {
            // Restores the context loader even when init throws.
            Thread.currentThread().setContextClassLoader(contextLoader);
        }

        // The rows the isolated service wrote are read back through the test's own DAO.
        assertEquals(2, jobDetailDao.getJobDetailList(null).size());
    }
}
