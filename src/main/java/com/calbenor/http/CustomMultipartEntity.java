/*
 * Multipart request body that reports upload progress to its listener while it is written out.
 */
package com.calbenor.http;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传时报告进度的MultipartEntity
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public interface ProgressListener {
		/**
		 * @param len 总长度
		 * @param num 已传输长度
		 */
		void transferred(double len, double num);
	}

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// The total is read once, before writing starts.
		final double total = getContentLength();
		// Wraps the stream so every byte the parent writes passes through the counter.
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Overridden because FilterOutputStream would otherwise send array writes one byte
				// at a time through write(int). Example: the first 4096-byte chunk of an 8192-byte
				// body reports transferred(8192, 4096).
				out.write(b, off, len);
				transferred += len;
				listener.transferred(total, transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(total, transferred);
			}
		});
	}
}
