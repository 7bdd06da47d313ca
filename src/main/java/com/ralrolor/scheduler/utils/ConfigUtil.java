/*
 * Loads config.properties from the classpath once, when the class is first initialized, and
 * returns its entries by key; getValue returns null for a key that is absent.
 */
package com.ralrolor.scheduler.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取classpath下config.properties中的配置项
 */
public final class ConfigUtil {

    private static final String CONFIG_FILE = "config.properties";

    private static final Properties properties = new Properties();

    static {
        try (InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure aborts class initialization, so any later use of ConfigUtil fails
            // with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private ConfigUtil() {
    }

    public static String getValue(String key) {
        return properties.getProperty(key);
    }
}
