/*
 * Cache entry that holds a user ID together with IP, module and schedule data vectors.
 */
package telrofen.admin.server;

import java.util.Vector;

import telrofen.util.CachedObject;

class PermissionCache extends CachedObject {
	public String       mstrUserID;
	public Vector       mvtIPData;
	public Vector       mvtModuleData;
	public Vector       mvtScheduleData;
}
