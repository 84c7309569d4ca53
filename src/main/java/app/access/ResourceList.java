/*
 * Keeps two independent lists, one of strings and one of video items, each created on first use.
 * The add methods return the index of the item just appended, and getString reads a string back by
 * that index. The clear methods empty a list without discarding it, so indexes start again at 0
 * after a clear.
 */
package app.access;

import java.util.ArrayList;
import java.util.List;
import video.VideoItem;
import video.VideoItemList;

/**
 * A general flexible collection of strings and video items
 */

//----------------------------------------------------------------------------------------------
public abstract class ResourceList {

	/**
	 * Stays null until getStrings or addString first needs it.
	 */
	private List                    strings = null;
	private VideoItemList entries = null;


//----------------------------------------------------------------------------------------------
	public int addString(String string)
		{
		// Going through getStrings guarantees the list exists, so the field can be used directly
		// on the next line. The first string added returns 0, the second 1.
		getStrings().add(string);
		return strings.size()-1;
		}


//----------------------------------------------------------------------------------------------
	public int addEntry(VideoItem entry)
		{
		// Same pattern as addString: getEntries creates the list if needed, and the returned index
		// is its size minus one.
		getEntries().add(entry);
		return entries.size()-1;
		}


//----------------------------------------------------------------------------------------------
	public void clearAll()
		{
		clearStrings();
		clearEntries();
		}


//----------------------------------------------------------------------------------------------
	public void clearStrings()
		{
		// Does nothing when the list was never created. It does not allocate one either.
		if (strings != null)
			strings.clear();
		}


//----------------------------------------------------------------------------------------------
	public void clearEntries()
		{
		if (entries != null)
			entries.clear();
		}


//----------------------------------------------------------------------------------------------
	public String getString(int number)
		{
		// Gives an empty string, not an exception, when no string was ever added or when number is
		// at or past the end. With two strings stored, getString(2) returns "".
		if ((strings != null) && (number < strings.size()) )
			return (String)strings.get(number);
		else
			return "";
		}


//----------------------------------------------------------------------------------------------
	public List getStrings()
		{
		// Created on demand so callers always get a non-null list they can add to directly.
		if (strings == null)
			strings = new ArrayList<String>();
		return strings;
		}


//----------------------------------------------------------------------------------------------
	public VideoItemList getEntries()
		{
		if (entries == null)
			entries = new VideoItemList();
		return entries;
		}
	}
//----------------------------------------------------------------------------------------------
