/*
 * Holds one board article row on top of the base section value and serializes the full row to a
 * Parcel so it can pass between components. CREATOR rebuilds it through the Parcel constructor.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Layout is section, articleNo, four strings, then articleReplyCount. readFromParcel must
 * follow the same order.
 */
public class QnaArticleRowItem extends QnaItem implements Parcelable
{
	//학생상담 게시판 글 아이템
	
	public int articleNo;
	public String articleTitle;
	public String articleWriter;
	public String articleDate;
	public String noticeYn;
	public int articleReplyCount;
	
	public QnaArticleRowItem()
    {}
	
	/**
	 * This implicitly runs the base no-arg constructor, so section starts at -1 and is then
	 * overwritten by the overridden readFromParcel. Chaining to super(source) would read the
	 * Parcel twice.
	 */
	public QnaArticleRowItem (Parcel source)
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
		// section is written here directly rather than through super.writeToParcel, which keeps
		// the base int first.
		dest.writeInt(this.section);
		
		dest.writeInt(this.articleNo);
		dest.writeString(this.articleTitle);
		dest.writeString(this.articleWriter);
		dest.writeString(this.articleDate);
		dest.writeString(this.noticeYn);
		dest.writeInt(this.articleReplyCount);
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		this.section = in.readInt();
		
		this.articleNo = in.readInt();
		this.articleTitle = in.readString();
		this.articleWriter = in.readString();
		this.articleDate = in.readString();
		this.noticeYn = in.readString();
		this.articleReplyCount = in.readInt();
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
       public QnaArticleRowItem createFromParcel(Parcel in) 
       {
           return new QnaArticleRowItem(in);
       }

       public QnaArticleRowItem[] newArray(int size) 
       {
           return new QnaArticleRowItem[size];
       }
    };
}
