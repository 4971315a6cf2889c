/*
 * Base attendance detail value whose only state is viewType, carried through a Parcel as a single
 * int.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendViewingDetailItem implements Parcelable
{
	//출결 조회 내역 상세 정보(베이스)

	public int viewType = -1;

	public AttendViewingDetailItem()
    { }
	
	public AttendViewingDetailItem(Parcel source)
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
		// Subclasses write viewType themselves as their first int instead of calling this method,
		// so it must remain the leading value of every layout.
		dest.writeInt(this.viewType);
	}

	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public AttendViewingDetailItem createFromParcel(Parcel in) 
       {
           return new AttendViewingDetailItem(in);
       }

       public AttendViewingDetailItem[] newArray(int size) 
       {
           return new AttendViewingDetailItem[size];
       }
   };
}
