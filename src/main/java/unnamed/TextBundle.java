package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TextBundle {

	//VARIABLES
	private String name;
	private Object[] values;

	private TextBundle() {
	}

	private TextBundle( String name, Object[] values ) {
		this.name = name;
		this.values = values;
	}

	public final String get( int idx ) {
		// Out-of-range indexes return null rather than throwing.
		return ( idx < 0 || idx >= values.length ) ? null : ( String ) values[ idx ];
	}

	public static TextBundle load( String name, InputStream is, String folder ) throws IOException {
		// reads the lines as sequential "index=value" pairs
		Vector v = new Vector();
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			// Both LF and CR end a line, so a CRLF pair also yields an empty line; it has no '='
			// and is skipped without advancing the index. The end of the stream ends the last line.
			for (int nextIndex = 0, c = 0; c != -1;)
			{
				if (((c = is.read()) == 10 || c == 13 || c == -1)) {
					// Uses the platform default charset, so non-ASCII values depend on the device
					// encoding.
					String str = byteArrayOutputStream.toString();
					int equalsIndex;
					if ((equalsIndex = str.indexOf('=')) != -1) {
						String goodIndexName = String.valueOf(nextIndex);
						String actualIndexName = str.substring(0, equalsIndex);
						// Keys must run 0, 1, 2... in file order because the value's position in
						// the array is its index; a gap or reorder fails the whole load.
						if (!actualIndexName.equals(goodIndexName))
							throw new IOException("Index not sequential: " + actualIndexName);
						// a value starting with '@' names a resource whose bytes are stored; "\@" escapes a literal '@'
						if (!(str = str.substring(equalsIndex + 1).trim()).startsWith("@"))
						{if (str.startsWith("\\@")) str = str.substring(1); v.addElement(str); }
						else
						{v.addElement(readResource(str.substring(1), folder)); }
						// Only lines holding '=' advance the index, so blank or comment lines may
						// appear anywhere.
						nextIndex++;
					}
					byteArrayOutputStream.reset();
				} else byteArrayOutputStream.write(c);
			}
		}
		catch (Throwable th) {
			// Both streams are closed on any failure before rethrowing, including the caller's
			// stream.
			if (byteArrayOutputStream!=null) byteArrayOutputStream.close(); if (is!=null) is.close();
			throw (th);
		}
		byteArrayOutputStream.close();
		if (is!=null) is.close();
		// Values are String or byte[] depending on the '@' prefix; get() casts to String and
		// throws ClassCastException for a resource entry.
		Object valArray[]; v.copyInto(valArray = new Object[v.size()]);
		return new TextBundle( name, valArray);
	}

	private static byte[] readResource( String name, String folder ) throws IOException {
		InputStream is = null;
		// A leading '/' is an absolute resource path; otherwise the folder is prefixed as-is, so
		// it must end with '/'.
		if ( name.startsWith( "/" ) ) {
			is = new TextBundle().getClass().getResourceAsStream( name );
		} else {
			is = new TextBundle().getClass().getResourceAsStream( folder + name );
		}
		if ( is == null )
			throw new IOException( "Resource can't be open: " + name );
		byte buffer[] = new byte[ 1024 ];

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int lenRead = 0;
		try {
			while ( ( ( lenRead = is.read( buffer ) ) ) >= 0 )
			bos.write( buffer, 0, lenRead );
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}

	// overrides the default toString() representation
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Contents of resource bundle: " + name + "\n");
			for (int n = 0; n!=values.length; n++) {
				sb.append(n);
				sb.append('=');
				sb.append(values[n]);
				sb.append('\n');
			}
		
		return sb.toString();
	}

}
