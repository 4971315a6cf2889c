/*
 * Plain data holder extending PushSettingItem; callers fill its four public strings directly, and
 * it has no behaviour of its own.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting;

/**
 * One push-notification switch: the server key, its "Y"/"N" value, and the texts shown for it.
 */
public class PushSettingSwitchItem extends PushSettingItem
{
	public String key;
	public String value;
	public String title;
	public String description;

	public PushSettingSwitchItem()
	{ }
}
