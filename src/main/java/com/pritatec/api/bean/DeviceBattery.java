/*
 * Holds a device's charging flag and an integer bat value behind plain getters and setters.
 */
package com.pritatec.api.bean;

public class DeviceBattery {
	private boolean charge;
	private int bat;
	public boolean isCharge() {
		return charge;
	}
	public void setCharge(boolean charge) {
		this.charge = charge;
	}
	public int getBat() {
		return bat;
	}
	public void setBat(int bat) {
		this.bat = bat;
	}
	
}
