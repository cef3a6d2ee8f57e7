/*
 * Declares an empty public class in the wifi package with no fields or methods.
 */
package com.pritatec.api.wifi;

public class NetWorkUtils {	
}
