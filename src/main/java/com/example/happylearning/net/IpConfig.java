/*
 * Loads ipconfig.properties from the classpath once, in the static block, and builds addresses
 * from it: getRootPath returns the strUrl entry, and getAllPath appends to it the entry stored
 * under the given key.
 */
package com.example.happylearning.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IpConfig {
	private static Properties properties;
	private static InputStream in;
	static {
		try {
			properties = new Properties();
			in = IpConfig.class.getResourceAsStream("/ipconfig.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @return IP地址
	 */
	public static String getRootPath() {
		return properties.getProperty("strUrl");
	}

	/**
	 * @return 根地址加上 key 对应的路径
	 */
	public static String getAllPath(String path) {
		return getRootPath() + properties.getProperty(path);
	}
}
