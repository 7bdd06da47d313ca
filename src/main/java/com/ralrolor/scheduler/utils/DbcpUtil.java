/*
 * Builds one DBCP connection pool per instance from the JOB.DATASOURCE settings read through
 * ConfigUtil and hands it out through getDataSource.
 */
package com.ralrolor.scheduler.utils;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 通过配置读取连接池参数，创建 DBCP 数据源
 */
public final class DbcpUtil {

    private BasicDataSource ds;


    public DbcpUtil(){
      initDS();
    }

    public BasicDataSource getDataSource(){
        return ds;
    }

    /**
     * 初始化 数据库连接池的数据源
     */
    private void initDS() {
        // The null check keeps a later call from replacing an existing pool; the constructor is
        // the only caller.
        if (ds == null) {
            BasicDataSource dataSource = new BasicDataSource();
            dataSource.setDriverClassName(ConfigUtil.getValue("JOB.DATASOURCE.DRIVERCLASSNAME"));
            dataSource.setUrl(ConfigUtil.getValue("JOB.DATASOURCE.URL"));
            dataSource.setUsername(ConfigUtil.getValue("JOB.DATASOURCE.USERNAME"));
            dataSource.setPassword(ConfigUtil.getValue("JOB.DATASOURCE.PASSWORD"));
            // The four pool sizes must be integer strings; a missing or non-numeric value throws
            // NumberFormatException and aborts construction.
            dataSource.setInitialSize(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.INITIALSIZE")));
            dataSource.setMaxActive(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.MAXACTIVE")));
            dataSource.setMaxIdle(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.MAXIDLE")));
            dataSource.setMinIdle(Integer.parseInt(ConfigUtil.getValue("JOB.DATASOURCE.MINIDLE")));
            ds = dataSource;
        }
    }
}
