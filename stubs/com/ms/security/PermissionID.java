// Stand-in for the Microsoft VM's security API: a standard JVM has no such policy engine.
package com.ms.security;

/**
 * Names a permission that code running in the Microsoft VM asserts before it uses the network,
 * files, system properties or processes.
 */
public class PermissionID {
	public static final PermissionID NETIO = new PermissionID("NETIO");
	public static final PermissionID FILEIO = new PermissionID("FILEIO");
	public static final PermissionID PROPERTY = new PermissionID("PROPERTY");
	public static final PermissionID EXEC = new PermissionID("EXEC");

	private final String name;

	private PermissionID(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
