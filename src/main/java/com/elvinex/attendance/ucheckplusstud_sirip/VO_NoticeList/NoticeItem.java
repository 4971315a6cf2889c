/*
 * Base notice value holding only viewType, sent through a Parcel as one int.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeItem implements Parcelable
{
	//공지사항(베이스) 아이템
	
	public int viewType = -1;

	public NoticeItem()
    { }
	
	public NoticeItem(Parcel source)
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
		// NoticeRowItem writes this same int first in its own layout, so viewType leads both
		// layouts. A change here means changing both readers.
		dest.writeInt(this.viewType);
	}

	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public NoticeItem createFromParcel(Parcel in) 
       {
           return new NoticeItem(in);
       }

       public NoticeItem[] newArray(int size) 
       {
           return new NoticeItem[size];
       }
    };
}
