package com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Layout is viewType, rowNumber, rowRead, then type, title, date and file flag.
 */
public class NoticeRowItem extends NoticeItem implements Parcelable
{
	//서버와 공지사항의 내용을 주고받을 아이템
	
	public int rowNumber;
	public String rowType;
	public String rowTitle;
	public String rowDate;
	public String rowFileYn;
	public int rowRead;
	
	public NoticeRowItem()
    { }
	
	/**
	 * This calls the no-arg base constructor, so the parcel is read once. Using super(source)
	 * would read it twice through the override.
	 */
	public NoticeRowItem(Parcel source)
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
		
		dest.writeInt(this.rowNumber);
		// rowRead is written second, not last as declared. readFromParcel mirrors this, so both
		// must change together.
		dest.writeInt(this.rowRead);
		dest.writeString(this.rowType);
		dest.writeString(this.rowTitle);
		dest.writeString(this.rowDate);
		dest.writeString(this.rowFileYn);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
		
		this.rowNumber = in.readInt();
		this.rowRead = in.readInt();
		this.rowType = in.readString();
		this.rowTitle = in.readString();
		this.rowDate = in.readString();
		this.rowFileYn = in.readString();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public NoticeRowItem createFromParcel(Parcel in) 
       {
           return new NoticeRowItem(in);
       }

       public NoticeRowItem[] newArray(int size) 
       {
           return new NoticeRowItem[size];
       }
    };
}
