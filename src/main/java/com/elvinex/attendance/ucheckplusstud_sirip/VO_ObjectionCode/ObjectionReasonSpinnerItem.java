/*
 * Pairs a reason code with its display label and passes both through a Parcel as two strings, code
 * first.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_ObjectionCode;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectionReasonSpinnerItem implements Parcelable
{	
	//이의신청 사유 스피너에 쓰일 코드명과 분류명
	
	public String reasonCode;
	public String reasonLabel;

	public ObjectionReasonSpinnerItem()
    { }
	
	public ObjectionReasonSpinnerItem(Parcel source)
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
		// Parcel.writeString accepts null and readString then returns null, so an unset code or
		// label round-trips as null.
		dest.writeString(this.reasonCode);
		dest.writeString(this.reasonLabel);
	}

	public void readFromParcel(Parcel in)
	{
		this.reasonCode = in.readString();
		this.reasonLabel = in.readString();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public ObjectionReasonSpinnerItem createFromParcel(Parcel in) 
       {
           return new ObjectionReasonSpinnerItem(in);
       }

       // Returns an array of nulls of the given size for Parcel to fill.
       public ObjectionReasonSpinnerItem[] newArray(int size) 
       {
           return new ObjectionReasonSpinnerItem[size];
       }
    };
}
