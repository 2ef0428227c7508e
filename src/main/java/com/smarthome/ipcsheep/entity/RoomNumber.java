/*
 * Pairs an int row number with a room number kept as a string.
 */
package com.smarthome.ipcsheep.entity;

public class RoomNumber{
		private int	RoomNo;
		private String	RoomNumber;

	public int getRoomNo(){
		return this.RoomNo;
	}
	public String getRoomNumber(){
		return this.RoomNumber;
	}
	public void setRoomNo(int value){
		this.RoomNo = value;
	}
	public void setRoomNumber(String value){
		this.RoomNumber = value;
	}
}
