/*
 * Base board value carrying only section, which stays -1 unless it is assigned or read from a
 * Parcel.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard;

import android.os.Parcel;
import android.os.Parcelable;

public class QnaItem implements Parcelable
{
	//학생상담 게시판 아이템(베이스)

	public int section = -1; 
	
	public QnaItem()
    {}
	
	/**
	 * readFromParcel is dispatched dynamically. A subclass that chains to this constructor would
	 * run its own override here, before that subclass's field initializers execute.
	 */
	public QnaItem (Parcel source)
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
		// QnaArticleRowItem writes section first itself, so this must stay the leading int.
		dest.writeInt(this.section);
	}

	public void readFromParcel(Parcel in)
	{
		this.section = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public QnaItem createFromParcel(Parcel in) 
       {
           return new QnaItem(in);
       }

       public QnaItem[] newArray(int size) 
       {
           return new QnaItem[size];
       }
    };
}
