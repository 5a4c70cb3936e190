/*
 * Shows a non-modal dialog with the message, the installed and required builds, and a clickable
 * link label. Clicking the link asks the applet context to open the upgrade page in a new window.
 * The dialog is centred on screen once it is built.
 */
package unlimited.http;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * Tells the user that the installed Microsoft VM build is too old, and links to the page to
 * upgrade it.
 */
class UpgradeDialog extends Dialog {
	static final String UPGRADE_URL = "http://www.microsoft.com/java/";

	public UpgradeDialog(String title, String message, int version, int required, final AppletContext context) {
		// A fresh Frame serves as owner, and false keeps the dialog non-modal.
		super(new Frame(), title, false);
		setLayout(new GridLayout(4, 1, 5, 5));
		setBackground(Color.lightGray);
		add(new Label(message, Label.CENTER));
		add(new Label("Installed build: " + version, Label.CENTER));
		add(new Label("Required build: " + required, Label.CENTER));
		Label link = new Label(UPGRADE_URL, Label.CENTER);
		link.setForeground(Color.blue);
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					// The "_blank" target asks for a new browser window; any failure is only
					// printed.
					context.showDocument(new URL(UPGRADE_URL), "_blank");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		add(link);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing only hides the dialog; it is not disposed.
				setVisible(false);
			}
		});
		pack();
		// The dialog is centred only after pack, because its size is unknown until then.
		setLocation(getToolkit().getScreenSize().width / 2 - getSize().width / 2, getToolkit().getScreenSize().height / 2 - getSize().height / 2);
	}
}
