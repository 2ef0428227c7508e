/*
 * A mutable holder for a group's ID, parent ID, sequence and name, with three constructors for
 * full, empty or name-only creation.
 */
package com.melsatra.MobileClientLib;

public class InfoGroup {

	public int dwGroupID;
	public int dwParentID;
	public int dwSequence;
	public String GroupName;
	
	public InfoGroup(int groupID, int parentID, int nSequence, String strGroupName)
	{
		this.dwGroupID = groupID;
		this.dwParentID = parentID;
		this.dwSequence = nSequence;
		// Copying through new String throws NullPointerException on a null name, while the
		// name-only constructor stores null as given.
		this.GroupName = new String(strGroupName);
	}
	
	public InfoGroup()
	{
		
	}
	
	public InfoGroup(String strGroupName)
	{
		this.GroupName = strGroupName;
	}
}
