/*
 * Holds a count of messages for one message type, keyed by a row number; all three int fields read
 * 0 until set.
 */
package com.smarthome.ipcsheep.entity;

public class Messages{
		private int	MessagesNo;
		private int	MessagesType;
		private int	MessagesCount;

	public int getMessagesNo(){
		return this.MessagesNo;
	}
	public int getMessagesType(){
		return this.MessagesType;
	}
	public int getMessagesCount(){
		return this.MessagesCount;
	}
	public void setMessagesNo(int value){
		this.MessagesNo = value;
	}
	public void setMessagesType(int value){
		this.MessagesType = value;
	}
	public void setMessagesCount(int value){
		this.MessagesCount = value;
	}
}
