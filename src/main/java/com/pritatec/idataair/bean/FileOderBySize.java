/*
 * Sorts MyFile objects by size in descending order, largest first, by negating the ascending
 * comparison.
 */
package com.pritatec.idataair.bean;

public class FileOderBySize extends FileOder {

	@Override
	public int compare(MyFile first, MyFile second) {
			return -first.getSize().compareTo(second.getSize());
	}
}
