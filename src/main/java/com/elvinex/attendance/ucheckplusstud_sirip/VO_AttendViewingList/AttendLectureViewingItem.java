/*
 * Carries one timetable lecture row through an Android Parcel, for example as an Intent extra.
 * writeToParcel flattens the inherited viewingStatus first and then the lecture fields. CREATOR
 * rebuilds an item through the Parcel constructor, which calls readFromParcel to fill the fields
 * back in the same order.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendLectureViewingItem extends AttendViewingItem implements Parcelable
{
	//시간표 강의 정보

	public int lectureNo;
	public String unitName;
	public String location;
	public String professorName;
	public String startTime;
	public String endTime;

	public AttendLectureViewingItem()
    { }

	public AttendLectureViewingItem(Parcel source)
	{
		readFromParcel(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The read order must match this write order field for field. A field added here must be
		// added at the same position in readFromParcel, or every later value is read from the
		// wrong slot.
		dest.writeInt(this.viewingStatus);

		dest.writeInt(this.lectureNo);
		dest.writeString(this.unitName);
		dest.writeString(this.location);
		dest.writeString(this.professorName);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.viewingStatus = in.readInt();

		this.lectureNo = in.readInt();
		this.unitName = in.readString();
		this.location = in.readString();
		this.professorName = in.readString();
		this.startTime = in.readString();
		this.endTime = in.readString();
	}

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
       public AttendLectureViewingItem createFromParcel(Parcel in)
       {
           // A new instance is filled straight from the parcel, so the data is read in the order
           // writeToParcel wrote it.
           return new AttendLectureViewingItem(in);
       }

       public AttendLectureViewingItem[] newArray(int size)
       {
           return new AttendLectureViewingItem[size];
       }
   };
}
