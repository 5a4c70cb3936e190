// Stand-in for Apple's MRJ file API: finds the special folders under the user's home folder.
package com.apple.mrj;

import java.io.File;

public class MRJFileUtils {
	/** The folder type of the Desktop, named as the folder is. */
	public static final String kDesktopFolderType = "Desktop";

	/** Returns the folder of the given type in the user's home folder. */
	public static File findFolder(String folderType) {
		return new File(System.getProperty("user.home"), folderType);
	}
}
