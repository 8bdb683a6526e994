/*
 * Keeps one process-wide Properties table shared by every caller. Values come from setProperty or
 * from loadProperties, where a later write replaces an earlier one with the same key. Readers go
 * through getProperty, which throws instead of returning null, so a missing key always surfaces as
 * NoSuchElementException.
 */
package com.letv.star.statistics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * 全局的配置项（Properties）。
 * 读取没有设置的 key 时抛出 NoSuchElementException，LTConfiguration 捕获后使用它的默认值。
 */
public class Configuration {
    private static final Properties properties = new Properties();

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * 从文件读取配置，覆盖同名的项；文件不存在或读取失败时不做任何事
     */
    public static void loadProperties(String path) {
        // A missing file makes the FileInputStream constructor throw FileNotFoundException, an
        // IOException, which is swallowed here so nothing is loaded.
        try {
            loadProperties(new FileInputStream(path));
        } catch (IOException e) {
        }
    }

    /**
     * 从输入流读取配置并关闭；in 为 null 时不做任何事
     */
    public static void loadProperties(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            // Keys already in the table are kept unless the stream defines them again.
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getProperty(String key) {
        String value = properties.getProperty(key);
        // Only an absent key throws; a key set to the empty string returns "".
        if (value == null) {
            throw new NoSuchElementException(key);
        }
        return value;
    }

    public static boolean getBoolean(String key) {
        // Only "true" in any letter case gives true; every other value gives false, and an absent
        // key still throws.
        return Boolean.parseBoolean(getProperty(key));
    }
}
