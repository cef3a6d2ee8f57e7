/*
 * Base comparator for MyFile that treats every pair as equal by always returning 0.
 */
package com.pritatec.idataair.bean;

import java.util.Comparator;

public class FileOder implements Comparator<MyFile> {

	@Override
	public int compare(MyFile first, MyFile second) {
		return 0;
	}
}
