// Stand-in for the image library's SeekableStream, which no registry serves: an InputStream over
// the stream it wraps, for JAI.create to decode from.
package com.sun.media.jai.codec;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SeekableStream extends FilterInputStream {

	private SeekableStream(InputStream in) {
		super(in);
	}

	public static SeekableStream wrapInputStream(InputStream is, boolean canSeekBackwards) {
		return new SeekableStream(is);
	}
}
