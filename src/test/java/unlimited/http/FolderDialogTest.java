/*
 * Drives the applet's local-folder dialog with synthesized AWT events and checks where the
 * download lands. Each test points user.home at a temporary folder and builds a start folder there
 * with three sub-folders and one file. It then opens the applet on a page that serves a.bin, with
 * localdir set to start and createlocaldir set to new. Pressing the download button opens
 * LocalDirectoryDialog, and helpers find its FileTree and turn a path into a row and a click
 * position. The tests cover listing, entering folders by double-click or Enter, going to the root,
 * Save and Cancel.
 */
package unlimited.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class FolderDialogTest {
	@TempDir
	Path home;
	Path start;
	Page page;
	UDownloadHTTP applet;

	@BeforeEach
	void openPage() throws Exception {
		// Set before the applet is created, so any code that reads user.home while opening sees
		// the temporary folder.
		System.setProperty("user.home", home.toString());
		start = home.resolve("start");
		// Created out of sorted order, so the expected Alpha, beta, zeta listing cannot come from
		// creation order.
		for (String folder : new String[] { "zeta", "Alpha", "beta" }) {
			Files.createDirectories(start.resolve(folder));
		}
		// A plain file beside the folders; the listing test expects it not to appear.
		Files.write(start.resolve("file.txt"), new byte[1]);
		page = new Page();
		page.file("a.bin", 5000);
		applet = page.open(new UDownloadHTTP(), "URLS=" + page.base + "a.bin", "localdir=" + start, "createlocaldir=new",
			"callurlaftertransfer=" + page.base + "done");
	}

	@AfterEach
	void close() {
		page.close();
	}

	LocalDirectoryDialog openDialog() {
		Page.press(applet, applet.downloadButton.getLabel());
		return Page.awaitWindow(LocalDirectoryDialog.class, null);
	}

	static FileTree tree(LocalDirectoryDialog dialog) {
		return (FileTree)Page.find(dialog, c -> c instanceof FileTree);
	}

	static int rowOf(FileTree tree, String path) {
		// Linear search by path text; a missing path gives -1, so click would then press above the
		// first row.
		for (int row = 0; row < tree.rows.size(); row++) {
			if (tree.getPathAt(row).equals(path)) {
				return row;
			}
		}
		return -1;
	}

	static void click(FileTree tree, String path, int clicks) throws Exception {
		// Aims two pixels below a row's top edge, so row 3 is pressed at y = 3 * ROW_HEIGHT + 2.
		int y = rowOf(tree, path) * FileTree.ROW_HEIGHT + 2;
		// invokeAndWait lets the event thread handle the press before the following assertions
		// read the tree.
		EventQueue.invokeAndWait(() -> tree.dispatchEvent(
			new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 10, y, clicks, false, MouseEvent.BUTTON1)));
	}

	static void doubleClick(FileTree tree, String path) throws Exception {
		click(tree, path, 2);
	}

	@Test
	void listsSubFoldersSortedEntersOneAndSavesIntoTheNewFolder() throws Exception {
		LocalDirectoryDialog dialog = openDialog();
		FileTree tree = tree(dialog);
		List<String> entries = new ArrayList<>();
		// Starts at 1, so row 0 is never collected, and rows whose text starts with "+" are left
		// out as well.
		for (int i = 1; i < tree.rows.size(); i++) {
			if (!((String)tree.rows.elementAt(i)).startsWith("+")) {
				entries.add(tree.getPathAt(i));
			}
		}
		assertEquals(Arrays.asList("Alpha/", "beta/", "zeta/"), entries);
		// The proposed target is the current folder followed by the createlocaldir name.
		assertEquals(start + File.separator + "new", dialog.getSelectedPathText());

		doubleClick(tree, "beta/");
		assertEquals(start.resolve("beta") + File.separator + "new", dialog.getSelectedPathText());
		assertEquals(-1, tree.getSelectedIndex());

		// back up through the folder's own row on the current path
		doubleClick(tree, start + File.separator);
		assertEquals(start + File.separator + "new", dialog.getSelectedPathText());
		doubleClick(tree, "beta/");

		Page.press(dialog, "Save");
		page.awaitDocument("status=1");
		assertTrue(Files.isDirectory(start.resolve("beta").resolve("new")));
		assertTrue(Files.exists(start.resolve("beta").resolve("new").resolve("a.bin")));
	}

	@Test
	void selectsEntersWithEnterGoesToTheRootThenCancelDownloadsNothing() throws Exception {
		LocalDirectoryDialog dialog = openDialog();
		FileTree tree = tree(dialog);

		click(tree, "beta/", 1);
		assertEquals(rowOf(tree, "beta/"), tree.getSelectedIndex());
		assertEquals(start.resolve("beta") + File.separator + "new", dialog.getSelectedPathText());
		EventQueue.invokeAndWait(() -> tree.dispatchEvent(
			new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertTrue(rowOf(tree, start.resolve("beta") + File.separator) > 0);

		doubleClick(tree, File.separator);
		assertEquals(File.separator + "new", dialog.getSelectedPathText());

		Page.press(dialog, "Cancel");
		// The short sleep after closing gives any wrongly started download time to show up in
		// downloadTask or the page's requests.
		Page.await(() -> !dialog.isShowing(), "the dialog to close");
		Page.sleep(300);
		assertTrue(dialog.isCancelled());
		assertNull(applet.downloadTask);
		assertFalse(new File(File.separator + "new").exists());
		assertTrue(page.requests.isEmpty());
	}
}
