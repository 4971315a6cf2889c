package com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Layout is lectureStatus, viewingOrder, then title, professor, room, date, time, memo and
 * attachment.
 */
public class SpecialLectureViewingItem extends SpecialLectureItem implements Parcelable
{
	//보강 내역 아이템
	
	public int viewingOrder;
	public String viewingTitle;
	public String viewingProfessor;
	public String viewingRoom;
	public String viewingDate;
	public String viewingTime;
	public String viewingMemo;
	public String viewingAttachment;
	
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
		dest.writeInt(this.lectureStatus);
		
		dest.writeInt(this.viewingOrder);
		dest.writeString(this.viewingTitle);
		dest.writeString(this.viewingProfessor);
		dest.writeString(this.viewingRoom);
		dest.writeString(this.viewingDate);
		dest.writeString(this.viewingTime);
		dest.writeString(this.viewingMemo);
		// The attachment is written last. readFromParcel reads it last, and any added field must
		// go at the same position in both methods.
		dest.writeString(this.viewingAttachment);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.lectureStatus = in.readInt();
		
		this.viewingOrder = in.readInt();
		this.viewingTitle = in.readString();
		this.viewingProfessor = in.readString();
		this.viewingRoom = in.readString();
		this.viewingDate = in.readString();
		this.viewingTime = in.readString();
		this.viewingMemo = in.readString();
		this.viewingAttachment = in.readString();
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
