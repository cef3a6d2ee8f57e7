/*
 * Sorts MyFile objects by name in descending order by negating the natural String comparison.
 */
package com.pritatec.idataair.bean;

public class FileOderByName extends FileOder {

	@Override
	public int compare(MyFile first, MyFile second) {
			return -first.getName().compareTo(second.getName());
	}
}
