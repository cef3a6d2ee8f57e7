/*
 * Plain holder for a mount flag and two long values, fs and ts. The fields are package-private, so
 * code in the same package can read and write them without the accessors.
 */
package com.pritatec.api.bean;

public class DiskStorage {
	long fs;
	long ts;
	boolean mount;
	
	public boolean isMount() {
		return mount;
	}
	public void setMount(boolean mount) {
		this.mount = mount;
	}
	public long getTs() {
		return ts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	public long getFs() {
		return fs;
	}
	public void setFs(long fs) {
		this.fs = fs;
	}
	
}
