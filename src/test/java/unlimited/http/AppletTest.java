/*
 * Opens the applets in a Page and checks what the user sees before any download starts. The tests
 * cover the button label and colours taken from parameters, the refusal of keys that do not match
 * this host, the MD5 hex helper, the upgrade notice on an old VM build, and the URL list that
 * UDownloadWD reads from a served file. Each test starts with a fresh Page holding a 10-byte a.bin
 * and closes it afterwards.
 */
package unlimited.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class AppletTest {
	/**
	 * Expected label of the download button when no valid key is given; the key test expects it
	 * after every refusal.
	 */
	static final String DEMO = "U-Download HTTP (DEMO VERSION)";
	Page page;

	@BeforeEach
	void serve() throws Exception {
		page = new Page();
		page.file("a.bin", 10);
	}

	@AfterEach
	void close() {
		// Cleared so that a later test runs as the current VM build again.
		System.clearProperty("BuildIncrement");
		page.close();
	}

	@Test
	void showsTheButtonWithThePageColours() throws Exception {
		// background takes comma-separated decimal RGB and buttonbackground a '#' hex triple; both
		// are expected to map channel for channel, 0,128,255 and FF,80,00.
		UDownloadHTTP applet = page.open(new UDownloadHTTP(), "URLS=" + page.base + "a.bin", "background=0,128,255",
			"buttonbackground=#FF8000");

		assertEquals(DEMO, applet.downloadButton.getLabel());
		assertTrue(applet.downloadButton.isShowing());
		assertEquals(new Color(0, 128, 255), applet.getBackground());
		assertEquals(new Color(255, 128, 0), applet.downloadButton.getBackground());
		assertEquals(Arrays.asList(page.base + "a.bin"), applet.urls);
	}

	@Test
	void refusesMissingAndInvalidKeys() throws Exception {
		// a valid date, and digests that are not those of 127.0.0.1
		String key38 = "50" + "0123456789ABCDEF" + "F0" + "FEDCBA9876543210" + "30";
		// Four pages: no key, the plain key, the key behind six extra characters, and the key
		// lower-cased under KEY1. The expected refusals show the six extra characters dropped and
		// the lower case kept.
		String[][] pages = { {}, { "KEY=" + key38 }, { "KEY=abcdef" + key38 }, { "KEY1=" + key38.toLowerCase() } };
		String[] refusals = { "Invalid license key or no key present", "Key: " + key38 + " not valid for your domain or IP",
			"Key: " + key38 + " not valid for your domain or IP", "Key1: " + key38.toLowerCase() + " not valid for your domain or IP" };
		for (int i = 0; i < pages.length; i++) {
			String[] parameters = Arrays.copyOf(pages[i], pages[i].length + 2);
			parameters[pages[i].length] = "URLS=" + page.base + "a.bin";
			parameters[pages[i].length + 1] = "autoDownload=true";
			// The refusal goes to standard output, so it is captured here, and finally restores
			// the console even if opening throws.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream console = System.out;
			System.setOut(new PrintStream(out, true));
			UDownloadHTTP applet;
			try {
				applet = page.open(new UDownloadHTTP(), parameters);
			} finally {
				System.setOut(console);
			}
			assertTrue(out.toString().contains(refusals[i]), out.toString());
			// A refused key must also turn off autoDownload, so no download task is created.
			assertFalse(applet.autoDownloadAllowed);
			assertEquals(DEMO, applet.downloadButton.getLabel());
			assertTrue(applet.downloadButton.isShowing());
			assertNull(applet.downloadTask);
			// Disposed so that the next round opens a fresh viewer.
			page.viewer.dispose();
		}
	}

	@Test
	void digestIsUpperCaseHexMd5() {
		DigestHelper digest = new DigestHelper();
		// Offset 1 and length 3 skip the leading 'x', so only "abc" is digested; its 16 bytes give
		// 32 hex digits.
		digest.update("xabc".getBytes(), 1, 3);
		assertEquals("900150983CD24FB0D6963F7D28E17F72", DigestHelper.toHex(digest.digest()));
	}

	@Test
	void oldMicrosoftVmGetsTheUpgradeNoticeAndNoButton() throws Exception {
		UDownloadHTTP current = page.open(new UDownloadHTTP(), "URLS=" + page.base + "a.bin");
		assertTrue(current.downloadButton.isShowing());
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof UpgradeDialog);
		}

		// A build below the required one; the notice is expected to show both numbers.
		System.setProperty("BuildIncrement", "3000");
		UDownloadHTTP old = page.open(new UDownloadHTTP(), "URLS=" + page.base + "a.bin");

		UpgradeDialog dialog = Page.awaitWindow(UpgradeDialog.class, null);
		assertFalse(dialog.isModal());
		StringBuilder text = new StringBuilder();
		for (Component c : dialog.getComponents()) {
			text.append(((Label)c).getText()).append('\n');
		}
		assertTrue(text.toString().contains("3000") && text.toString().contains("3193"), text.toString());
		// The old-build applet adds nothing to itself, not even the button.
		assertEquals(0, old.getComponentCount());
		assertFalse(old.downloadButton.isShowing());

		Label link = (Label)dialog.getComponent(3);
		// The click is dispatched on the event thread and waited for, so the shown document is
		// recorded before the assertion runs.
		EventQueue.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		assertEquals("http://www.microsoft.com/java/", page.lastDocument());
	}

	@Test
	void downloadWdReadsItsUrlsFromIndexCfm() throws Exception {
		// The served list has a comment line, a blank line and a line with leading spaces; only
		// the two URLs are expected, trimmed, with one status code each.
		page.files.put("index.cfm", ("# files of this page\n" + page.base + "a.bin\n\n  " + page.base + "b.txt\n").getBytes());

		UDownloadWD applet = page.open(new UDownloadWD());

		assertEquals(Arrays.asList(page.base + "a.bin", page.base + "b.txt"), applet.urls);
		assertEquals(2, applet.statusCodes.length);
	}
}
