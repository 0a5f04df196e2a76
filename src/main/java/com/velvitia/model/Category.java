/*
 * Holds one category: its id, parent id, title, description, sub-list string, icon name, selection
 * and sub-category flags, and an entry id, each reached through a plain getter and setter.
 * VelvitiaFragment reads root categories through getCatgID, getCatgTitle and the merge getter.
 */
package com.velvitia.model;

public class Category
{
	private int catgID;
	private int parentID;

	private String catgTitle;
	private String description, catgSubs;
	private String catgIconName;

	/**
	 * These Boolean wrappers start as null and their getters unbox them, so calling isCatgSelected
	 * or hasSubCatgs before the matching setter throws a NullPointerException.
	 */
	private Boolean isCatgSelected;
	private Boolean hasSubCatgs;

	/**
	 * Read by VelvitiaFragment.openZekr from the root category and passed on as an int extra.
	 */
	private int merge_virtue_with_invocations;

	private int zekrID;


	public int getCatgID()
	{
		return catgID;
	}

	public void setCatgID(int catgID)
	{
		this.catgID = catgID;
	}

	public int getParentID()
	{
		return parentID;
	}

	public void setParentID(int parentID)
	{
		this.parentID = parentID;
	}

	public String getCatgTitle()
	{
		return catgTitle;
	}

	public void setCatgTitle(String catgTitle)
	{
		this.catgTitle = catgTitle;
	}

	/**
	 * The field description is exposed under the Catg-prefixed getter and setter names.
	 */
	public String getCatgDescription()
	{
		return description;
	}

	public void setCatgDescription(String description)
	{
		this.description = description;
	}

	public String getCatgSubs()
	{
		return catgSubs;
	}

	public void setCatgSubs(String catgSubs)
	{
		this.catgSubs = catgSubs;
	}

	public String getCatgIconName()
	{
		return catgIconName;
	}

	public void setCatgIconName(String catgIconName)
	{
		this.catgIconName = catgIconName;
	}

	public boolean isCatgSelected()
	{
		return isCatgSelected;
	}

	public void setCatgSelected(boolean isCatgSelected)
	{
		this.isCatgSelected = isCatgSelected;
	}

	public boolean hasSubCatgs()
	{
		return hasSubCatgs;
	}

	public void setHasSubCatgs(boolean hasSubCatgs)
	{
		this.hasSubCatgs = hasSubCatgs;
	}

	public int getMerge_virtue_with_invocations()
	{
		return merge_virtue_with_invocations;
	}

	public void setMerge_virtue_with_invocations(int merge_virtue_with_invocations)
	{
		this.merge_virtue_with_invocations = merge_virtue_with_invocations;
	}

	public int getZekrID()
	{
		return zekrID;
	}

	public void setZekrID(int zekrID)
	{
		this.zekrID = zekrID;
	}
}
