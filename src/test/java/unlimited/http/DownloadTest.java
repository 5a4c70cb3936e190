/*
 * Runs whole downloads of UDownloadHTTP against files served by a Page into a temporary folder.
 * The tests check the saved bytes, the status digits sent to the completion, cancel or error page,
 * and the dialogs the user answers. Helpers open the applet with a fixed local folder and
 * completion page, wait for the progress dialog, and start a slow download so that Cancel and
 * Pause can be pressed mid-transfer. One test drives FileTransfer directly with a failing stream.
 */
package unlimited.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.awt.Window;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

@Timeout(60)
class DownloadTest {
	@TempDir
	Path home;
	Path folder;
	Page page;

	@BeforeEach
	void serve() throws Exception {
		// Points user.home at the JUnit temporary folder, so any file the applet keeps under the
		// home folder is deleted along with it.
		System.setProperty("user.home", home.toString());
		folder = Files.createDirectories(home.resolve("dl"));
		page = new Page();
	}

	@AfterEach
	void close() {
		page.close();
	}

	/**
	 * Puts URLS, localdir and callurlaftertransfer first and the test's own parameters after them;
	 * the full-disk test relies on its later localdir replacing the first.
	 */
	UDownloadHTTP open(String urls, String... parameters) throws Exception {
		String[] all = new String[parameters.length + 3];
		all[0] = "URLS=" + urls;
		all[1] = "localdir=" + folder;
		all[2] = "callurlaftertransfer=" + page.base + "done";
		System.arraycopy(parameters, 0, all, 3, parameters.length);
		return page.open(new UDownloadHTTP(), all);
	}

	byte[] saved(String name) throws Exception {
		return Files.readAllBytes(folder.resolve(name));
	}

	ProgressDialog awaitProgress() {
		ProgressDialog[] found = new ProgressDialog[1];
		// The array lets the lambda hand back the dialog; the last match among the viewer's owned
		// windows wins.
		Page.await(() -> {
			for (Window w : page.viewer.getOwnedWindows()) {
				if (w instanceof ProgressDialog) {
					found[0] = (ProgressDialog)w;
				}
			}
			return found[0] != null;
		}, "the progress dialog");
		return found[0];
	}

	/** Starts downloading big.bin slowly, and returns the progress dialog once bytes arrive. */
	ProgressDialog startSlowly(UDownloadHTTP applet) {
		page.slow.add("big.bin");
		page.download(applet);
		ProgressDialog progress = awaitProgress();
		// Waiting for the first bytes makes sure that Cancel or Pause lands mid-transfer rather
		// than before the transfer starts.
		Page.await(() -> applet.downloadTask.getCurrentFileBytes() > 0, "bytes");
		return progress;
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void downloadsEachFileWithProgress(boolean totalProgress) throws Exception {
		byte[] a = page.file("a.bin", 300000);
		byte[] b = page.file("b.txt", 1000);
		// One branch uses the default comma delimiter with the served names; the other uses a ';'
		// delimiter with LocalFileNames renaming the saved files.
		UDownloadHTTP applet = totalProgress
			? open(page.base + "a.bin," + page.base + "b.txt", "totalProgress=true")
			: open(page.base + "a.bin;" + page.base + "b.txt", "delimiter=;", "LocalFileNames=one.bin;two.txt");

		page.download(applet);
		ProgressDialog progress = awaitProgress();
		String done = page.awaitDocument("status=");

		// The completion page gets the URL-encoded folder with a trailing '/' and one status digit
		// per file, 1 for each saved file.
		assertEquals(page.base + "done?path=" + URLEncoder.encode(folder + "/", "UTF-8") + "&status=11", done);
		assertArrayEquals(a, saved(totalProgress ? "a.bin" : "one.bin"));
		assertArrayEquals(b, saved(totalProgress ? "b.txt" : "two.txt"));
		Page.await(() -> !progress.isDisplayable(), "the progress dialog to close");
		assertEquals(100, progress.percent);
		if (totalProgress) {
			assertEquals(100, progress.totalPercent);
			// In total mode the label names the current file and its place in the list.
			assertEquals("b.txt (2 of 2)", progress.statusLabel.getText());
		}
	}

	@Test
	void asksBeforeOverwriting() throws Exception {
		String urls = "";
		for (String name : new String[] { "1.txt", "2.txt", "3.txt" }) {
			page.file(name, 100);
			Files.write(folder.resolve(name), "old".getBytes());
			// The list ends in a comma; the three-digit status expected below shows that no fourth
			// entry is counted.
			urls = urls + page.base + name + ",";
		}
		UDownloadHTTP applet = open(urls);

		page.download(applet);
		Dialog first = Page.awaitWindow(Dialog.class, "Overwrite?");
		// No keeps 1.txt, and Yes to All then answers for 3.txt as well, so exactly two questions
		// and status 011 are expected.
		Page.press(first, "No");
		Page.await(() -> !first.isShowing(), "the first question to close");
		Page.press(Page.awaitWindow(Dialog.class, "Overwrite?"), "Yes to All");

		assertTrue(page.awaitDocument("status=").endsWith("status=011"));
		assertEquals("old", new String(saved("1.txt")));
		assertArrayEquals(page.files.get("2.txt"), saved("2.txt"));
		assertArrayEquals(page.files.get("3.txt"), saved("3.txt"));
		int questions = 0;
		for (Window w : page.viewer.getOwnedWindows()) {
			if (w instanceof Dialog && ((Dialog)w).getTitle().equals("Overwrite?")) {
				questions++;
			}
		}
		assertEquals(2, questions);

		page.download(applet);
		// No to All on the first question skips all three files, giving 000 and leaving the old
		// content.
		Page.press(Page.awaitWindow(Dialog.class, "Overwrite?"), "No to All");
		page.awaitDocument("status=000");
		assertEquals("old", new String(saved("1.txt")));
	}

	@Test
	void cancelThenResumeWithRange() throws Exception {
		byte[] data = page.file("big.bin", 400000);
		byte[] small = page.file("small.txt", 100);
		UDownloadHTTP applet = open(page.base + "big.bin," + page.base + "small.txt", "cancelurl=" + page.base + "cancel");
		Page.press(startSlowly(applet), "Cancel");
		page.awaitDocument("cancel");
		// Cancel sends only the cancel page, with 2 for the cancelled file and 0 for the file
		// never started; no completion page is called.
		assertEquals(Arrays.asList(page.base + "cancel?status=20"), page.documents);

		long offset = Files.size(folder.resolve("big.bin"));
		assertTrue(offset > 0 && offset < data.length, "offset " + offset);
		Vector resume = applet.loadResumeData();
		assertEquals(1, resume.size());
		// The single resume entry ends with the length of the partial file, which is the offset
		// the next run must ask for.
		assertTrue(((String)resume.elementAt(0)).endsWith(";" + offset), (String)resume.elementAt(0));

		page.slow.clear();
		page.download(applet);
		String done = page.awaitDocument("status=11");
		// A single path= shows that the completion URL is built once on the resumed run.
		assertEquals(done.indexOf("path="), done.lastIndexOf("path="), done);
		// The resumed request asks for the bytes from the saved offset to the end, and the resume
		// data is emptied after success.
		assertTrue(page.requests.contains("Range big.bin bytes=" + offset + "-"), page.requests.toString());
		assertArrayEquals(data, saved("big.bin"));
		assertArrayEquals(small, saved("small.txt"));
		assertEquals(0, applet.loadResumeData().size());
	}

	@Test
	void pauseHoldsTheByteCountUntilPressedAgain() throws Exception {
		byte[] data = page.file("big.bin", 400000);
		UDownloadHTTP applet = open(page.base + "big.bin");
		ProgressDialog progress = startSlowly(applet);
		Page.press(progress, "Pause");
		// The first sleep lets a read already under way finish, because FileTransfer checks paused
		// only before each read; the count must then hold for the next 500 ms.
		Page.sleep(300);
		long held = applet.downloadTask.getCurrentFileBytes();
		Page.sleep(500);
		assertEquals(held, applet.downloadTask.getCurrentFileBytes());
		assertTrue(held < data.length);

		// Pressing Pause a second time resumes the transfer, and the single file completes with
		// status 1.
		Page.press(progress, "Pause");
		assertTrue(page.awaitDocument("status=").endsWith("status=1"));
		assertArrayEquals(data, saved("big.bin"));
	}

	@Test
	void pausePressedBeforeTheFileStartsHoldsItFromTheFirstByte() throws Exception {
		byte[] data = page.file("big.bin", 400000);
		page.late.add("big.bin");
		UDownloadHTTP applet = open(page.base + "big.bin");
		page.download(applet);
		Page.press(awaitProgress(), "Pause");
		// By the time the transfer exists, paused is already set, so its loop never reads and the
		// count stays at 0.
		Page.await(() -> applet.downloadTask.currentTransfer != null, "the transfer");
		Page.sleep(500);
		assertEquals(0, applet.downloadTask.getCurrentFileBytes());

		Page.press(awaitProgress(), "Pause");
		assertTrue(page.awaitDocument("status=").endsWith("status=1"));
		assertArrayEquals(data, saved("big.bin"));
	}

	@Test
	void aFullDiskIsReportedAsAFailure() throws Exception {
		page.file("full", 100000);
		// /dev/full already exists, which brings up the overwrite question, and on Linux every
		// write to it fails for lack of space; with maxRetries=0 the failure is reported at once
		// as status 3.
		UDownloadHTTP applet = open(page.base + "full", "localdir=/dev", "errorurl=" + page.base + "error", "maxRetries=0");

		page.download(applet);
		Page.press(Page.awaitWindow(Dialog.class, "Overwrite?"), "Yes");

		assertEquals(page.base + "error?status=3", page.awaitDocument("error"));
		ProgressDialog progress = awaitProgress();
		Page.await(() -> !progress.isDisplayable(), "the progress dialog to close");
	}

	@Test
	void aReadErrorWithoutMessageFailsTheTransfer() {
		InputStream broken = new InputStream() {
			public int read() throws IOException {
				// An IOException with no message: FileTransfer compares "Socket closed" to the
				// null message, finds no match and sets failed, then stopped.
				throw new IOException();
			}
		};
		// nullOutputStream discards the output, so only the read error matters.
		FileTransfer transfer = new FileTransfer("a.bin", 100, 0, new BufferedInputStream(broken),
			new BufferedOutputStream(OutputStream.nullOutputStream()));

		transfer.run();

		assertTrue(transfer.isFailed());
		assertTrue(transfer.isStopped());
	}

	@Test
	void retriesEachDroppedFile() throws Exception {
		byte[] a = page.file("a.bin", 100000);
		byte[] b = page.file("b.bin", 100000);
		page.dropOnce.add("a.bin");
		page.dropOnce.add("b.bin");
		// Each file is dropped once; maxRetries=1 allows one more try and waitRetry=0 adds no
		// delay before it.
		UDownloadHTTP applet = open(page.base + "a.bin," + page.base + "b.bin", "totalProgress=true", "maxRetries=1", "waitRetry=0");

		page.download(applet);

		assertTrue(page.awaitDocument("status=").endsWith("status=11"));
		assertArrayEquals(a, saved("a.bin"));
		assertArrayEquals(b, saved("b.bin"));
		// The retry of b.bin is expected to resume from half its length, where the drop happened.
		assertTrue(page.requests.contains("Range b.bin bytes=" + b.length / 2 + "-"), page.requests.toString());
	}

	@Test
	void missingFileIsReportedToErrorUrlOrInAMessage() throws Exception {
		page.file("a.bin", 100);
		// errorurl already has a query, so the status is expected to be appended with '&': 3 for
		// the missing file, 1 for a.bin.
		UDownloadHTTP applet = open(page.base + "missing.bin," + page.base + "a.bin", "errorurl=" + page.base + "error?page=1");

		page.download(applet);
		assertEquals(page.base + "error?page=1&status=31", page.awaitDocument("error"));

		page.viewer.dispose();
		applet = open(page.base + "missing.bin");
		page.download(applet);
		Dialog message = Page.awaitWindow(Dialog.class, "Error");
		Page.press(message, "Ok");
		Page.await(() -> !message.isShowing(), "the message to close");
		// Without errorurl the failure is shown in an Error dialog, and no page is requested.
		assertEquals(null, page.lastDocument());
	}

	@Test
	void sendsUrlCredentialsAsBasicAuthorization() throws Exception {
		byte[] data = page.file("auth/c.bin", 1000);
		// The credentials sit in the user-info part of the URL. The server is expected to receive
		// them as a Basic header, and the file is saved under its last path segment.
		UDownloadHTTP applet = open("http://" + Page.CREDENTIALS + "@" + page.base.substring("http://".length()) + "auth/c.bin",
			"totalProgress=true");

		page.download(applet);

		assertTrue(page.awaitDocument("status=").endsWith("status=1"));
		assertEquals("Basic dXNlcjpzZWNyZXQ=", page.authorization);
		assertArrayEquals(data, saved("c.bin"));
	}
}
