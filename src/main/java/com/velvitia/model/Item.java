/*
 * Holds one item with its id, parent id, title, selection flag and sub-category count, each
 * through a plain getter and setter.
 */
package com.velvitia.model;

public class Item
{
	private int itemID;
	private int parentID;

	private String itemTitle;

	/**
	 * Null until setItemSelected runs; isItemSelected unboxes it and throws if called first.
	 */
	private Boolean isItemSelected;

	/**
	 * An int here, unlike the boolean flag with the same name in Category.
	 */
	private int hasSubCatgs;


	public int getItemID()
	{
		return itemID;
	}

	public void setItemID(int itemID)
	{
		this.itemID = itemID;
	}

	public int getParentID()
	{
		return parentID;
	}

	public void setParentID(int parentID)
	{
		this.parentID = parentID;
	}

	public String getItemTitle()
	{
		return itemTitle;
	}

	public void setItemTitle(String itemTitle)
	{
		this.itemTitle = itemTitle;
	}

	public boolean isItemSelected()
	{
		return isItemSelected;
	}

	public void setItemSelected(boolean isItemSelected)
	{
		this.isItemSelected = isItemSelected;
	}

	public int getHasSubCatgs()
	{
		return hasSubCatgs;
	}

	public void setHasSubCatgs(int hasSubCatgs)
	{
		this.hasSubCatgs = hasSubCatgs;
	}

}
