package com.velvitia.model;

/**
 * Plain holder for one hadith of the daily hadith list, as the server sends it.
 */
public class Hadith
{
	private int id;

	private String title;
	private String content;
	/**
	 * URL of the picture shown with the hadith.
	 */
	private String image;
	/**
	 * Kept as the server's text: the day may carry a leading zero, the month is 1 to 12.
	 */
	private String publishDay;
	private String publishMonth;


	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getPublishDay()
	{
		return publishDay;
	}

	public void setPublishDay(String publishDay)
	{
		this.publishDay = publishDay;
	}

	public String getPublishMonth()
	{
		return publishMonth;
	}

	public void setPublishMonth(String publishMonth)
	{
		this.publishMonth = publishMonth;
	}
}
