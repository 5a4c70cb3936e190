package unlimited.http;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Draws the rows of a local folder listing, one row each with an icon and the name, and the size and
 * date where the row has them. Rows are built by UDownloadHTTP.getLocalListData: leading '+' marks
 * (one for a root entry, two for a volume, three for a folder on the current path), one '|' for each
 * level of depth, then name;size;date. A click selects a row; a double click or Enter navigates to it.
 */
class FileTree extends Canvas implements ItemSelectable {
	static final int ROW_HEIGHT = 18;
	static final int ICON_SIZE = 16;
	static final int INDENT = 12;
	static final int GAP = 4;

	/** The rows as getLocalListData returns them. */
	Vector rows = new Vector();
	private int selectedIndex = -1;
	private String fileSeparator = "/";
	private FileListPanel listPanel = null;
	private ItemListener itemListener = null;
	private ActionListener navigationListener = null;

	private Image folderIcon, fileIcon, linkIcon, folderOpenIcon, computerIcon, finderIcon, volumeIcon, floppyIcon, homeIcon,
		desktopIcon, docsIcon;

	public FileTree() {
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
				int row = e.getY() / ROW_HEIGHT;
				if (row < rows.size()) {
					select(row);
					if (e.getClickCount() == 2) {
						navigate();
					}
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && selectedIndex > -1) {
					navigate();
				}
			}
		});
	}

	/**
	 * Replaces the rows, clears the selection and resizes to fit the rows.
	 */
	public void setListData(Vector data) {
		rows = data;
		selectedIndex = -1;
		setSize(getPreferredSize());
		invalidate();
		if (listPanel != null) {
			listPanel.validate();
		}
		repaint();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the name of row i without its marks and without ;size;date.
	 */
	public String getPathAt(int i) {
		return field(i, 0);
	}

	/**
	 * Returns field 0 (name), 1 (size) or 2 (date) of row i. The name may itself hold ';', so the
	 * fields are cut from the end.
	 */
	private String field(int i, int field) {
		String row = ((String)rows.elementAt(i)).substring(marks(i) + depth(i));
		int dateStart = row.lastIndexOf(';');
		int sizeStart = row.lastIndexOf(';', dateStart - 1);
		if (field == 0) {
			return row.substring(0, sizeStart);
		} else if (field == 1) {
			return row.substring(sizeStart + 1, dateStart);
		}
		return row.substring(dateStart + 1);
	}

	/** Returns the number of leading '+' marks of row i. */
	private int marks(int i) {
		return count((String)rows.elementAt(i), 0, '+');
	}

	/** Returns the depth of row i: the '|' that follow its marks. */
	private int depth(int i) {
		return count((String)rows.elementAt(i), marks(i), '|');
	}

	private static int count(String row, int start, char c) {
		int n = start;
		while (n < row.length() && row.charAt(n) == c) {
			n++;
		}
		return n - start;
	}

	private Image iconAt(int i) {
		String name = getPathAt(i);
		switch (marks(i)) {
			case 0:
				return name.endsWith(fileSeparator) ? folderIcon : fileIcon;
			case 1:
				if (name.equals("DESKTOP")) {
					return desktopIcon;
				} else if (name.equals("MYDOCS")) {
					return docsIcon;
				} else if (name.equals("HOME")) {
					return homeIcon;
				}
				return computerIcon;
			case 2:
				String volume = name.replace(fileSeparator, "");
				return volume.equalsIgnoreCase("A:") ? floppyIcon : volumeIcon;
			default:
				return folderOpenIcon;
		}
	}

	private String textAt(int i) {
		String text = getPathAt(i);
		if (!field(i, 1).equals("-")) {
			text = text + "  " + field(i, 1);
		}
		if (!field(i, 2).equals("-")) {
			text = text + "  " + field(i, 2);
		}
		return text;
	}

	private void select(int row) {
		selectedIndex = row;
		repaint();
		if (itemListener != null) {
			itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getPathAt(row), ItemEvent.SELECTED));
		}
	}

	private void navigate() {
		if (navigationListener != null) {
			navigationListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getPathAt(selectedIndex)));
		}
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int width = 0;
		for (int i = 0; i < rows.size(); i++) {
			width = Math.max(width, depth(i) * INDENT + ICON_SIZE + 2 * GAP + fm.stringWidth(textAt(i)));
		}
		return new Dimension(width + GAP, rows.size() * ROW_HEIGHT);
	}

	public void paint(Graphics g) {
		g.clearRect(0, 0, getSize().width, getSize().height);
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < rows.size(); i++) {
			int x = GAP + depth(i) * INDENT;
			int y = i * ROW_HEIGHT;
			if (i == selectedIndex) {
				g.setColor(Color.blue);
				g.fillRect(0, y, getSize().width, ROW_HEIGHT);
			}
			Image icon = iconAt(i);
			if (icon != null) {
				g.drawImage(icon, x, y + (ROW_HEIGHT - ICON_SIZE) / 2, ICON_SIZE, ICON_SIZE, this);
			}
			g.setColor(i == selectedIndex ? Color.white : Color.black);
			g.drawString(textAt(i), x + ICON_SIZE + GAP, y + (ROW_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
		}
	}

	/**
	 * Skips the default clear-then-paint; paint already clears the whole area.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public Object[] getSelectedObjects() {
		if (selectedIndex < 0) {
			return null;
		}
		return new Object[] { getPathAt(selectedIndex) };
	}

	public void addItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}

	public void removeItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}

	public void addNavigationListener(ActionListener l) {
		navigationListener = AWTEventMulticaster.add(navigationListener, l);
	}

	public void setFileSeparator(String fileSeparator) {
		this.fileSeparator = fileSeparator;
	}

	public void setListPanel(FileListPanel listPanel) {
		this.listPanel = listPanel;
	}

	public void setFolderIcon(Image icon) {
		folderIcon = icon;
	}

	public void setFileIcon(Image icon) {
		fileIcon = icon;
	}

	public void setLinkIcon(Image icon) {
		linkIcon = icon;
	}

	public void setFolderOpenIcon(Image icon) {
		folderOpenIcon = icon;
	}

	public void setComputerIcon(Image icon) {
		computerIcon = icon;
	}

	public void setFinderIcon(Image icon) {
		finderIcon = icon;
	}

	public void setVolumeIcon(Image icon) {
		volumeIcon = icon;
	}

	public void setFloppyIcon(Image icon) {
		floppyIcon = icon;
	}

	public void setHomeIcon(Image icon) {
		homeIcon = icon;
	}

	public void setDesktopIcon(Image icon) {
		desktopIcon = icon;
	}

	public void setDocsIcon(Image icon) {
		docsIcon = icon;
	}
}
