package com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Layout is viewType, lectureNo, then start time, end time, curriculum, teacher, room, date
 * and lecture type.
 */
public class SpecialLectureViewingItem extends SpecialLectureItem implements Parcelable
{
	//보강 내역 아이템
	
	public int lectureNo;
	public String startTime;
	public String endTime;
	public String curriculumName;
	public String teacherName;
	public String roomName;
	public String lectureDate;
	public String lectureType;
	
	public SpecialLectureViewingItem()
    { }
	
	/**
	 * This calls the no-arg base constructor, so the parcel is read once. Passing source to super
	 * would read it twice through the overridden readFromParcel.
	 */
	public SpecialLectureViewingItem(Parcel source)
	{
		readFromParcel(source);
	}

	/**
	 * describeContents is inherited from the base and returns 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(this.viewType);
		
		dest.writeInt(this.lectureNo);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.curriculumName);
		dest.writeString(this.teacherName);
		dest.writeString(this.roomName);
		dest.writeString(this.lectureDate);
		// The lecture type is written last. readFromParcel reads it last, and any added field must
		// go at the same position in both methods.
		dest.writeString(this.lectureType);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.viewType = in.readInt();
		
		this.lectureNo = in.readInt();
		this.startTime = in.readString();
		this.endTime = in.readString();
		this.curriculumName = in.readString();
		this.teacherName = in.readString();
		this.roomName = in.readString();
		this.lectureDate = in.readString();
		this.lectureType = in.readString();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public SpecialLectureViewingItem createFromParcel(Parcel in) 
       {
           return new SpecialLectureViewingItem(in);
       }

       public SpecialLectureViewingItem[] newArray(int size) 
       {
           return new SpecialLectureViewingItem[size];
       }
   };
}
