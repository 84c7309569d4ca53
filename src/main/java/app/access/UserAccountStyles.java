/*
 * Identifies user-account style rules by their selector prefix.
 */
package app.access;

/**
 * Helpers for styles related to User Accounts
 */

//----------------------------------------------------------------------------------------------
public abstract class UserAccountStyles
	{
	/**
	 * True for "ui.user-account.title", false for "div.settings-item". A null selector throws
	 * NullPointerException.
	 */
	public static boolean isUserAccountStyle(String selector)
		{ return selector.startsWith("ui."); }

	}
//----------------------------------------------------------------------------------------------
