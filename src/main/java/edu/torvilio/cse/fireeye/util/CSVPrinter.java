package edu.torvilio.cse.fireeye.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes comma-separated lines. A field is quoted when it holds a comma, a quote or a line
 * break, starts with the comment mark, or when quoting is switched on; quotes are doubled.
 * Every finished line is flushed, and the writer is never closed here.
 */
public class CSVPrinter {
	private Writer out;
	private boolean alwaysQuote;
	private boolean newLine = true;

	public CSVPrinter(Writer out) {
		this.out = out;
	}

	/** Writes a comment line: {@code #} and the text. */
	public void printlnComment(String comment) throws IOException {
		out.write("#" + comment + "\n");
		out.flush();
	}

	/** Writes one field of the current line. */
	public void write(String value) throws IOException {
		if (!newLine) {
			out.write(',');
		}
		if (alwaysQuote || value.startsWith("#") || value.indexOf(',') >= 0 || value.indexOf('"') >= 0
				|| value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
			out.write("\"" + value.replace("\"", "\"\"") + "\"");
		} else {
			out.write(value);
		}
		newLine = false;
	}

	/** Ends the current line. */
	public void writeln() throws IOException {
		out.write("\n");
		out.flush();
		newLine = true;
	}

	public void setAlwaysQuote(boolean alwaysQuote) {
		this.alwaysQuote = alwaysQuote;
	}
}
