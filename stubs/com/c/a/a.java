// Stand-in for a stream utility library: the stream copy, handed on to commons-io.
package com.c.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class a {

	public static void a(InputStream in, OutputStream out) throws IOException {
		IOUtils.copy(in, out);
	}
}
