package unlimited.http;

import com.apple.mrj.MRJFileUtils;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.ms.util.SystemVersionManager;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

public class UDownloadHTTP extends Applet implements ActionListener, Observer, WindowListener {
	String version = "v1.4.2 02/13/2006 1150";


	Vector urls = new Vector();
	Vector localFileNames = new Vector();
	Vector pendingUrls = new Vector();
	// local directory given by the localdir parameter
	String localDirectoryPath = "";
	String createLocalDirectory = "";
	String hostAddress = "";

	Button downloadButton = new Button("U-Download HTTP (DEMO VERSION)");
	private UpdateState state;

	DownloadTask downloadTask = null;
	public static final int NETSCAPE = 0;
	public static final int IE = 1;
	public static final int PLUGIN = 2;
	public static final int MRJ = 3;
	int browser = IE;

	public static final int DESKTOP = 0;
	public static final int HOME = 1;
	public static final int ROOT = 2;
	public static final int MYDOCS = 3;

	Vector fileExtensions = new Vector();

	//  if true indicates it is ok to download
	boolean autoDownloadAllowed = false;

	File localDirectory = null;
	File parentDirectory = null;
	String userHomeRoot = "";
	String localFileSeparator = "";

	String callUrlAfterTransfer = "";
	String errorUrl = "";
	String errorUrlTarget = "_self";
	String callUrlTarget = "_self";
	String cancelUrl = "";
	String cancelUrlTarget = "_self";
	Button okButton = new Button("Ok");

	public static int YES = 0;
	public static int NO = 1;
	public static int YESTOALL = 2;
	public static int NOTOALL = 3;

	Button yesButton = new Button("Yes");
	boolean yesChosen = false;
	Button noButton = new Button("No");
	boolean noChosen = false;
	Button yesToAllButton = new Button("Yes to All");
	boolean yesToAllChosen = false;
	Button noToAllButton = new Button("No to All");
	boolean noToAllChosen = false;

	int maxRetries = 1;
	long waitRetryMillis = 3000;

	public static final String RESERVEDCHAR1 = "?";
	public static final String RESERVEDCHAR2 = "|";
	public static final String RESERVEDCHAR3 = "<";
	// key value pairs contain a modified date of every url
	public Hashtable modifiedTable = new Hashtable();
	// key value pairs contain a size for every url
	public Hashtable sizesTable = new Hashtable();
	// totalProgressEnabled reflects whether or not total progress is turned on.
	boolean totalProgressEnabled = true;

	// transfer status codes
	public static final int SUCCESS = 1;
	public static final int CANCELLED = 2;
	public static final int ERROR = 3;
	public static final int NOTATTEMPTED = 0;
	int[] statusCodes;

	// reference to the graphic image to used for the progress bar
	Image progressImage = null;
	String delimiter = ",";
	boolean autoDownload = false;

	public UDownloadHTTP() {
	}

	/**
	This method is called by the browser or applet viewer to inform this applet that it should stop its execution. 
	It informs the applet that it is being suspended or destroyed. 
	You should override this method in your applet class if your applet has any operations that it wants to perform before it is suspended or destroyed.
	*/
	public void stop() {
		System.out.println("Stopping U-Download applet");
	}

	/**
	Called to start the applet. This is called after the init method. 
	You should override this method in your applet class if you have any operations that needs to be performed before the applet's user interface appears.
	*/
	public void start() {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		System.out.println("Starting U-Download " + version + " on " + getOS());
		System.out.println("Executing with " + System.getProperty("java.vendor") + " -- Java(tm) " + System.getProperty("java.version"));
		if (getBrowser() == IE) {
			System.out.println(" build " + BuildIncrement());
		}
		if (getBrowser() == MRJ) {
			System.out.println(" MRJ " + System.getProperty("mrj.version"));
		}
		if (autoDownloadAllowed && autoDownload) {
			download();
		}
	}

	/**
	This method is called when the state of an object Observed by this object
	changes.
	*/
	public void update(Observable o, Object arg) {
		//status
		String status = "status=";
		if ((o == downloadTask) && downloadTask.isPaused()) {
			for (int i = 0; i < statusCodes.length; i++) {
				status = status + statusCodes[i];
			}

			if (downloadTask.hasFailed()) {
				if (errorUrl.compareTo("") != 0) {
					try {
						String separator = RESERVEDCHAR1;

						if (errorUrl.indexOf(separator) != -1) {
							separator = "&";
						}
						getAppletContext().showDocument(new URL(errorUrl + separator + status), errorUrlTarget);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					message("Error", "Error dowloading one or more files.", true);
				}
				return;
			} else if (downloadTask.isInterrupted() && (cancelUrl.compareTo("") != 0)) {
				try {
					String separator = RESERVEDCHAR1;

					if (cancelUrl.indexOf(separator) != -1) {
						separator = "&";
					}
					getAppletContext().showDocument(new URL(cancelUrl + separator + status), cancelUrlTarget);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			if (callUrlAfterTransfer.compareTo("") != 0) {
				try {
					String separator = RESERVEDCHAR1;

					if (callUrlAfterTransfer.indexOf(separator) != -1) {
						separator = "&";
					}
					getAppletContext().showDocument(new URL(callUrlAfterTransfer + separator + status), callUrlTarget);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	Prompt user if okay to overwrite filename.  Returns one of YES, NO, YESTOALL or NOTOALL.
	*/
	public int confirmOverwrite(String title, String text, boolean isModal) {
		yesChosen = false;
		noChosen = false;
		yesToAllChosen = false;
		noToAllChosen = false;

		Frame frame = getFrame();
		Dialog dialog = new Dialog(frame, title, isModal);
		dialog.setLayout(new GridLayout(2, 1, 10, 10));
		dialog.addWindowListener(this); 

		Panel line = new Panel(new FlowLayout(FlowLayout.CENTER));		
		dialog.add(new Label(text, Label.CENTER));
		line.add(yesButton);
		line.add(yesToAllButton);
		line.add(noButton);
		line.add(noToAllButton);
		dialog.add(line);
		dialog.pack();

		// center dialog on applet position
		if (frame.getLocation().x != 0) {
			dialog.setLocation(
				frame.getLocation().x + (frame.getSize().width / 2 - dialog.getSize().width / 2),
				frame.getLocation().y + (frame.getSize().height / 2 - dialog.getSize().height / 2));
		} else {
			// center dialog on screen when applet position hasn't been set
			dialog.setLocation(
				frame.getToolkit().getScreenSize().width / 2 - dialog.getSize().width / 2,
				frame.getToolkit().getScreenSize().height / 2 - dialog.getSize().height / 2);
		}
		dialog.setVisible(true);
		if (yesChosen) {
			return YES;
		} else if (noChosen) {
			return NO;
		} else if (yesToAllChosen) {
			return YESTOALL;
		} else {
			return NOTOALL;
		}
	}

	/**
	Display a message to the user.
	*/
	public boolean message(String title, String text, boolean isModal) {
		Frame frame = getFrame();
		Dialog dialog = new Dialog(frame, title, isModal);
		dialog.setLayout(new GridLayout(2, 1, 10, 10));
		dialog.addWindowListener(this);
		dialog.setBackground(Color.lightGray);

		Panel line = new Panel(new FlowLayout(FlowLayout.CENTER));		
		dialog.add(new Label(text, Label.CENTER));
		line.add(okButton);
		dialog.add(line);
		dialog.pack();

		// center dialog on the applet's frame
		dialog.setLocation(
			frame.getLocation().x + (frame.getSize().width / 2 - dialog.getSize().width / 2),
			frame.getLocation().y + (frame.getSize().height / 2 - dialog.getSize().height / 2));
		dialog.setVisible(true);
		return true;
	}
	/**
	Returns the date of the modified date of a URL.
	Dates are obtained from a Hashtable, so this function should only
	be called after the Hashtable has been created by calling getAllURLSizesAndDates.
	Will only get dates if total progress has been enabled.
	*/
	public long getModifiedDate(String url) {
		if (totalProgressEnabled) {
			return ((Long)modifiedTable.get(url)).longValue();
		} else {
			return 0;
		}
	}

	/**
	Returns the file size of a URL.
	Sizes are obtained from a Hashtable, so this function should only
	be called after the Hashtable has been created by calling getAllURLSizesAndDates.
	Will only get sizes if total progress has been enabled.
	*/
	public long getContentSize(String url) {
		if (totalProgressEnabled) {
			return ((Long)sizesTable.get(url)).longValue();
		} else {
			return 0;
		}
	}

	/**
	Go through each URL and obtain its size and last modified date.
	Populate a hashtable with size and last modified date for every
	URL in the applet.  URLs that don't exist are removed from the passed Vector.
	*/
	public void getAllURLSizesAndDates(Vector urls) {
		long totalSize = 0;
		int tries = 0;
		boolean retry = false;
		int numberTriesExceeded = 5;

		for (int i = 0; i < urls.size(); i++) {
			// repeat the previous URL after a socket error
			if (retry) {
				i--;
				tries++;
				retry = false;
			}

			String url = (String)urls.elementAt(i);
			try {
				URLConnection connection = new URL(url).openConnection();

				//support for HEAD request method
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).setRequestMethod("HEAD");					
				}
				connection.setUseCaches(false);
				long size = connection.getContentLength();
				if (size == -1) {					
					throw new FileNotFoundException("File doesn't exist.");					
				}

				long modifiedDate = connection.getLastModified();

				// disconnect
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();				
				} else {
					connection.getInputStream().close();
				}

				//populate lastmodified date and size tables.  these tables are later used to get the size of any URL in the applet.
				modifiedTable.put(url, new Long(modifiedDate));
				sizesTable.put(url, new Long(size));
				totalSize += size;
				tries = 0;

			} catch (FileNotFoundException e) {								
				urls.removeElementAt(i);
				i--;
			} catch (IOException e) {								
				//socket error occurred obtaining file size data.  retry until the number of tries is exceeded.
				e.printStackTrace();
				if (tries < numberTriesExceeded) {
					retry = true;
				}
			}
		}  
		//put a total into hashtable keyed by 'total'.  this total size will be in bytes
		sizesTable.put("total", new Long(totalSize));		
	}

	/**
	Returns the outer most frame for this applet.
	*/
	public Frame getFrame() {
		Component c = getParent();
		while (c != null) {
			if (c instanceof Frame) {
				return (Frame)c;
			}
			c = c.getParent();
		}
		return null;
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowClosing(WindowEvent event) {
		event.getWindow().setVisible(false);
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	/**
	Returns whether this applet is running on a Macintosh.
	@param return true if machine is running on a Macintosh.
	*/
	public boolean isMRJ() {
		return (System.getProperty("java.vendor").indexOf("Apple") != -1) ? true : false;
	}

	/**
	Returns the MRJ version.
	This method will only return a value running on a Macintosh.
	*/
	public String getMRJVersion() {
		return System.getProperty("mrj.version");
	}

	/**
	Returns whether this applet is currently running on the Java Plugin and is VM 1.4 or greater.
	*/
	public boolean isJavaPlugin14() {
		return ((isJavaPlugin() || isMacJaguar()) && (getJavaVersion().compareTo("1.4") > 0) ? true : false);
	}

	/**
	Returns the Java VM version.
	*/
	public String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/**
	Returns whether this applet is currently executing in the Java plugin.
	@param boolean return true if the Java plugin is being used on this machine.
	*/
	public boolean isJavaPlugin() {
		return (System.getProperty("java.vendor").indexOf("Sun") != -1) ? true : false;
	}

	/**
	Returns whether this applet is executing on a UNIX system.
	@param boolean return true if neither Mac nor Windows is being used on this machine. 
	*/
	public boolean isUnix() {
		if (!(isMac() || isWindows())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	Returns whether this applet is currently executing in Netscape's VM.
	@param boolean return true if the classes are running in the Netscape VM
	*/
	public boolean isNetscapeVM() {
		return (System.getProperty("java.vendor").indexOf("Netscape") != -1) ? true : false;
	}

	/**
	Returns whether this applet is currently executing in Microsoft's VM.
	@param boolean return true if the classes are running in Microsoft's VM
	*/
	public boolean isMicrosoftVM() {
		return (System.getProperty("java.vendor").indexOf("Microsoft") != -1) ? true : false;
	}

	/**
	Returns whether this applet is executing on a Windows system.  Non-Unix platforms use '\' for the 
	file separator, so this is a good way to check for Windows.
	@param boolean return true if the Windows operating system is being used on this machine. 
	*/
	public boolean isWindows() {
		if (!getLocalFileSeperator().equals("/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	Returns whether this applet is executing on Windows NT.
	@param boolean return true if Windows NT.  Otherwise it is one of the other windows versions.
	*/
	public boolean isWindowsNT() {
		if (isWindows() && getOS().equals("Windows NT")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	Returns whether this is running on a Macintosh computer.
	@param boolean returns true if the machine is running OS Classic or OS X.
	*/
	public boolean isMac() {
		if (isMRJ()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	Returns whether this is running on a Macintosh running Classic OS.
	@param boolean returns true if the machine is running OS Classic.
	*/
	public boolean isMacClassic() {
		return !isMacTen() && isMac();
	}

	/**
	Returns whether this is running on a Macintosh running OS X.
	@param boolean returns true if the machine is running OS X.
	*/
	public boolean isMacTen() {
		return isMac() && (getOS().indexOf("OS X") != -1);
	}

	/**
	Returns whether this is running on a Macintosh running Jaguar or better.
	@param boolean returns true if the machine is running Jaguar OS X.
	*/
	public boolean isMacJaguar() {
		return isMacTen() && (System.getProperty("os.version").compareTo("10.2.0") >= 0);
	}

	/**
	Returns whether this is running on a Macintosh running Panther (10.3.0) or better.
	@param boolean returns true if the machine is running Panther OS X.
	*/
	public boolean isMacPanther() {
		return isMacTen() && (System.getProperty("os.version").compareTo("10.3.0") >= 0);
	}

	/**
	Returns the operating system name.
	@return String the os.name system property.
	*/
	public String getOS() {
		return System.getProperty("os.name");
	}

	/**
	Returns the local special directory that should be used for downloads.  Caller can supply
	HOME, ROOT, DESKTOP or MYDOCS.
	@param app int
	@param String return the local absolute directory string.
	*/
	public String getSpecialLocalDirectory(int app) {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		String localDir = "";

		if (app == DESKTOP) {
			if (isWindows() && isWindowsNT()) {
				localDir = getWindowsDesktopFolder();
			} else if (isWindows()) {
				//windows 9X
				localDir = getWindowsDesktopFolder();
			} else if (isMac()) {
				localDir = getMacDesktopFolder();
			} else if (isUnix()) {
				localDir = System.getProperty("user.home");
			}
		} else if ((app == HOME) && (!isNetscapeVM())) {
			if (isWindowsNT()) {
				localDir = getWindowsNTHome();
			} else {
				localDir = System.getProperty("user.home");
			}
		} else if ((app == ROOT) || (isNetscapeVM())) {
			// root
			if (isWindows()) {
				localDir = "\\";
			} else if (isMac() || isUnix()) {
				localDir = "/";
			}
		} else if (app == MYDOCS) {
			localDir = getWindowsMyDocumentsFolder();
		}
		return localDir;
	}

	/**
	Returns the user home based on the user.dir and user.name System properties
	*/
	public String getWindowsNTHome() {
		String userDir = System.getProperty("user.dir");
		String userName = System.getProperty("user.name");
		if (userDir.lastIndexOf(userName) == -1) {
			return System.getProperty("user.home");
		}
		return userDir.substring(0, userDir.lastIndexOf(userName) + userName.length());
	}

	/**
	@return String gets the user's desktop directory.   	
	*/
	public String getWindowsDesktopFolder() {
		if (isMicrosoftVM()) {
			return System.getProperty("user.dir");
		} else {
			return System.getProperty("user.home") + "\\Desktop";
		}
	}

	/**
	@return String gets the Windows My Documents folder.   	
	*/
	public String getWindowsMyDocumentsFolder() {
		if (isMicrosoftVM()) {
			return getWindowsNTHome() + "\\My Documents";
		} else {
			return System.getProperty("user.home") + "\\My Documents";
		}
	}

	/**
	@return String gets the Build Increment for Microsoft VM.   	
	*/
	public String BuildIncrement() {
		String build = "0";

		try {
			System.out.println("Loaded Microsoft VM detector");
			Class.forName("com.ms.util.SystemVersionManager");
			build = SystemVersionManager.getVMVersion().getProperty("BuildIncrement");
		} catch (Throwable t) {
			return "0";
		}
		return build;
	}

	/**
	Initializes UDownload applet. 

	Parameters for this class are:
	<BR><B>URLS</B> = string of URLs delimited by the delimiter parameter (default ',').
	<BR><B>localdir</B> = local root directory to go to when connected to the local system.
	<BR><B>createlocaldir</B> = directory to prepopulate into 'New Directory' on local filedialog window.
	<BR><B>callurlaftertransfer</B> = call this URL after finished transfering files.  This window will be called depending upon how you have set the callurlaftertransfertarget parameter.
	<BR><B>callurlaftertransfertarget</B> = the name of the HTML FRAME target to receive the document after the file transfer is complete.
	<BR><B>cancelurl</B> = call this URL if the user cancels the transfer.
	<BR><B>cancelurltarget</B> = the name of the HTML FRAME target to receive the cancelurl.
	<BR><B>buttoncaption</B> = display this text on the download button
	<BR><B>background</B> = set the background color to this value (R,G,B or #RRGGBB)
	<BR><B>buttonTextColor</B> = change the color of the download button text (R,G,B or #RRGGBB)
	<BR><B>buttonbackground</B> = change the color of the button background (R,G,B or #RRGGBB)
	*/
	public void init() {

		//make sure starting machine is allowed
		if (isJavaPlugin()) {
			setBrowser(PLUGIN);
		} else if (isMRJ()) {
			setBrowser(MRJ);
		} else if (isMicrosoftVM()) {
			setBrowser(IE);
		} else if (isNetscapeVM()) {
			setBrowser(NETSCAPE);
		}

		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}

		// check jview classes
		boolean goOK = true;
		int requiredBuild = 3193;

		if (getBrowser() == IE) {
			int installedBuild = Integer.parseInt(BuildIncrement());

			if (installedBuild < requiredBuild) {
				goOK = false;
				(new UpgradeDialog("Microsoft Java VM upgrade required", "To run U-Download HTTP, you must upgrade your Java VM.  Please click on the link below", installedBuild, requiredBuild, getAppletContext())).setVisible(
					true);
			}
		}

		// set up
		if (goOK) {

			// init local cwd
			localDirectoryPath = getParameterOrDefault("localdir", "");
			// need to determine current working directory

			userHomeRoot = System.getProperty("user.home");
			setLocalFileSeperator(System.getProperty("file.separator"));
			userHomeRoot = userHomeRoot.substring(0, userHomeRoot.indexOf(getLocalFileSeperator())) + getLocalFileSeperator();

			// determine whether we start off in 'home' directory, root directory or desktop directory?
			if (!localDirectoryPath.equals("")) {
				if (localDirectoryPath.equals("HOME")) {
					localDirectoryPath = getSpecialLocalDirectory(HOME);
				} else if (localDirectoryPath.equals("DESKTOP")) {
					localDirectoryPath = getSpecialLocalDirectory(DESKTOP);
				} else if (localDirectoryPath.equals("ROOT")) {
					localDirectoryPath = getSpecialLocalDirectory(ROOT);
				}
				localDirectory = new File(localDirectoryPath);
			} else {
				localDirectory = new File(userHomeRoot.substring(0, userHomeRoot.indexOf(localFileSeparator) + 1));
				parentDirectory = localDirectory;
			}
			//init
			downloadButton.addActionListener(this);
			okButton.addActionListener(this);
			yesButton.addActionListener(this);
			noButton.addActionListener(this);
			yesToAllButton.addActionListener(this);
			noToAllButton.addActionListener(this);

			// check the license keys against the codebase host name and IP address.
			autoDownloadAllowed = doSecurityCheck("UDOWNLOADHTTP");
			// now handle include general authorization
			if (!autoDownloadAllowed) {
				if (doSecurityCheck("FormsAdvanced") || doSecurityCheck("FormsIntermediate") || doSecurityCheck("FormsBasic")) {
					autoDownloadAllowed = true;
				}
			}

			if (autoDownloadAllowed) {
				downloadButton.setLabel(getParameterOrDefault("buttoncaption", "Download"));
			}
			setBackground(getColor(getParameterOrDefault("background", "255,255,255")));
			//buttontextcolor  is something like 255,255,255
			String buttonTextColor = getParameterOrDefault("buttonTextColor", "");
			String buttonBackgroundColor = getParameterOrDefault("buttonbackground", "");
			if (!buttonTextColor.equals("")) {
				downloadButton.setForeground(getColor(buttonTextColor));

			}
			if (!buttonBackgroundColor.equals("")) {
				downloadButton.setBackground(getColor(buttonBackgroundColor));
			}
			delimiter = getParameterOrDefault("delimiter", ",");
			// get the list of urls
			getURLs();
			statusCodes = new int[urls.size()];

			// get local file names for every URL
			String localFileNamesString = getParameterOrDefault("LocalFileNames", "");

			if (localFileNamesString != null) {
				StringTokenizer st = new StringTokenizer(localFileNamesString, delimiter);
				while (st.hasMoreElements()) {
					try {
						localFileNames.addElement(st.nextToken());
					} catch (Exception e) {
					}
				}
			}

			// initial directory for new directory
			createLocalDirectory = getParameterOrDefault("createlocaldir", "");

			callUrlAfterTransfer = getParameterOrDefault("callurlaftertransfer", "");
			callUrlTarget = getParameterOrDefault("callurlaftertransfertarget", "_top");
			errorUrl = getParameterOrDefault("errorurl", "");
			errorUrlTarget = getParameterOrDefault("errorurltarget", "_top");
			cancelUrl = getParameterOrDefault("cancelurl", "");
			cancelUrlTarget = getParameterOrDefault("cancelurltarget", "_top");
			//No of times the file should be retried if the connection
			// with the server could not be established
			maxRetries = Integer.parseInt(getParameterOrDefault("maxRetries", "1"));
			//Time interval in milli seconds before a retry
			waitRetryMillis = Long.parseLong(getParameterOrDefault("waitRetry", "3000"));
			totalProgressEnabled = (new Boolean(getParameterOrDefault("totalProgress", "false"))).booleanValue();
			autoDownload = (new Boolean(getParameterOrDefault("autoDownload", "false"))).booleanValue();
			//Graphic File to Use as the progress bar
			progressImage = getImage(getParameterOrDefault("ProgBarGraphic", ""));

			if (!autoDownloadAllowed || !autoDownload) {
				//Build the GUI.
				Container buttonPanel = new Panel();
				buttonPanel.setLayout(new FlowLayout());
				buttonPanel.add(downloadButton);
				add(buttonPanel);
			}
		}
	}

	/**
	Fill Vector with all the URLs passed in the URLS parameter.
	*/
	public void getURLs() {
		String urlString = getParameterOrDefault("URLS", "");
		StringTokenizer st = new StringTokenizer(urlString, delimiter);

		while (st.hasMoreElements()) {
			String temp = st.nextToken();
			if (!urls.contains(temp)) {
				urls.addElement(temp);
			}
		}
	}

	/**
	Creates a new local directory. Returns true if the directory was created.
	*/
	public boolean makeLocalDirectory(String directoryPath) {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		return new File(directoryPath).mkdirs();
	}

	/**
	Returns the parameter value or the passed in default if the parameter is not found.
	*/
	String getParameterOrDefault(String paramName, String defaultValue) {
		return (getParameter(paramName) != null) && (getParameter(paramName).compareTo("") != 0) ? getParameter(paramName) : defaultValue;
	}

	/**
	Returns a java.awt.color instance for passed in colorString in the format R,G,B or #RRGGBB.
	*/
	public Color getColor(String colorString) {
		int r = 0;
		int g = 0;
		int b = 0;

		if (colorString.indexOf(",") != -1) {
			//old format #,#,#
			StringTokenizer st = new StringTokenizer(colorString, ",");
			r = Integer.parseInt(st.nextToken());
			g = Integer.parseInt(st.nextToken());
			b = Integer.parseInt(st.nextToken());
		} else {
			//new #RRGGBB
			//hex
			if (colorString.startsWith("#")) {
				colorString = colorString.substring(1);
			}
			r = Integer.parseInt(colorString.substring(0, 2), 16);
			g = Integer.parseInt(colorString.substring(2, 4), 16);
			b = Integer.parseInt(colorString.substring(4, 6), 16);
		}
		return new Color(r, g, b);
	}

	/**
	Returns the absolute path of the current local working directory.
	*/
	public String getLocalPWD() {
		return localDirectory.getAbsolutePath();
	}

	/**
	Returns the current local file separator.
	*/
	public String getLocalFileSeperator() {
		return localFileSeparator;
	}

	/**
	Sets the local file separator.
	*/
	public void setLocalFileSeperator(String fileSep) {
		localFileSeparator = fileSep;
	}
	/**
	Returns boolean true if a valid KEY parameter was found
	*/
	public boolean doSecurityCheck(String KEY) {
		String hostName = getCodeBase().getHost();

		try {
			hostAddress = InetAddress.getByName(hostName).getHostAddress();
		} catch (Exception e) {
		}

		System.out.println("Running on domain: " + hostName);
		System.out.println("Running on IP: " + hostAddress);

		// Build list of all valid keys: one signed with the IP address and one for
		// every domain suffix of the host name, each combined with the product string.
		Hashtable keyTable = new Hashtable();
		DigestHelper digest = new DigestHelper();
		byte returnedDigest[] = new byte[16];

		//add ip key
		digest.update(hostAddress.getBytes(), 0, hostAddress.length());
		digest.update(KEY.getBytes(), 0, KEY.length());
		returnedDigest = digest.digest();
		String hexDigestedHex = DigestHelper.toHex(returnedDigest);
		keyTable.put(hexDigestedHex, hexDigestedHex);

		Vector reversed = new Vector();
		StringTokenizer st = new StringTokenizer(hostName, ".");

		while (st.hasMoreTokens()) {
			reversed.insertElementAt(st.nextToken(), 0);
		}

		// build each domain suffix starting with the top level domain
		String buildHost = "";
		for (int i = 0; i < reversed.size(); i++) {
			//add item to end
			String current = (String)reversed.elementAt(i) + buildHost;
			digest = new DigestHelper();
			returnedDigest = new byte[16];
			digest.update(current.getBytes(), 0, current.length());
			digest.update(KEY.getBytes(), 0, KEY.length());
			returnedDigest = digest.digest();
			hexDigestedHex = DigestHelper.toHex(returnedDigest);
			keyTable.put(hexDigestedHex, hexDigestedHex);
			buildHost = "." + current;
		}

		Calendar cal = Calendar.getInstance();

		//check general key first.  key passed is a key of 38 long.
		String key = getParameterOrDefault("KEY", "");
		if (key.length() == 38) {
			String decoded = KeyDecoder.decode(key.toUpperCase());
			String dateNumberX8 = decoded.substring(0, 2);
			String partialKey = decoded.substring(2, 18);
			String yearXX8 = decoded.substring(18, 20);
			String domainKey = decoded.substring(20, 36);
			String monthNumberX8 = decoded.substring(36, 38);
			int day = Integer.parseInt(dateNumberX8, 16) / 8;
			int month = (Integer.parseInt(monthNumberX8, 16) / 8) - 1; // 0 to 11 in Java calendar class
			int year = (Integer.parseInt(yearXX8, 16) / 8) + 2000;

			if (day > 31) {
				return false;
			}
			if (month > 11) {
				return false;
			}
			if (year > 2030) {
				return false;
			}
			Calendar myStopDate = Calendar.getInstance();
			myStopDate.set(Calendar.DAY_OF_MONTH, day);
			myStopDate.set(Calendar.MONTH, month);
			myStopDate.set(Calendar.YEAR, year);
			myStopDate.set(Calendar.HOUR_OF_DAY, 23);
			myStopDate.set(Calendar.MINUTE, 59);
			myStopDate.set(Calendar.SECOND, 59);
			//General key
			if (keyTable.containsKey(partialKey + domainKey)) {
				// key valid now check if in range of date
				if (cal.getTime().getTime() < myStopDate.getTime().getTime()) {
					//output message some time before expires

					int diff = myStopDate.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);

					if (diff <= 30 && diff >= 1) {
						System.out.println(
							"The key \""
								+ key
								+ "\" will expire in "
								+ (diff)
								+ " days.  Please contact info@vendor.example to renew your key.");
					}
					System.out.println("Key: " + key + " valid");
					return true;
				} else {
					System.out.println("Key: " + key + " not valid past " + myStopDate.getTime() + ".");
				}
			} else {
				System.out.println("Key: " + key + " not valid for your domain or IP");
			}
		} else if (key.length() == 44) {
			String publicSuffix = key.substring(0, 6);
			String privateKey = "master" + publicSuffix;
			String cryptKey = key.substring(6);

			String decoded = KeyDecoder.decode(cryptKey.toUpperCase());

			String dateNumberX8 = decoded.substring(0, 2);
			String partialKey = decoded.substring(2, 18);
			String yearXX8 = decoded.substring(18, 20);
			String domainKey = decoded.substring(20, 36);
			String monthNumberX8 = decoded.substring(36, 38);
			int day = Integer.parseInt(dateNumberX8, 16) / 8;
			int month = (Integer.parseInt(monthNumberX8, 16) / 8) - 1; // 0 to 11 in Java calendar class
			int year = (Integer.parseInt(yearXX8, 16) / 8) + 2000;

			if (day > 31) {
				return false;
			}
			if (month > 11) {
				return false;
			}
			if (year > 2030) {
				return false;
			}
			Calendar myStopDate = Calendar.getInstance();
			myStopDate.set(Calendar.DAY_OF_MONTH, day);
			myStopDate.set(Calendar.MONTH, month);
			myStopDate.set(Calendar.YEAR, year);
			myStopDate.set(Calendar.HOUR_OF_DAY, 23);
			myStopDate.set(Calendar.MINUTE, 59);
			myStopDate.set(Calendar.SECOND, 59);
			String comparisonString = partialKey + domainKey;
			//General key
			DigestHelper pdigest = new DigestHelper();
			byte preturnedDigest[] = new byte[16];
			pdigest.update(privateKey.getBytes(), 0, privateKey.length());
			pdigest.update(KEY.getBytes(), 0, KEY.length());
			preturnedDigest = pdigest.digest();
			String hexPrivateDigest = DigestHelper.toHex(preturnedDigest);
			if (comparisonString.equals(hexPrivateDigest)) {
				// key valid now check if in range of date
				if (cal.getTime().getTime() < myStopDate.getTime().getTime()) {
					//output message some time before expires

					int diffDays = myStopDate.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
					if (diffDays <= 30 && diffDays >= 1 && myStopDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
						System.out.println(
							"The key \""
								+ cryptKey
								+ "\" will expire in "
								+ (diffDays)
								+ " days.  Please contact info@vendor.example to renew your key.");
					}
					System.out.println("Key: " + cryptKey + " valid");

					return true;

				} else {
					System.out.println("Key: " + cryptKey + " not valid past " + myStopDate.getTime() + ".");
				}
			} else {
				System.out.println("Key: " + cryptKey + " not valid for your domain or IP");
			}
		}
		//Check keys KEY1 to KEYX until a parameter is missing
		int i = 1;

		while (true) {
			String KEYX = "KEY" + (i++);
			key = getParameter(KEYX);

			if (key == null) {
				break;
			}
			if (key.length() == 38) {
				String decoded = KeyDecoder.decode(key.toUpperCase());
				String dateNumberX8 = decoded.substring(0, 2);
				String partialKey = decoded.substring(2, 18);
				String yearXX8 = decoded.substring(18, 20);
				String domainKey = decoded.substring(20, 36);
				String monthNumberX8 = decoded.substring(36, 38);
				int day = Integer.parseInt(dateNumberX8, 16) / 8;
				int month = (Integer.parseInt(monthNumberX8, 16) / 8) - 1; // 0 to 11 in Java calendar class
				int year = (Integer.parseInt(yearXX8, 16) / 8) + 2000;

				if (day > 31) {
					return false;
				}
				if (month > 11) {
					return false;
				}
				if (year > 2030) {
					return false;
				}
				Calendar myStopDate = Calendar.getInstance();
				myStopDate.set(Calendar.DAY_OF_MONTH, day);
				myStopDate.set(Calendar.MONTH, month);
				myStopDate.set(Calendar.YEAR, year);
				myStopDate.set(Calendar.HOUR_OF_DAY, 23);
				myStopDate.set(Calendar.MINUTE, 59);
				myStopDate.set(Calendar.SECOND, 59);
				//General key
				if (keyTable.containsKey(partialKey + domainKey)) {
					// key valid now check if in range of date
					if (cal.getTime().getTime() < myStopDate.getTime().getTime()) {
						//output message some time before expires
						int diff = myStopDate.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);

						if (diff <= 30 && diff >= 1) {
							System.out.println(
								"The key \""
									+ key
									+ "\" will expire in "
									+ (diff)
									+ " days.  Please contact info@vendor.example to renew your key.");
						}
						System.out.println("Key" + (i - 1) + ": " + key + " valid");

						return true;
					} else {
						System.out.println("Key" + (i - 1) + ": " + key + " not valid past " + myStopDate.getTime() + ".");
					}
				} else {
					System.out.println("Key" + (i - 1) + ": " + key + " not valid for your domain or IP");
				}
			} else if (key.length() == 44) {
				String publicSuffix = key.substring(0, 6);
				String privateKey = "master" + publicSuffix;
				String cryptKey = key.substring(6);
				String decoded = KeyDecoder.decode(cryptKey.toUpperCase());
				String dateNumberX8 = decoded.substring(0, 2);
				String partialKey = decoded.substring(2, 18);
				String yearXX8 = decoded.substring(18, 20);
				String domainKey = decoded.substring(20, 36);
				String monthNumberX8 = decoded.substring(36, 38);
				int day = Integer.parseInt(dateNumberX8, 16) / 8;
				int month = (Integer.parseInt(monthNumberX8, 16) / 8) - 1; // 0 to 11 in Java calendar class
				int year = (Integer.parseInt(yearXX8, 16) / 8) + 2000;

				if (day > 31) {
					return false;
				}
				if (month > 11) {
					return false;
				}
				if (year > 2030) {
					return false;
				}
				Calendar myStopDate = Calendar.getInstance();
				myStopDate.set(Calendar.DAY_OF_MONTH, day);
				myStopDate.set(Calendar.MONTH, month);
				myStopDate.set(Calendar.YEAR, year);
				myStopDate.set(Calendar.HOUR_OF_DAY, 23);
				myStopDate.set(Calendar.MINUTE, 59);
				myStopDate.set(Calendar.SECOND, 59);
				String comparisonString = partialKey + domainKey;
				//General key
				DigestHelper pdigest = new DigestHelper();
				byte preturnedDigest[] = new byte[16];
				pdigest.update(privateKey.getBytes(), 0, privateKey.length());
				pdigest.update(KEY.getBytes(), 0, KEY.length());
				preturnedDigest = pdigest.digest();
				String hexPrivateDigest = DigestHelper.toHex(preturnedDigest);
				if (comparisonString.equals(hexPrivateDigest)) {
					// key valid now check if in range of date
					if (cal.getTime().getTime() < myStopDate.getTime().getTime()) {
						//output message some time before expires

						int diffDays = myStopDate.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);

						if (diffDays <= 30 && diffDays >= 1 && myStopDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
							System.out.println(
								"The key \""
									+ cryptKey
									+ "\" will expire in "
									+ (diffDays)
									+ " days.  Please contact info@vendor.example to renew your key.");
						}
						System.out.println("Key" + (i - 1) + ": " + cryptKey + " valid");

						return true;
					} else {
						System.out.println("Key" + (i - 1) + ": " + cryptKey + " not valid past " + myStopDate.getTime() + ".");
					}
				} else {
					System.out.println("Key" + (i - 1) + ": " + cryptKey + " not valid for your domain or IP");
				}
			}
		}
		System.out.println("Invalid license key or no key present.  Contact this site's administrator.");
		return false;
	}

	/**
	Uses a relatively ugly technique to get a listing of the root volumes on Netscape Windows.
	*/
	public String[] getNetscapeRootList(String rootPath) {
		Vector fileList = new Vector();
		String batchFileName = "C:\\LISTUFTP.BAT";
		String tempFileName = "C:\\LISTUFTP.TXT";
		BufferedReader in = null;

		try {
			FilterOutputStream outputFile =
			new BufferedOutputStream(new FileOutputStream(batchFileName));
			String command = "dir " + rootPath + " /b > " + tempFileName;

			byte[] b = command.getBytes();
			outputFile.write(b);
			outputFile.close();
			Process handle = Runtime.getRuntime().exec(batchFileName);
			handle.waitFor();
			//now read tempFileName into an array
			in = new BufferedReader(new FileReader(tempFileName));
			String str = "";
			while ((str = in.readLine()) != null) {
				if (str.trim().equalsIgnoreCase("LISTUFTP.TXT") || (str.trim().equalsIgnoreCase("LISTUFTP.BAT"))) {
					//NOP.  They are just temp files.
				} else {
					fileList.addElement(str.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			new File(batchFileName).delete();
			new File(tempFileName).delete();
		}
		String[] fileArray = new String[fileList.size()];
		fileList.copyInto(fileArray);
		return fileArray;
	}

	/**
	Returns a Vector of data for the local directory listing.
	*/
	public Vector getLocalListData() {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		DateFormat df = new SimpleDateFormat("MM-dd-yy HH:mm");
		Vector prepend = new Vector();
		String[] localFiles = null;
		int leadingRows = 0;
		String backPathString = "";
		//if Windows or MacClassic, add Desktop button
		if ((isWindows() || isMacClassic()) && !isNetscapeVM()) {
			prepend.addElement("+DESKTOP;-;-");
			leadingRows++;
		}
		//if Windows, add my documents icon
		if (isWindows() && !isNetscapeVM()) {
			prepend.addElement("+MYDOCS;-;-");
			leadingRows++;
		}
		//if MacTen, add home button
		if (isMacTen()) {
			prepend.addElement("+HOME;-;-");
			leadingRows++;
		}
		//add root volume.
		if (isMac() || isWindows()) {
			prepend.addElement("+" + getLocalFileSeperator() + ";" + 0 + ";" + "-");
		} else {
			prepend.addElement(getLocalFileSeperator() + ";" + 0 + ";" + "-");
		}
		leadingRows++;
		backPathString = backPathString + RESERVEDCHAR2;
		// are we at the root and do we have virtual directories
		if (isWindows() && this.localDirectory.toString().equals("\\")) {
			localFiles = getLocalVolumes();

			for (int i = 0; i < localFiles.length; i++) {
				localFiles[i] =
					"++"
						+ backPathString
						+ "\\"
						+ localFiles[i].substring(0, localFiles[i].length() - 1)
						+ "\\"
						+ ";0;-";
				prepend.addElement(localFiles[i]);
			}
			return prepend;
		} else if (
			isWindows() && (this.localDirectory.toString().length() == 3) && getBrowser() == NETSCAPE) {
			//Netscape on a Windows drive root
			localFiles = getNetscapeRootList(this.localDirectory.toString());
		} else {
			//normal
			localFiles = this.localDirectory.list();
		}
		// add a back up link for every piece of the current path.
		String absPath = new File(getLocalPWD()).getAbsolutePath();
		StringTokenizer st2 = new StringTokenizer(absPath, getLocalFileSeperator());
		String absPathBuilding = getLocalFileSeperator();

		while (st2.hasMoreTokens()) {
			String pathPiece = st2.nextToken();
			absPathBuilding = absPathBuilding + pathPiece + getLocalFileSeperator();
			//test if user is on a Mac or Windows machine that has selected a volume.  these volumes have: ++iconsAndStuff.
			if (isWindows() || isMac()) {
				//  here we must check whether the path is a volume.
				boolean isVolume = false;
				if (isWindows()) {
					pathPiece = pathPiece + "\\";
				}
				String[] volumes = getLocalVolumes();

				for (int i = 0; i < volumes.length; i++) {
					if (pathPiece.equalsIgnoreCase(volumes[i].toLowerCase())) {
						isVolume = true;
					}
				}
				if (isVolume) {
					prepend.addElement("++" + backPathString + absPathBuilding + ";0;-");
				} else {
					prepend.addElement("+++" + backPathString + absPathBuilding + ";0;-");
				}
			} else {
				prepend.addElement("+++" + backPathString + absPathBuilding + ";0;-");
			}
			backPathString = backPathString + RESERVEDCHAR2;
			leadingRows++;
		}

		// now add the files in this folder.  any folder name ends with the file separator.
		if (localFiles != null) {
			int prependSize = leadingRows;
			int[] indexes = IndexSorter.sortedIndexes(localFiles);
			
			String parentPath = this.localDirectory.toString().substring(0, this.localDirectory.toString().lastIndexOf(getLocalFileSeperator()));

			//fix parentPath if ends with slash
			if (parentPath.lastIndexOf(localFileSeparator) == -1) {
				parentPath = parentPath + localFileSeparator ;
			}

			parentDirectory = new File(parentPath);
			for (int j = 0; j < localFiles.length; j++) {
				File tempFile;
				if (this.localDirectory.toString().endsWith(localFileSeparator)) {
					tempFile = new File(this.localDirectory.toString() + localFiles[indexes[j]]);
				} else {
					tempFile = new File(this.localDirectory.toString() + localFileSeparator + localFiles[indexes[j]]);
				}

				if (tempFile.isDirectory()) {
					String tempDir = tempFile.getName() + getLocalFileSeperator();
					prepend.insertElementAt(
						backPathString
							+ tempDir
							+ ";"
							+ tempFile.length()
							+ ";"
							+ df.format(new Date(tempFile.lastModified())),
						prependSize);
					prependSize++;
				} else {
					//add the file if no filter is set, its extension is listed or "*" is listed.
					if (this.fileExtensions.size() == 0
						|| this.fileExtensions.contains(this.getFileExtension(tempFile.getName()))
						|| this.fileExtensions.contains("*")) {
						prepend.addElement(
							backPathString
								+ tempFile.getName()
								+ ";"
								+ tempFile.length()
								+ ";"
								+ df.format(new Date(tempFile.lastModified())));
					}
				}
			}
			return prepend;
		} else {
			return prepend;
		}
	}

	/**
	Returns a list of volumes on the current computer.  Relies on underlying OS.  Will return full absolute path for Windows and Mac OS X.
	*/
	public String[] getLocalVolumes() {
		String[] empty = { "/" };
		if (this.isWindows()) {
			return getWindowsVolumes();
		} else if (this.isMac()) {
			return getMacVolumes();
		} else {
			return empty;
		}
	}

	/**
	Return a list of volumes for either Mac Classic or Mac OS X.
	*/
	private String[] getMacVolumes() {
		Vector tempVector = new Vector();
		String[] fileList = null;

		if (isMacClassic()) {
			fileList = (new File("/")).list();
			for (int i = 0; i < fileList.length; i++) {
				tempVector.addElement(fileList[i]);
			}
		} else if (isMacTen()) {
			tempVector.addElement("Mac_OS_X");
			fileList = (new File("/Volumes")).list();
			for (int i = 0; i < fileList.length; i++) {
				tempVector.addElement(fileList[i]);
			}
		}
		String[] localVolumes = new String[tempVector.size()];
		tempVector.copyInto(localVolumes);
		return localVolumes;
	}

	/**
	Return the full absolute path name of the Mac Desktop folder.  Return an empty string if it cannot be found.
	*/
	private String getMacDesktopFolder() {
		try {
			return MRJFileUtils.findFolder(MRJFileUtils.kDesktopFolderType).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	Return a list of volumes for Windows.
	*/
	private String[] getWindowsVolumes() {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		Vector tempVector = new Vector();

		String driveRoots[] =
			{
				"A:\\",
				"C:\\",
				"D:\\",
				"E:\\",
				"F:\\",
				"G:\\",
				"H:\\",
				"I:\\",
				"J:\\",
				"K:\\",
				"L:\\",
				"M:\\",
				"N:\\",
				"O:\\",
				"P:\\",
				"Q:\\",
				"R:\\",
				"S:\\",
				"T:\\",
				"U:\\",
				"V:\\",
				"W:\\",
				"X:\\",
				"Y:\\",
				"Z:\\" };

		if (isJavaPlugin()) {
			try {
				File[] roots = (File[])File.class.getMethod("listRoots", (Class[])null).invoke(null, (Object[])null);

				for (int i = 0; i < roots.length; i++) {
					tempVector.addElement(roots[i].getAbsolutePath());
				}

			} catch (Exception e) {
				e.printStackTrace();
				tempVector.addElement(driveRoots[0]);
				for (int i = 1; i < driveRoots.length; i++) {
					if ((new File(driveRoots[i])).exists()) {
						tempVector.addElement(driveRoots[i]);
					}
				}
			}
		} else {
			tempVector.addElement(driveRoots[0]);
			for (int i = 1; i < driveRoots.length; i++) {
				if ((new File(driveRoots[i])).exists()) {
					tempVector.addElement(driveRoots[i]);
				}
			}
		}
		String[] localVolumes = new String[tempVector.size()];
		tempVector.copyInto(localVolumes);
		return localVolumes;
	}

	/**
	Set the current local working directory to a volume.
	*/
	public boolean cwdToVolume(String volumeName) {
		if (isMacClassic()) {
			return setLocalCWD("/" + volumeName);
		} else if (isMacTen()) {
			if (volumeName.equals("Mac_OS_X")) {
				return setLocalCWD("/");
			} else {
				return setLocalCWD("/Volumes/" + volumeName);
			}
		} else {
			return setLocalCWD(volumeName);
		}
	}

	/**
	Set the current local working directory to a HOME|ROOT|DESKTOP|MYDOCS directory.
	*/
	public boolean setLocalCWD(int cdCode) {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		return setLocalCWD(getSpecialLocalDirectory(cdCode));
	}

	/**
	Set the current local working directory to the passed in directory path.
	*/
	public boolean setLocalCWD(String path) {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		File tempFile = new File(path);
		if (tempFile.isDirectory()) {
			String parentPath = path.substring(0, path.lastIndexOf(getLocalFileSeperator()));
			if (parentPath.lastIndexOf(getLocalFileSeperator()) == -1) {
				parentPath = parentPath + getLocalFileSeperator();
			}

			localDirectory = tempFile;
			parentDirectory = new File(parentPath);

			return true;
		} else {
			return false;
		}
	}
	/**
	Assign the current applet file extension filters.
	*/
	public void setFileExtensions(Vector extensions) {
		fileExtensions = extensions;
	}

	/**
	Returns the lower case file extension of a file name, or the name itself if it has none.
	*/
	String getFileExtension(String fileName) {
		if (fileName.indexOf(".") == -1) {
			return fileName;
		} else {
			return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		}
	}
	/**
	Retuns the root volume of the current local working directory in upper case.
	*/
	public String getCurrentLocalRoot() {
		return this.localDirectory.toString().substring(0, this.localDirectory.toString().indexOf(getLocalFileSeperator()) + 1).toUpperCase();
	}
	/**
	Sets the current local working directory one level up.
	*/
	public void cdupLocal() {
		String parentPath = this.localDirectory.toString().substring(0, this.localDirectory.toString().lastIndexOf(localFileSeparator));

		if (parentPath.lastIndexOf(localFileSeparator) == -1) {
			parentPath = parentPath + getLocalFileSeperator();
		}
		this.localDirectory = parentDirectory;
		this.parentDirectory = new File(parentPath);
	}

	/**
	Display a progress GUI window.
	*/
	public void showProgressDialog(DownloadTask o) {
		(new ProgressDialog(getFrame(), o, progressImage, totalProgressEnabled)).setVisible(true);
	}

	/**
	Returns the java.awt.Image of a GIF file.
	@return an Image object.
	*/
	public Image getImage(String name) {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		Image progressGraphic = null;

		try {
			//check JAR first
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(name));
			byte buffer[] = dis.readAllBytes();
			dis.close();
			progressGraphic = Toolkit.getDefaultToolkit().createImage(buffer);
		} catch (Exception e) {
			//check URL next
			progressGraphic = getImage(getCodeBase(), name);
		}
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(progressGraphic, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
		}
		return progressGraphic;
	}

	/**
	Specify an integer value indicating which type of browser you are running on.
	NETSCAPE = 0
	IE = 1
	PLUGIN = 2
	MRJ = 3
	*/
	public void setBrowser(int browser) {
		this.browser = browser;
	}
	/**
	Return boolean indicating whether you want to show a ProgressDialog that shows total progress and individual
	file progress.
	*/
	public boolean isTotalProgress() {
		return totalProgressEnabled;
	}
	/**
	Return int indicating which type of browser you are running on.
	NETSCAPE = 0
	IE = 1
	PLUGIN = 2
	MRJ = 3
	*/
	public int getBrowser() {
		return browser;
	}

	/**
	Event handler called when an event occurs upon this object.
	*/
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			okButton.getParent().getParent().setVisible(false);
		}
		if (e.getSource() == yesButton) {
			yesChosen = true;
			yesButton.getParent().getParent().setVisible(false);
		}
		if (e.getSource() == noButton) {
			noChosen = true;
			noButton.getParent().getParent().setVisible(false);
		}
		if (e.getSource() == yesToAllButton) {
			yesToAllChosen = true;
			yesToAllButton.getParent().getParent().setVisible(false);
		}
		if (e.getSource() == noToAllButton) {
			noToAllChosen = true;
			noToAllButton.getParent().getParent().setVisible(false);
		} else if (e.getSource() == downloadButton) {
			if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
				PolicyEngine.assertPermission(PermissionID.NETIO);
				PolicyEngine.assertPermission(PermissionID.FILEIO);
				PolicyEngine.assertPermission(PermissionID.PROPERTY);
				PolicyEngine.assertPermission(PermissionID.EXEC);
			}
			if (downloadTask == null || downloadTask.isPaused()) {
				download();
			}
		}

	}

	/**
	Download the files referenced by the URL parameter.
	*/
	public void download() {
		downloadURLs();

	}

	/**
	Shows a dialog that asks the user for a location of where to save the file. Downloads file to that location.
	*/
	public void downloadURLs() {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		LocalDirectoryDialog dialog = new LocalDirectoryDialog(this);
		dialog.setFileName(createLocalDirectory);
		dialog.setTitle("Select a directory to save in");

		if (!localDirectoryPath.equals("")) {
			dialog.navigateTo(localDirectoryPath);
		} else {
			dialog.navigateTo(userHomeRoot);
			if (isMac()) {
				setLocalCWD(getMacDesktopFolder());
				dialog.navigateTo(getMacDesktopFolder());
			}
		}
		dialog.addFilter("no files (*.asdfghjzxcvb)");
		dialog.setSize(400, 400);
		dialog.setVisible(true);
		String directoryToCreate = dialog.getSelectedPathText();

		//if Cancel was clicked or nothing selected exit else create new directory
		if (dialog.isCancelled()
			|| directoryToCreate == null
			|| directoryToCreate.equals("")) {
			return;
		}

		//create a new directory
		System.out.println("Creating " + directoryToCreate + ": " + makeLocalDirectory(directoryToCreate));

		if (!directoryToCreate.endsWith(getLocalFileSeperator())) {
			directoryToCreate = directoryToCreate + getLocalFileSeperator();
		}

		if (!callUrlAfterTransfer.equals("")) {
			// the page's URL, so that a second download does not add a second path
			String pageUrl = getParameterOrDefault("callurlaftertransfer", "");
			if (pageUrl.indexOf(RESERVEDCHAR1) != -1) {
				callUrlAfterTransfer = pageUrl + "&path=" + URLEncoder.encode(directoryToCreate);
			} else {
				callUrlAfterTransfer = pageUrl + "?path=" + URLEncoder.encode(directoryToCreate);
			}
		}
		// a new run reports its own codes, not those of an earlier download
		statusCodes = new int[urls.size()];
		downloadTask = new DownloadTask(this, this.urls, this.localFileNames, directoryToCreate);
		downloadTask.addObserver(this);
		showProgressDialog(downloadTask);
		(new Thread(downloadTask)).start();
	}

	/**
	Loads resume information.  The resume data is backed up to a file
	*/
	public long loadResumeOffset(String directory, String url, long contentLength) {
		long returnVal = 0;
		String search = directory + ";" + url + ";" + contentLength + ";";

		try {

			Vector existing = loadResumeData();
			for (int i = 0; i < existing.size(); i++) {
				String temp = (String) existing.elementAt(i);
				if (temp.startsWith(search)) {
					return Long.parseLong(temp.substring(temp.lastIndexOf(";") + 1, temp.length()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	/**
	Saves resume information.  The resume data is backed up to a file
	*/
	public boolean saveResumeInfo(String directoryName, String url, long contentLength, long resumeOffset) {

		String dataString = directoryName + ";" + url + ";" + contentLength + ";" + resumeOffset;
		try {

			saveResumeData(dataString);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Removes the entries from udownload.dat whose first field is the passed identifier
	 */
	public void deleteResumeData(String identifier) {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		String resumeFileName = getSpecialLocalDirectory(HOME) + getLocalFileSeperator() + "udownload.dat";

		Vector entries = loadResumeData();
		for (int i = 0; i < entries.size(); i++) {
			if (((String)entries.elementAt(i)).startsWith(identifier + ";")) {
				entries.removeElementAt(i);
				i--;
			}
		}
		//now write back out to resume file
		try (FileOutputStream file = new FileOutputStream(resumeFileName); ObjectOutputStream out = new ObjectOutputStream(file)) {
			out.writeObject(entries);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	Appends the resume information to the resume file.
	*/
	void saveResumeData(String data) throws Exception {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		String resumeFileName =  getSpecialLocalDirectory(HOME) + getLocalFileSeperator() + "udownload.dat";
		Vector entries = loadResumeData();
		entries.addElement(data);
		try (FileOutputStream file = new FileOutputStream(resumeFileName); ObjectOutputStream out = new ObjectOutputStream(file)) {
			//write out collection without flushing.
			out.writeObject(entries);
		}
	}

	/**
	Returns Vector of resume information.
	*/
	Vector loadResumeData() {
		if (getBrowser() != MRJ && getBrowser() != PLUGIN) {
			PolicyEngine.assertPermission(PermissionID.NETIO);
			PolicyEngine.assertPermission(PermissionID.FILEIO);
			PolicyEngine.assertPermission(PermissionID.PROPERTY);
			PolicyEngine.assertPermission(PermissionID.EXEC);
		}
		Vector existing = new Vector();
		String resumeFileName = getSpecialLocalDirectory(HOME) + getLocalFileSeperator() + "udownload.dat";

		try (FileInputStream file = new FileInputStream(resumeFileName); ObjectInputStream in = new ObjectInputStream(file)) {
			existing = (Vector)in.readObject();
		} catch (Exception e) {
			existing = new Vector();
		}
		return existing;
	}

}
