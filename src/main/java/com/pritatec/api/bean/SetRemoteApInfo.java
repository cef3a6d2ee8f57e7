package com.pritatec.api.bean;

/**
 * Plain bean for the upstream network the device is told to join: the access point as scanned,
 * with pp, the passphrase, empty for an open network.
 */
public class SetRemoteApInfo extends ApInfo {
	private String pp;
	public String getPp() {
		return pp;
	}
	public void setPp(String pp) {
		this.pp = pp;
	}
	
}
