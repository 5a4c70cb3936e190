package unlimited.http;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.ScrollPane;

/**
 * Holds the FileTree of the folder dialog in a ScrollPane, with scroll bars as needed.
 */
class FileListPanel extends Panel {
	private ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

	public FileListPanel() {
		super(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	public void setFileTree(FileTree fileTree) {
		scrollPane.add(fileTree);
	}
}
