package com.pritatec.api;

/**
 * Told how far an upload has got: num is the number of bytes of the current file sent so far.
 */
public interface ProgressListener {
	void transferred(long num);
}
