/*
 * Wraps a connection in a StreamReader whose read() picks the body stream at call time, not at
 * creation, so the connection is queried only when the reader is used.
 */
package com.lormeren.appengine.http.streamreader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Picks the stream of a connection's answer: the error stream for a status of 400 or more, the
 * input stream otherwise, unzipped when the body is gzip-encoded.
 */
public class StreamReaderFactory {

	public interface StreamReader {
		InputStream read() throws IOException;
	}

	public static StreamReader create(final HttpURLConnection conn) {
		return new StreamReader() {
			@Override
			public InputStream read() throws IOException {
				InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
				// Either stream may be null, for example an error status with no body; an empty
				// stream is returned so readers need no null check.
				if (in == null) {
					return new ByteArrayInputStream(new byte[0]);
				}
				// The match ignores case, so "GZIP" is unzipped too; any other encoding passes
				// through unchanged.
				return "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
			}
		};
	}
}
