/*
 * Server URLs built from a host and port suffixes; the host comes from the freight.host system
 * property, or a fixed fallback.
 */
package com.galrotro.happy_freight_car.utils;

/** 系统常量类  */
public class Constant {
	public static String HOST = System.getProperty("freight.host", "http://203.0.113.10");
	public static String PORT = ":8080/";
	public static String PORT_IMG = ":8082/";

	/**
	 * Joined once when the class loads, so later writes to HOST or PORT leave these URLs
	 * unchanged.
	 */
	public static String POST_URL = HOST + PORT + "freightAPI/server/services";
	public static String IMAGE_URL = HOST + PORT_IMG + "images/";

	public static String CHECK_VERSION = HOST + PORT + "version_update/car_freight_version_info.txt";
	
}
