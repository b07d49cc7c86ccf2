/*
 * Supplies a task's source as an input stream, so file() is always null.
 */
package ralleza.convert.model.source;

import ralleza.convert.model.TaskSource;

import java.io.File;
import java.io.InputStream;

/**
 * 以输入流的方式提供的源数据
 */
public class StreamTaskSource implements TaskSource {
	private InputStream is;
	private boolean close;

	public StreamTaskSource(InputStream is, boolean close) {
		this.is = is;
		this.close = close;
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public File file() {
		return null;
	}

	@Override
	public InputStream stream() {
		return is;
	}

	@Override
	public boolean releaseAfterUse() {
		// Returns the close flag given to the constructor, which tells the user of this source
		// whether the stream is closed after use.
		return close;
	}

	@Override
	public String toString() {
		return "StreamTaskSource [is=" + is + ", close=" + close + "]";
	}
}
