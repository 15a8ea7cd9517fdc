/*
 * Parses a text stream of index=value lines into an array of values. Indices must run 0, 1, 2 in
 * order. A value starting with @ is replaced by the bytes of the named resource, while \@ keeps a
 * literal leading @. getValue returns the entry at an index, or null when out of range; it casts
 * to String, so reading an @ entry throws a ClassCastException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceBundle {
	
	private ResourceBundle() {
	}
	private ResourceBundle(String name, Object[] values) {
		this.name = name;
		this.values = values;
	}
	public final String getValue(int index) {
		if ((index < 0) || (index >= this.values.length)) {
			return null;
		}
		return (String) this.values[index];
	}	
	public static ResourceBundle load(String name, InputStream input, String path) throws IOException {
		Vector v = new Vector();
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			int ch = 0;
			int idx = 0;
			while (ch != -1) {
				ch = input.read();
				// Both LF and CR end a line, so CRLF yields an empty line in between. That line,
				// like any line without '=', is skipped without using an index. The end of the
				// stream ends the last line.
				if ((ch == 10) || (ch == 13) || (ch == -1)) {
					String line = output.toString();
					int pos = line.indexOf('=');
					if (pos != -1) {
						String key = line.substring(0, pos);
						// The key must equal the next index exactly, so "0=a" followed by "2=b" or
						// " 1=b" throws.
						if (!key.equals(String.valueOf(idx))) {
							throw new IOException("Index not sequential: " + line.substring(0, pos));
						}
						String value = line.substring(pos + 1).trim();
						if (value.startsWith("@")) {
							String res = value.substring(1);
							byte[] data = readResource(res, path);
							v.addElement(data);
						} else {
							if (value.startsWith("\\@")) {
								value = value.substring(1);
							}
							v.addElement(value);
						}
						idx++;
					}
					output.reset();
				} else {
					output.write(ch);
				}				
			}
		} finally {
			// Both streams are closed here even on failure, so the caller hands input over to this
			// method.
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		}
		Object[] values = new Object[v.size()];
		v.copyInto(values);
		return new ResourceBundle(name, values);
	}
	private static byte[] readResource(String name, String path) throws IOException {
		InputStream input = null;
		// Names starting with / are used as given; others get path as a prefix, so path "/res/"
		// and name "a.bin" open "/res/a.bin".
		if (name.startsWith("/")) {
			input = new ResourceBundle().getClass().getResourceAsStream(name);
		} else {
			input = new ResourceBundle().getClass().getResourceAsStream(path + name);
		}
		if (input == null) {
			throw new IOException("Resource can't be open: " + name);
		}
		byte[] tmp = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int k = 0;
		try {
			while ((k = input.read(tmp)) >= 0) {
				output.write(tmp, 0, k);
			}
		} finally {
			input.close();
		}
		return output.toByteArray();		
	}	
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Contents of resource bundle: " + this.name + "\n");
		for (int i = 0; i != this.values.length; i++) {
			sb.append(i);
			sb.append('=');
			sb.append(this.values[i]);
			sb.append('\n');
		}
		return sb.toString();
	}
	
	private String name;
	private Object[] values;
	
}
