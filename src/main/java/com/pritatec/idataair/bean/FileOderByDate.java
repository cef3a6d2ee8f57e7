/*
 * Sorts MyFile objects by modified time in descending order, largest time first, by negating the
 * ascending comparison.
 */
package com.pritatec.idataair.bean;

public class FileOderByDate extends FileOder {

	@Override
	public int compare(MyFile first, MyFile second) {
			return -first.getModefiedTime().compareTo(second.getModefiedTime());
	}
}
