/*
 * Syncs the job definitions in scheduler.xml into a database table through a DAO, then serves the
 * enabled jobs and per-job locks for the cluster. init hands the DataSource to the DAO before any
 * query, parses the XML, loads every stored row and matches each configured job by code. A job
 * whose code is absent is inserted and one whose name, class or interval differs is updated, each
 * in one batch. Rows in the table but not in the file are left as they are. lock and unLock stamp
 * this host's IP and a status (1 held, 0 free) on the record.
 */
package com.ralrolor.scheduler.service.impl;

import com.ralrolor.scheduler.bean.JobDetail;
import com.ralrolor.scheduler.dao.JobDetailDao;
import com.ralrolor.scheduler.dao.impl.JobDetailDaoImpl;
import com.ralrolor.scheduler.service.JobDetailService;
import com.ralrolor.scheduler.utils.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class JobDetailServiceImpl implements JobDetailService {

    private static Logger logger = Logger.getLogger(JobDetailServiceImpl.class.getName());

    private static final String SCHEDULE_CONFIG_FILE = "scheduler.xml";

    /**
     * Each service instance builds its own DAO, which gets its DataSource from init.
     */
    private JobDetailDao jobDetailDao = new JobDetailDaoImpl();


    /**
     * 初始化数据源，并把配置文件中的定时任务同步到数据库表.
     */
    public void init(DataSource ds) {

        //设置数据库源
        jobDetailDao.initDB(ds);

        //从配置项中获取定时任务
        List<JobDetail> configXmlJobDetails = getJobDetailFromConfigXml();

        // 从数据库中获取定时任务
        List<JobDetail> dbJobDetails = jobDetailDao.getJobDetailList(null);

        List<JobDetail> newJobDetails = new ArrayList<JobDetail>();
        List<JobDetail> updateJobDetails = new ArrayList<JobDetail>();

        // With a null or empty table, every configured job is inserted and no comparison runs.
        if (dbJobDetails == null || dbJobDetails.size() <= 0){
            newJobDetails = configXmlJobDetails;
        }else {
            for(JobDetail configXmlJobDetail : configXmlJobDetails){

                //检查配置文件中的JobDetail 在数据库中是否存在(按code)，若存在再比较 name, jobClass, interval 是否一致，
                //    不存在 flag = 0
                //    存在且一致 flag = 1
                //    存在但不一致 flag = 2
                Integer flag = checkJobDetailIsExist(configXmlJobDetail, dbJobDetails);

                // A flag of 1 (identical) matches neither check, so that job is skipped.
                if (flag == 0){ // 配置文件中存在，但是数据库表中不存在的数据 需要放到新增的数据中
                    newJobDetails.add(configXmlJobDetail);
                }

                if (flag == 2){ // 配置文件中存在，数据库表中也存在但是 name, jobClass, interval 不一致的话， 需要同步到数据库表中
                    updateJobDetails.add(configXmlJobDetail);
                }
            }
        }

        // 批量添加新的定时器记录到数据库表
        if (newJobDetails.size() > 0) {
            logger.info("需要保存的job数量是：" + newJobDetails.size());
            jobDetailDao.batchSaveJobDetails(newJobDetails);
        }

        // 批量更新定时器记录到数据库表
        if (updateJobDetails.size() > 0) {
            logger.info("需要更新的job数量是：" + updateJobDetails.size());
            jobDetailDao.batchUpdateJobDetails(updateJobDetails);
        }
    }

    /**
     * Returns on the first stored row with the same code, so with duplicate codes only the
     * earliest row is compared. The stored code, name, class and interval have equals called on
     * them and must be non-null. For example, a stored interval of 5000 against a configured 6000
     * gives 2.
     */
    private Integer checkJobDetailIsExist(JobDetail configXmlJobDetail, List<JobDetail> dbJobDetails) {
        for(JobDetail jobDetail : dbJobDetails){
            String code = jobDetail.getCode();

            if (code.equals(configXmlJobDetail.getCode())){
                String name = jobDetail.getName();
                String jobClass = jobDetail.getJobClass();
                Long interval = jobDetail.getInterval();

                if (name.equals(configXmlJobDetail.getName()) && jobClass.equals(configXmlJobDetail.getJobClass())
                        && interval.equals(configXmlJobDetail.getInterval())){
                    return 1;
                }

                return 2;
            }
        }

        return 0;
    }

    /**
     * Builds one JobDetail per job element in scheduler.xml, found in the directory the class
     * loader resolves for the empty resource name. A missing file or malformed XML is logged and
     * yields an empty list. A non-numeric interval throws NumberFormatException, which is not
     * caught here.
     */
    private List<JobDetail>  getJobDetailFromConfigXml(){

        List<JobDetail> configXmlJobDetails = new ArrayList<JobDetail>();

        try (FileInputStream configInput = new FileInputStream(new File(ConfigUtil.class.getClassLoader().getResource("")
                .toURI()).getPath() + File.separator + SCHEDULE_CONFIG_FILE)) {
            SAXReader saxReader = new SAXReader();
            // 不解析外部实体
            saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = saxReader.read(configInput);

            Element rootElement = document.getRootElement();

            //读取job节点信息
            List<Element> jobElements = rootElement.elements("job");
            for (Element jobElement : jobElements) {

                JobDetail jobDetail = new JobDetail();
                String code = jobElement.attributeValue("code");
                String name = jobElement.attributeValue("name");

                jobDetail.setCode(code);
                jobDetail.setName(name);

                List<Element> propertyElements = jobElement.elements("property");
                // Properties other than jobClass and interval are ignored, and when one repeats,
                // the last value wins.
                for (Element propertyElement : propertyElements) {
                    String propertyName = propertyElement.attributeValue("name");
                    String propertyValue = propertyElement.attributeValue("value");
                    if ("jobClass".equals(propertyName)) {
                        jobDetail.setJobClass(propertyValue);
                    }
                    if ("interval".equals(propertyName)) {
                        jobDetail.setInterval(Long.parseLong(propertyValue));
                    }
                }

                // These runtime fields are not compared in checkJobDetailIsExist, so a changed
                // host IP alone never causes an update.
                jobDetail.setIp(localhostIp());
                jobDetail.setLastTime(new Date());
                jobDetail.setStatus(0);
                jobDetail.setStop(0);
                configXmlJobDetails.add(jobDetail);
            }

        } catch (FileNotFoundException e) {
            logger.error("Scheduler read config xml FileNotFoundException:", e);
        } catch (DocumentException e) {
            logger.error("Scheduler read config xml DocumentException:", e);
        } catch (IOException | URISyntaxException e) {
            logger.error("Scheduler read config xml error:", e);
        }

        return configXmlJobDetails;
    }


    /**
     * Returns null when the local host cannot be resolved, and lock and unLock then store that
     * null as the IP.
     */
    public String localhostIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            logger.error("Scheduler get local ip UnknownHostException:", e);
        }
        return null;
    }

    /**
     * Passes a JobDetail as a query example that selects rows with status 0 (not held by a lock)
     * and stop 0.
     */
    public List<JobDetail> getEnabledJobDetails() {
        JobDetail jobDetailQuery = new JobDetail();
        jobDetailQuery.setStatus(0);
        jobDetailQuery.setStop(0);
        return jobDetailDao.getJobDetailList(jobDetailQuery);
    }

    /**
     * Changes the passed record in place before the DAO call; only a DAO result of exactly 1
     * counts as success.
     */
    public boolean lock(JobDetail jobDetail) {
        jobDetail.setIp(localhostIp());
        jobDetail.setStatus(1);
        return jobDetailDao.lock(jobDetail) == 1;
    }

    /**
     * Sets status back to 0 with this host's IP and, like lock, succeeds only on a DAO result of
     * 1.
     */
    public boolean unLock(JobDetail jobDetail) {
        jobDetail.setIp(localhostIp());
        jobDetail.setStatus(0);
        return jobDetailDao.unLock(jobDetail) == 1;
    }


    /**
     * Manual entry point that runs the sync with a null DataSource.
     */
    public static void main(String[] args) {
        JobDetailServiceImpl jobDetailService = new JobDetailServiceImpl();
        jobDetailService.init(null);
    }
}
