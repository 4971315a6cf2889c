/*
 * Holds only a viewType int, which stays -1 until it is set or read back from a Parcel.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting;

import android.os.Parcel;
import android.os.Parcelable;

public class PushSettingItem implements Parcelable
{
	//푸시 동의/거부 설정
	
	public int viewType = -1;

	public PushSettingItem()
    { }
	
	/**
	 * Reads the single int written by writeToParcel. The Parcel must be positioned at this item's
	 * data, or later values in a shared Parcel are misread.
	 */
	public PushSettingItem(Parcel source)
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
		dest.writeInt(this.viewType);
	}

	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public PushSettingItem createFromParcel(Parcel in) 
       {
           return new PushSettingItem(in);
       }

       public PushSettingItem[] newArray(int size) 
       {
           return new PushSettingItem[size];
       }
    };
}
