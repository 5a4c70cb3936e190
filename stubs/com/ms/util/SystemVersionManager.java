// Stand-in for the Microsoft VM's version API: reports the build the system property BuildIncrement
// names, or the last Microsoft VM build when it is unset.
package com.ms.util;

import java.util.Properties;

public class SystemVersionManager {
	/** The last build of the Microsoft VM. */
	static final String LAST_BUILD = "3810";

	public static Properties getVMVersion() {
		Properties version = new Properties();
		version.setProperty("BuildIncrement", System.getProperty("BuildIncrement", LAST_BUILD));
		return version;
	}
}
