/*
 * Base value holding only viewType, passed through a Parcel as one int and read back through
 * CREATOR.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialLectureItem implements Parcelable
{
	//보강 정보(베이스)
	
	public int viewType = -1;

	public SpecialLectureItem()
    { }
	
	/**
	 * Reads viewType from the Parcel's current position. The data must come from this class's
	 * writeToParcel, because a SpecialLectureViewingItem parcel carries further values that this
	 * reader leaves unread.
	 */
	public SpecialLectureItem(Parcel source)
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
		// SpecialLectureViewingItem writes viewType first itself, so this int leads both
		// layouts.
		dest.writeInt(this.viewType);
	}

	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public SpecialLectureItem createFromParcel(Parcel in) 
       {
           return new SpecialLectureItem(in);
       }

       public SpecialLectureItem[] newArray(int size) 
       {
           return new SpecialLectureItem[size];
       }
   };
}
