/*
 * Sorts MyFile objects by their type string in descending order by negating the natural
 * comparison.
 */
package com.pritatec.idataair.bean;

public class FileOderByType extends FileOder {

	@Override
	public int compare(MyFile first, MyFile second) {
			return -first.getType().compareTo(second.getType());
	}
}
