/*
 * Holds one text entry: its id, parent category id and title, Arabic text in two forms,
 * translation, phonetics, audio file name, source, root category with icon, and two view-state
 * flags. VelvitiaFragment gets it from the database and reads only the Arabic text or the
 * translation, depending on the current language.
 */
package com.velvitia.model;

public class Zekr
{
	private int zekrID;
	private int parentCatgID;

	private String parentCatgTitle;
	/**
	 * VelvitiaFragment shows this field when the language is Arabic.
	 */
	private String arabicZekr;
	/**
	 * Kept apart from arabicZekr; VelvitiaFragment displays only arabicZekr.
	 */
	private String arabicZekr_Plain;
	/**
	 * VelvitiaFragment shows this field for every other language.
	 */
	private String translation;
	private String treasure;
	private String phonetics;
	private String audioFileName;
	private String source;

	/**
	 * Null until their setters run; isZekrSelected and isSwipeLayoutOpened unbox them and throw a
	 * NullPointerException if called first.
	 */
	private Boolean isZekrSelected;
	private Boolean isSwipeLayoutOpened;

	/**
	 * Root category id and its icon name, carried alongside the direct parent id.
	 */
	private int rootCatgID;
	private String rootCatg_IconName;

	public int getZekrID() {
		return zekrID;
	}

	public void setZekrID(int zekrID) {
		this.zekrID = zekrID;
	}

	public int getParentCatgID() {
		return parentCatgID;
	}

	public void setParentCatgID(int parentCatgID) {
		this.parentCatgID = parentCatgID;
	}

	public String getParentCatgTitle() {
		return parentCatgTitle;
	}

	public void setParentCatgTitle(String parentCatgTitle) {
		this.parentCatgTitle = parentCatgTitle;
	}

	public String getArabicZekr() {
		return arabicZekr;
	}

	public void setArabicZekr(String arabicZekr) {
		this.arabicZekr = arabicZekr;
	}

	public String getArabicZekr_Plain() {
		return arabicZekr_Plain;
	}

	public void setArabicZekr_Plain(String arabicZekr_Plain) {
		this.arabicZekr_Plain = arabicZekr_Plain;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getTreasure() {
		return treasure;
	}

	public void setTreasure(String treasure) {
		this.treasure = treasure;
	}

	public String getPhonetics() {
		return phonetics;
	}

	public void setPhonetics(String phonetics) {
		this.phonetics = phonetics;
	}

	public String getAudioFileName() {
		return audioFileName;
	}

	public void setAudioFileName(String audioFileName) {
		this.audioFileName = audioFileName;
	}

	/**
	 * The field source is exposed under the name ZekrSource.
	 */
	public String getZekrSource() {
		return source;
	}

	public void setZekrSource(String source) {
		this.source = source;
	}

	public boolean isZekrSelected() {
		return isZekrSelected;
	}

	public void setZekrSelected(boolean isZekrSelected) {
		this.isZekrSelected = isZekrSelected;
	}

	public int getRootCatgID() {
		return rootCatgID;
	}

	public void setRootCatgID(int rootCatgID) {
		this.rootCatgID = rootCatgID;
	}

	public String getRootCatg_IconName() {
		return rootCatg_IconName;
	}

	public void setRootCatg_IconName(String rootCatg_IconName) {
		this.rootCatg_IconName = rootCatg_IconName;
	}

	public boolean isSwipeLayoutOpened() {
		return isSwipeLayoutOpened;
	}

	public void setSwipeLayoutOpened(boolean isSwipeLayoutOpened) {
		this.isSwipeLayoutOpened = isSwipeLayoutOpened;
	}
}
