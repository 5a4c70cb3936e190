/*
 * Modal AWT dialog for choosing the folder and file path a download is saved to, working on the
 * local directory state held by the UDownloadHTTP parent. A FileTree with its FileListPanel lists
 * the parent's current directory. A path field and, on Windows or Mac, a volume choice change that
 * directory, and a filter choice limits the listed extensions. Navigating calls the parent's
 * setLocalCWD or cwdToVolume, after which refreshFields reloads the listing; selecting an item
 * changes only selectedPathField. Callers set the file name and show the dialog, then read
 * getSelectedPath and isCancelled once it hides.
 */
package unlimited.http;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

class LocalDirectoryDialog extends Dialog implements ActionListener, ItemListener, WindowListener{
	UDownloadHTTP parent=null;
	private FileTree fileTree;
	private FileListPanel fileListPanel=null;
	private TextField pathField;
	private Choice volumeChoice;
	// holds currently selected path
	private TextField selectedPathField=new TextField();
	// buttons
	private Button open;
	private Button cancel;
	
	private Choice filterChoice=new Choice();
	private String selectedFile=null;
	/**
	 * This name is appended to the chosen folder in selectedPathField unless the path already
	 * contains it.
	 */
	private String fileName="";
	/**
	 * Holds FileTypeEntry objects in the same order as filterChoice's items, so a choice index
	 * picks the matching entry.
	 */
	private Vector filters= new Vector();
	/**
	 * Set by Cancel or by closing the window; Save leaves it false.
	 */
	boolean cancelled=false;
	public LocalDirectoryDialog(UDownloadHTTP parent){
		super(new Frame());
		this.parent=parent;
		// buttons
		open = new Button("Save");
		cancel = new Button("Cancel");    
		// The buttons must exist before buildLayout, which registers this dialog as their
		// listener.
		buildLayout();
	}
	public boolean isCancelled(){
		return cancelled;	
	}
	public void setFileName(String fileName){
		this.fileName=fileName;	
	}
	// methods for file types
	public int getFilterCount(){
		return filters.size();
	}
	public void clearFilters(){
		this.filters.removeAllElements();
		// Passes an empty extension list to the parent as well as emptying the local list and the
		// choice.
		this.parent.setFileExtensions(new Vector());
		filterChoice.removeAll();
	
	}
	// expects a description followed by extensions in parentheses, e.g. "Text Files (*.txt,*.log)"
	public void addFilter(String filter){
		// Example: for "Text Files (*.txt,*.log)", "(" is at index 11, so the first 10 characters
		// give "Text Files". The rest, "(*.txt,*.log)", splits on "(", ")" and "," into "*.txt"
		// and "*.log". This assumes one character, normally a space, before "(".
		String description=filter.substring(0, filter.indexOf("(")-1).trim();
		FileTypeEntry fe= new FileTypeEntry(description);
		String extensions=filter.substring(filter.indexOf("("), filter.length());
		StringTokenizer st = new StringTokenizer(extensions,"(),");
		while(st.hasMoreTokens()){
			String extension=st.nextToken();
			// Each token is expected to begin with two characters such as "*.", which are dropped,
			// leaving "txt".
			extension=extension.substring(2,extension.length()).trim();
			fe.addExtension(extension);
		}
		filters.addElement(fe);
	
		filterChoice.removeAll();
		for(int i=0;i<filters.size();i++)filterChoice.add(filters.elementAt(i).toString());
		// Choice selects its first item when refilled, so the first filter's extensions are
		// applied and the listing is reloaded with them.
		parent.setFileExtensions(((FileTypeEntry)filters.elementAt(filterChoice.getSelectedIndex())).getExtensions());
		fileTree.setListData(parent.getLocalListData());
	}
	
	void buildLayout(){
		// Because the dialog is modal, setVisible(true) blocks the caller until Save, Cancel or
		// closing the window hides it.
		setModal(true);
		addWindowListener(this);
		this.setLayout(new BorderLayout());
		Container c = new Panel(new BorderLayout(5,5));
		
		filterChoice.addItemListener(this);
		
		cancel.addActionListener(this);
		open.addActionListener(this);
		
		pathField = new TextField( 12 );
		pathField.setBackground(Color.white);
		pathField.addActionListener(this);
		pathField.setText(parent.getLocalPWD());
	
		fileTree = new FileTree();
/////////////////////////////////////////////////////////////////////////////////////////
// 		set icons
/////////////////////////////////////////////////////////////////////////////////////////
		fileTree.setFolderIcon(parent.getImage("/images/folder.gif"));
		fileTree.setFileIcon(parent.getImage("/images/file.gif"));
		fileTree.setLinkIcon(parent.getImage("/images/link.gif"));
		fileTree.setFolderOpenIcon(parent.getImage("/images/folderopen.gif"));
		fileTree.setComputerIcon(parent.getImage("/images/computer.gif"));
		fileTree.setFinderIcon(parent.getImage("/images/finder.gif"));
		fileTree.setVolumeIcon(parent.getImage("/images/volume.gif"));
		fileTree.setFloppyIcon(parent.getImage("/images/floppy.gif"));
		fileTree.setHomeIcon(parent.getImage("/images/home.gif"));
		fileTree.setDesktopIcon(parent.getImage("/images/desktop.gif"));
		fileTree.setDocsIcon(parent.getImage("/images/mydocs.gif"));
		
		fileTree.setFileSeparator(parent.getLocalFileSeperator());
		
		fileListPanel = new FileListPanel();
		fileListPanel.setBackground(Color.white);
		fileListPanel.setFileTree(fileTree);
		fileTree.setListPanel(fileListPanel);
		// The dialog listens to the tree for navigation, handled in actionPerformed, and for
		// selection, handled in itemStateChanged.
		fileTree.addNavigationListener(this);
		fileTree.addItemListener(this);
	
		fileTree.setListData(parent.getLocalListData());
		
		// place combo box in panel
		Container volumeChoicePanel = new Panel( new BorderLayout() ); 
		// get root
		String[] volumes=parent.getLocalVolumes();
		volumeChoice = new Choice();
		// Volumes are listed only on Windows and Mac; elsewhere volumeChoice stays empty and is
		// never added to the layout.
		if(parent.isWindows() || parent.isMac()){
		
			for(int i=0;i<volumes.length;i++){
			
				volumeChoice.add(volumes[i]);
			
			}	
			// Preselects the volume whose name equals the starting directory text.
			volumeChoice.select(pathField.getText());
			volumeChoice.addItemListener(this);
			volumeChoicePanel.add( volumeChoice, BorderLayout.CENTER );
		}
		
		// create sub panels for labels / textfields / buttons with grid layout
		Container p = new Panel( new BorderLayout( 10, 10 ) );
		Container labelPanel = new Panel( new GridLayout( 2, 1, 2, 2 ) );
		Container textFieldPanel = new Panel( new GridLayout( 2, 1, 2, 2 ) );
		Container buttonPanel = new Panel( new GridLayout( 2, 1, 2, 2 ) );
				
		// add controls to panels 
		// column 1
		labelPanel.add( new Label( "Directory:" ) );
		labelPanel.add( new Label( "" ) );
		// column 2
		textFieldPanel.add( selectedPathField );
		textFieldPanel.add( new Label( "" ) );
		
		// column 3
		buttonPanel.add( open );
		buttonPanel.add( cancel );
		
		// add layouts
		p.add( labelPanel, BorderLayout.WEST );
		p.add( textFieldPanel, BorderLayout.CENTER );
		p.add( buttonPanel, BorderLayout.EAST );
	
		// now add the panels to this dialog
		this.setLayout( new BorderLayout( 10, 10 ) );
		
		if(parent.isWindows() || parent.isMac())c.add( volumeChoicePanel, BorderLayout.NORTH );
		c.add( fileListPanel, BorderLayout.CENTER );
		
		
		c.add( p, BorderLayout.SOUTH );
		
		// add to the dialog
		
		this.add(c, BorderLayout.CENTER);


		// rest of the borders
		this.add( new Panel(), BorderLayout.NORTH );
		this.add( new Panel(), BorderLayout.EAST );
		this.add( new Panel(), BorderLayout.WEST ); 
		this.add( new Panel(), BorderLayout.SOUTH );
	
		this.setSize( 400, 400 );
		
		// Centres the dialog on screen: a 1280-pixel-wide screen gives x = 640 - 200 = 440.
		this.setLocation(parent.getToolkit().getScreenSize().width / 2 - this.getSize().width / 2,parent.getToolkit().getScreenSize().height / 2 - this.getSize().height / 2);
	}
	
	public void actionPerformed( ActionEvent e ){
		// A tree action navigates: the three special names go to those folders, a path starting
		// with the separator is absolute, and a name ending with the separator is a subfolder of
		// the current directory.
		if( e.getSource() == fileTree ){
			// see if they clicked on the items in the root
			String path = "";
			int i = fileTree.getSelectedIndex();
			
			if( i > -1 ) path = fileTree.getPathAt( i );
			else path = "";
			// if they clicked on root, handle it.
			if( path.equals("HOME" ) || path.equals("DESKTOP") || path.equals("MYDOCS") ){
				navigateTo(path);
			}else{
				if(path.startsWith(parent.getLocalFileSeperator())){
					navigateTo(path);
				
					if(parent.isWindows() || parent.isMac()){
						volumeChoice.select(parent.getCurrentLocalRoot());
					}
				
				
				
				}else if(path.endsWith(parent.getLocalFileSeperator())){
					// Example: current directory "/home/u/" and item "docs/" give "/home/u" + "/"
					// + "docs", which is "/home/u/docs".
					path=path.substring(0,path.length()-1);
					String currentPath=parent.getLocalPWD();
					if(currentPath.endsWith(parent.getLocalFileSeperator())){
						currentPath=currentPath.substring(0,currentPath.length()-1);
					}
				
					navigateTo(currentPath+parent.getLocalFileSeperator()+path);
				}
			}
		}	
		// path field
		if( e.getSource() == pathField ){
			// A typed path is applied only if the parent accepts it; otherwise the field reverts
			// to the current directory.
			if(parent.setLocalCWD(pathField.getText())){
				// success
				refreshFields();
			}else{
				pathField.setText(parent.getLocalPWD());
			}
		}
		if( e.getSource() == open ){
			// Save only hides the dialog; the chosen path stays in selectedPathField for
			// getSelectedPath.
			this.setVisible(false);
		}
		if( e.getSource() == cancel ){
			// Cancel empties the selected path, so a caller reading it gets an empty string.
			selectedPathField.setText("");
			cancelled=true;
			this.setVisible(false);
		}
	}
	/**
	 * Reloads the parent's listing and rebuilds the path text: the directory gets a trailing
	 * separator and then the file name, unless the name already appears in it.
	 */
	public void refreshFields(){
		Vector v = parent.getLocalListData();
		String textFieldPath=parent.getLocalPWD();
		pathField.setText(parent.getLocalPWD());
		if(!textFieldPath.endsWith(parent.getLocalFileSeperator())){
			textFieldPath=textFieldPath+parent.getLocalFileSeperator();	
		}
		
		// if it's not selecting files, show the leading path
		if(textFieldPath.indexOf(fileName)==-1){
			selectedPathField.setText(textFieldPath+fileName);
		}else{
			selectedPathField.setText(textFieldPath);
		}
		// make sure volume selected matches this
		volumeChoice.select(parent.getCurrentLocalRoot());
		// update filetree
		fileTree.setListData(v);
		fileListPanel.validate();
	}
	
	public void itemStateChanged(ItemEvent e){
		if(e.getItemSelectable()==volumeChoice){
			// The listing refreshes only when cwdToVolume reports success.
			if(parent.cwdToVolume(volumeChoice.getSelectedItem())){
				refreshFields();
				pathField.setText(parent.getLocalPWD());
			}
		}
		// Selecting a tree item, unlike activating it, changes only selectedPathField and leaves
		// the current directory as it was.
		if(e.getSource()==fileTree){
			String path = "";
			int i = fileTree.getSelectedIndex();
			if( i > -1 ) path = fileTree.getPathAt( i );
			else path = "";
			if(path.startsWith(parent.getLocalFileSeperator())){
				// if the path doesn't contain the file name, append it
			
				if(path.indexOf(fileName)==-1){
					selectedPathField.setText(path+fileName);
				
				}else{
					selectedPathField.setText(path);
				}
			}else if(path.endsWith(parent.getLocalFileSeperator())){
				path=path.substring(0,path.length()-1);
				String currentPath=parent.getLocalPWD();
				if(currentPath.endsWith(parent.getLocalFileSeperator())){
					currentPath=currentPath.substring(0,currentPath.length()-1);
				}
				// Example: current directory "/tmp/", item "sub/" and fileName "a.zip" give
				// "/tmp/sub/a.zip".
				if((path.indexOf(fileName)==-1) && (currentPath.indexOf(fileName)==-1)){
					selectedPathField.setText(currentPath+parent.getLocalFileSeperator()+path+parent.getLocalFileSeperator()+fileName);
				}else{
					selectedPathField.setText(currentPath+parent.getLocalFileSeperator()+path);
				
				}
			
			
			}
		
		}if(e.getSource()==filterChoice){
			// Applies the chosen filter's extensions through the parent and reloads the listing
			// with them.
			parent.setFileExtensions(((FileTypeEntry)filters.elementAt(filterChoice.getSelectedIndex())).getExtensions());
			fileTree.setListData(parent.getLocalListData());
			this.validate();
		}
	}
	
	/**
	 * Returns the same text as getSelectedPath.
	 */
	public String getSelectedPathText(){
		return selectedPathField.getText();
	
	}
	public String getSelectedPath(){
		return selectedPathField.getText();
	
	}
	/**
	 * DESKTOP, HOME and MYDOCS map to the setLocalCWD codes of those names. Any other string is
	 * tried as a path, and the fields refresh only if the change succeeds.
	 */
	public void navigateTo(String path){
		// The special folders are set without checking the result, and on Windows or Mac the
		// volume choice is resynced to the root the parent now reports.
		if(path.equals("DESKTOP")){
			parent.setLocalCWD(UDownloadHTTP.DESKTOP);
			if(parent.isWindows() || parent.isMac()){
				volumeChoice.select(parent.getCurrentLocalRoot());
			}
			refreshFields();	
		}else if(path.equals("MYDOCS")){
			parent.setLocalCWD(UDownloadHTTP.MYDOCS);
			if(parent.isWindows() || parent.isMac()){
				volumeChoice.select(parent.getCurrentLocalRoot());
			}
			refreshFields();	
		}else if(path.equals("HOME")){
			parent.setLocalCWD(UDownloadHTTP.HOME);
			if(parent.isWindows() || parent.isMac()){
				volumeChoice.select(parent.getCurrentLocalRoot());
			}
			refreshFields();	
		}else{
			if(parent.setLocalCWD(path)){
				refreshFields();	
			}
		}
	}
    public void windowActivated(WindowEvent e) {}
    
    /**
     * Invoked when a window has been closed.
     */
    public void windowClosed(WindowEvent e){}
    /**
     * Invoked when the user attempts to close the window from the
     * window's system menu; treated as a cancel.
     */
    public void windowClosing(WindowEvent e) {
		selectedFile=null;
		cancelled=true;
		this.setVisible(false);
	}
    /**
     * Invoked when a Window is no longer the active Window.
     */
   
    public void windowDeactivated(WindowEvent e){}
    /**
     * Invoked when a window is de-iconified.
     */
    public void windowDeiconified(WindowEvent e) {}
    /**
     * Invoked when a window is iconified.
     */
    public void windowIconified(WindowEvent e) {}
    /**
     * Invoked the first time a window is made visible.
     */
    public void windowOpened(WindowEvent e) {}

}
