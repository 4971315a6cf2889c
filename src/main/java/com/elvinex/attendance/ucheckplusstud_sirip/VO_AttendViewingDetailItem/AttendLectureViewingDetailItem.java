package com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout is the base viewType int, then lectureOrder and the five strings.
 * readFromParcel must read them in exactly the order writeToParcel writes them.
 */
public class AttendLectureViewingDetailItem extends AttendViewingDetailItem implements Parcelable
{
	//강의실 기반으로 한 출결 조회 내역 상세 정보
	
	public int lectureOrder;
	public String lectureTitle;
	public String professorName;
	public String lectureRoom;
	public String lectureDate;
	public String lectureMemo;
	
	public AttendLectureViewingDetailItem()
    { }
	
	/**
	 * This calls the no-arg base constructor, so the parcel is read only once here. Passing source
	 * to super would read it twice through the overridden readFromParcel.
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
		
		dest.writeInt(this.lectureOrder);
		dest.writeString(this.lectureTitle);
		dest.writeString(this.professorName);
		dest.writeString(this.lectureRoom);
		dest.writeString(this.lectureDate);
		dest.writeString(this.lectureMemo);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
		
		this.lectureOrder = in.readInt();
		this.lectureTitle = in.readString();
		this.professorName = in.readString();
		this.lectureRoom = in.readString();
		this.lectureDate = in.readString();
		this.lectureMemo = in.readString();
	}
	
    /**
     * This hides the base CREATOR, so unparceling by this class's name builds this subclass.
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
