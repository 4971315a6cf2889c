/*
 * Holds one lecture-based attendance detail row and flattens it into an Android Parcel so it can
 * pass between components. CREATOR rebuilds it by handing the Parcel to the Parcel constructor,
 * which runs readFromParcel.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout is the base viewType int, then lectureWeek and the five strings.
 * readFromParcel must read them in exactly the order writeToParcel writes them.
 */
public class AttendLectureViewingDetailItem extends AttendViewingDetailItem implements Parcelable
{
	//강의실 기반으로 한 출결 조회 내역 상세 정보
	
	public int lectureWeek;
	public String attendType;
	public String classNo;
	public String objectionStatus;
	public String attendTime;
	public String leaveTime;
	
	public AttendLectureViewingDetailItem()
    { }
	
	/**
	 * This implicitly runs the base no-arg constructor, so only the overridden readFromParcel
	 * consumes the data. Chaining to super(source) would run that override twice and read past
	 * this item.
	 */
	public AttendLectureViewingDetailItem(Parcel source)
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
		
		dest.writeInt(this.lectureWeek);
		dest.writeString(this.attendType);
		dest.writeString(this.classNo);
		dest.writeString(this.objectionStatus);
		dest.writeString(this.attendTime);
		dest.writeString(this.leaveTime);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
		
		this.lectureWeek = in.readInt();
		this.attendType = in.readString();
		this.classNo = in.readString();
		this.objectionStatus = in.readString();
		this.attendTime = in.readString();
		this.leaveTime = in.readString();
	}
	
    /**
     * createFromParcel returns this subclass, so a Parcel holding this layout must be read through
     * this CREATOR. The base one would stop after viewType.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public AttendLectureViewingDetailItem createFromParcel(Parcel in) 
       {
           return new AttendLectureViewingDetailItem(in);
       }

       public AttendLectureViewingDetailItem[] newArray(int size) 
       {
           return new AttendLectureViewingDetailItem[size];
       }
   };
}
