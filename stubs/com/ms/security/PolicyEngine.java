// Stand-in for the Microsoft VM's security API: a standard JVM has no such policy engine.
package com.ms.security;

/**
 * The Microsoft VM granted a permission to signed code through this class. A standard JVM has no
 * such policy engine, so an assertion asks nothing of it.
 */
public class PolicyEngine {
	public static void assertPermission(PermissionID permission) {
	}
}
