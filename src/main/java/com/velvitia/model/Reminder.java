/*
 * Holds one reminder: its time, repeat days, sound, title, root category with icon, and active and
 * edit flags. The fields start with defaults, so a new instance already carries usable values
 * until setters replace them.
 */
package com.velvitia.model;

public class Reminder
{
	private int reminderID;
	/**
	 * -1 marks an hour, minute or AM/PM value that has not been set yet.
	 */
	private int hour = -1, minute = -1, AM_PM = -1;
	private int soundID;
	private String title;
	/**
	 * Defaults to a comma-separated list of all seven values, 0 through 6.
	 */
	private String days = "0,1,2,3,4,5,6";
	private String soundFileName = "";
	private int rootCatgID;
	private String rootCatg_IconName;
	/**
	 * A new reminder starts active, with editing not allowed.
	 */
	private boolean active = true;
	private boolean allowEdit = false;


	public int getReminderID()
	{
		return reminderID;
	}

	public void setReminderID(int reminderID)
	{
		this.reminderID = reminderID;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	/**
	 * getAMPM and setAMPM read and write the field AM_PM.
	 */
	public int getAMPM()
	{
		return AM_PM;
	}

	public void setAMPM(int AM_PM)
	{
		this.AM_PM = AM_PM;
	}

	public String getDays()
	{
		return days;
	}

	public void setDays(String repeatDays)
	{
		this.days = repeatDays;
	}

	public int getSoundID()
	{
		return soundID;
	}

	public void setSoundID(int soundID)
	{
		this.soundID = soundID;
	}

	public String getSoundFileName()
	{
		return soundFileName;
	}

	public void setSoundFileName(String soundFileName)
	{
		this.soundFileName = soundFileName;
	}

	public int getRootCatgID()
	{
		return rootCatgID;
	}

	public void setRootCatgID(int rootCatgID)
	{
		this.rootCatgID = rootCatgID;
	}

	public String getRootCatg_IconName()
	{
		return rootCatg_IconName;
	}

	public void setRootCatg_IconName(String rootCatg_IconName)
	{
		this.rootCatg_IconName = rootCatg_IconName;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isEditAllowed()
	{
		return allowEdit;
	}

	public void setEditAllowed(boolean allowEdit)
	{
		this.allowEdit = allowEdit;
	}
}
