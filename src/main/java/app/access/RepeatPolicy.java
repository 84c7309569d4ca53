/*
 * Lists the repeat policies, each tied to a lowercase hyphenated string. fromValue maps such a
 * string back to its constant through a map filled once when the enum is initialised.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

//----------------------------------------------------------------------------------------------
public enum RepeatPolicy
	{
	/**
	 * Each constant's string is the key fromValue looks up, so the strings must stay distinct.
	 */
	EVERY_TIME("every-time"),
	NEVER_AGAIN("never-again"),
	AFTER_DAYS("after-days");

	private final String value;

//----------------------------------------------------------------------------------------------
	RepeatPolicy(String value)
		{ this.value = value; }

//----------------------------------------------------------------------------------------------
	public String getValue()
		{ return value; }

//----------------------------------------------------------------------------------------------
	private static final Map BY_VALUE = new HashMap();

//----------------------------------------------------------------------------------------------
	static
		{
		// Runs after all constants exist, mapping, for example, "after-days" to AFTER_DAYS.
		for (RepeatPolicy e : EnumSet.allOf(RepeatPolicy.class))
			BY_VALUE.put(e.getValue(), e);
		}

//----------------------------------------------------------------------------------------------
	public static RepeatPolicy fromValue(String value)
		{
		// Lookup is exact and case-sensitive. A null argument gives null, and so does an unknown
		// string such as "Every-Time", because the map has no entry for it.
		if (value != null)
			return (RepeatPolicy)BY_VALUE.get(value);
		else
			return null;
		}
	}
//----------------------------------------------------------------------------------------------
