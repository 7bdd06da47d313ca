/*
 * Hands out connections from one shared DataSource and closes JDBC resources. A source given to
 * init is used as is; otherwise the first getConnection builds one through DbcpUtil and keeps it
 * for all later calls.
 */
package com.ralrolor.scheduler.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * 从数据源获取连接、释放JDBC资源
 * 未传入数据源时，使用DbcpUtil按配置创建的连接池
 */
public final class JdbcUtil {

    private static DataSource dataSource;

    private JdbcUtil() {
    }

    /**
     * Replaces the shared source; calling it before the first getConnection means no DbcpUtil pool
     * is ever built.
     */
    public static synchronized void init(DataSource ds) {
        dataSource = ds;
    }

    public static Connection getConnection() throws SQLException {
        return getDataSource().getConnection();
    }

    /**
     * Synchronized so that concurrent first callers create only one pool.
     */
    private static synchronized DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new DbcpUtil().getDataSource();
        }
        return dataSource;
    }

    /**
     * Closes each non-null argument, in the order result set, statement, prepared statement,
     * connection. The finally block closes the connection even when an earlier close throws, and
     * that exception still reaches the caller.
     */
    public static void release(ResultSet rs, Statement stmt, PreparedStatement pstmt, Connection conn) throws SQLException {
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
}
