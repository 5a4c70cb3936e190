package unlimited.http;

import java.util.Vector;

/**
 * A file type filter of the folder dialog: a description and the extensions it lets through.
 */
class FileTypeEntry {
	private String description;
	private Vector extensions = new Vector();

	public FileTypeEntry(String description) {
		this.description = description;
	}

	public void addExtension(String extension) {
		extensions.addElement(extension);
	}

	public Vector getExtensions() {
		return extensions;
	}

	public String toString() {
		return description;
	}
}
