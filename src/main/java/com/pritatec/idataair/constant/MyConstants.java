package com.pritatec.idataair.constant;

/**
 * Addresses shared by the screens and tasks.
 */
public class MyConstants {
	/**
	 * Base URL of the device, with a trailing "/". Not final: MainActivity2 points it at the
	 * device found by SSDP and back at the fixed address when that device goes away. The start
	 * value comes from the system property "idataair.device".
	 */
	public static String DISK_URL = System.getProperty("idataair.device", "http://192.168.178.254/");
}
