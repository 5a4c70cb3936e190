// Stand-in for the host: the part of a browser's applet container that the applet uses. It puts the
// applet into a Frame, hands it the page's parameters and code base, and prints what the applet asks
// the browser to show.
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
	private final Applet applet;
	private final URL codeBase;
	/** The page's parameters, keyed by their lower-case names. */
	private final Hashtable parameters = new Hashtable();
	private final Hashtable streams = new Hashtable();
	private volatile URL lastDocument = null;

	/**
	 * Starts the applet as a page would: with the code base and the name=value parameters given,
	 * inside a frame, init() and then start().
	 */
	public AppletViewer(final Applet applet, URL codeBase, String[] nameValues) {
		super(applet.getClass().getName());
		this.applet = applet;
		this.codeBase = codeBase;
		for (int i = 0; i < nameValues.length; i++) {
			int equals = nameValues[i].indexOf('=');
			parameters.put(nameValues[i].substring(0, equals).toLowerCase(), nameValues[i].substring(equals + 1));
		}
		applet.setStub(this);
		add(applet, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				System.exit(0);
			}
		});
		applet.init();
		pack();
		setVisible(true);
		applet.start();
	}

	/** args[0] is the applet class, args[1] the code base URL, then name=value parameters. */
	public static void main(String[] args) throws Exception {
		String[] nameValues = new String[args.length - 2];
		System.arraycopy(args, 2, nameValues, 0, nameValues.length);
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletViewer(applet, new URL(args[1]), nameValues);
	}

	/** Returns the last URL the applet asked to show, or null. */
	public URL getLastDocument() {
		return lastDocument;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String)parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
		pack();
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
		lastDocument = url;
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null) {
			streams.remove(key);
		} else {
			streams.put(key, stream);
		}
	}

	public InputStream getStream(String key) {
		return (InputStream)streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}
}
