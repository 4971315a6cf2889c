/*
 * Base list value holding only viewingStatus, sent to and read from a Parcel as one int.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendViewingItem implements Parcelable
{
	//지각 정보(베이스)
	
	public int viewingStatus = -1;

	public AttendViewingItem()
    { }
	
	/**
	 * Reads viewingStatus from the Parcel's current position, replacing the -1 default. The Parcel
	 * must have been written by this class's writeToParcel.
	 */
	public AttendViewingItem(Parcel source)
	{
		readFromParcel(source);
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(this.viewingStatus);
	}

	public void readFromParcel(Parcel in)
	{
		this.viewingStatus = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public AttendViewingItem createFromParcel(Parcel in) 
       {
           return new AttendViewingItem(in);
       }

       public AttendViewingItem[] newArray(int size) 
       {
           return new AttendViewingItem[size];
       }
   };
}
