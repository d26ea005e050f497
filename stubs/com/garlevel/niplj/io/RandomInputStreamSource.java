// Stand-in for the imaging SDK's RandomInputStreamSource, which no registry serves: a file opened
// for random reading.
package com.garlevel.niplj.io;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class RandomInputStreamSource {
	private final RandomAccessFile stream;

	public RandomInputStreamSource(String path) throws FileNotFoundException {
		stream = new RandomAccessFile(path, "r");
	}

	public RandomAccessFile getStream() {
		return stream;
	}
}
