/*
 * Registers the application's predefined dialog styles (settings screens, message boxes,
 * onboarding screens and user-account views) in the styles held by an AppState. applyStyles walks
 * one fixed table in order. For each row it either updates an existing rule or adds a new one, and
 * it adds a group for each heading row. Every rule and group it touches is typed "text" and scoped
 * to APP_LEVEL. The rule texts refer to color names such as TitlesColor and DialogBackgroundColor
 * rather than literal colors.
 */
package app.access;

import java.util.EnumSet;
import config.AppState;
import app.style.StyleScope;
import app.style.CssRule;
import app.download.StringUtils;

/**
 * Definition of styles used for some common features
 */

//----------------------------------------------------------------------------------------------
public abstract class DialogStyles
	{
	/**
	 * Each row holds three strings: selector, display name and CSS text, and a row with fewer
	 * throws ArrayIndexOutOfBoundsException in applyStyles. A row with an empty selector, such as
	 * {"","Settings",""}, is a group heading, and its name goes to addGroup. Rows are applied in
	 * table order, so headings and their rules are added in the order listed. Selectors starting
	 * with "ui." are the ones UserAccountStyles.isUserAccountStyle matches.
	 */
	private static final String[][] entries = {
			{"","Settings",""},
			{"body.settings", "Settings Body", "margin-top: 6px; margin-bottom: 60px; margin-left: 0; margin-right: 0; background-color: BackgroundColor; font-size: 16px;"},
			{"body.settings-list", "Settings List Body", "margin-top: 6px; margin-bottom: 6px; margin-left: 3px; margin-right: 3px; background-color: DialogBackgroundColor; font-size: 16px;"},
			{"div.settings-category", "Settings Category", "color: TitlesColor; font-weight:bold; margin-top:12px; margin-left: 6px; margin-right: 6px;"},
			{"div.settings-item", "Settings Item", "padding: 16px;"},
			{"div.settings-separator", "Settings Separator", "border-top: 1px solid SettingsSeparatorColor;"},
			{"div.settings-title", "Settings Item Title", "color: SettingsTitleColor;"},
			{"div.settings-summary", "Settings Item Summary", "color: SettingsSummaryColor; font-size: 90%; margin-top: 2px;"},
			{"div.settings-checkbox-right", "Settings Checkbox", "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"div.settings-checkbox-left", "Settings Checkbox", "float:left; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"div.settings-list-title", "Settings List Title", "color: TitlesColor; font-size: 20px; font-weight:bold; margin-top:12px; margin-bottom: 16px;"},
			{"div.settings-list-entry", "Settings List Entry", "margin-top: 16px; margin-bottom: 16px;"},
			{"div.settings-list-entry-name", "Settings List Entry Name", "color: SettingsTitleColor; overflow:hidden; font-size: 18px; margin-top: 6px;"},
			{"div.settings-radio-left", "Settings Radio Button", "float:left; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"div.settings-radio-right", "Settings Radio Button", "float:right; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"","Message Box",""},
			{"body.message", "Message Box Body", "margin: 0; background-color: DialogBackgroundColor; font-size: 16px;"},
			{"div.message-title", "Message Box Title", "padding-left:20px; padding-right:20px; padding-bottom:8px; color: TitlesColor; font-weight:bold; font-size: 125%;"},
			{"div.message-text", "Message Box Text", "padding-left:20px; padding-right:20px; color: TextColor; font-size: 100%;"},
			{"div.message-checkbox", "Message Box Checkbox Block", "padding-left:20px; padding-right:20px; padding-top:24px; padding-bottom:12px;"},
			{"div.message-checkbox-caption", "Message Box Checkbox Caption", "color: TextColor; font-size: 100%; overflow: hidden;"},
			{"div.message-checkbox-left", "Message Box Checkbox", "float:left; overflow:hidden; width: 28px; margin-left: 1px; margin-right: 3px; margin-top: 0px;"},
			{"div.message-checkbox-right", "Message Box Checkbox", "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 1px; margin-top: 0px;"},
			{"div.message-footer", "Message Box Footer", "position: absolute; bottom: 0; margin: 0; min-height: 52px; width: 100%;"},
			{"button.message-button", "Message Box Button", "color: TitlesColor; background-color: transparent; font-weight: bold; letter-spacing: .08929em; text-transform: uppercase; height: 36px; min-width: 64px; vertical-align: middle; border: none; outline: none; padding: 0 16px;"},
			{ "","Onboarding Screens",""},
			{ "div.onboarding-top-text", "Onboarding Top Text Block", "margin-bottom:20px;"},
			{ "div.onboarding-top-text-title", "Onboarding Top Title", "font-size:100%; font-weight:bold; color: OnboardingTitleColor; text-align:center;"},
			{ "div.onboarding-top-text-subtitle", "Onboarding Top Subtitle", "font-size:80%; color: OnboardingSubtitleColor; text-align:center;"},
			{ "div.onboarding-bottom-text", "Onboarding Bottom Text Block", "margin-top:20px;"},
			{ "div.onboarding-bottom-text-title", "Onboarding Bottom Title", "font-size:100%; font-weight:bold; color: OnboardingTitleColor; text-align:center;"},
			{ "div.onboarding-bottom-text-subtitle", "Onboarding Bottom Subtitle", "font-size:80%; color: OnboardingSubtitleColor; text-align:center;"},
			{"","User Accounts",""},
			{"ui.user-account.background", "User Accounts Background", "background-color: BackgroundColor; "},
			{"ui.user-account.title", "User Accounts Title", "color: TitlesColor; "},
			{"ui.user-account.text", "User Accounts Text", "color: TextColor; "},
			{"ui.user-account.hint", "User Accounts Hint", "color: HintColor; "},
			{"ui.user-account.button.major", "User Accounts Major Button", "color: ShareButtonTextColor; background-color: ShareButtonColor; text-transform: uppercase;"},
			{"ui.user-account.button.minor", "User Accounts Minor Button", "color: TextColor;"},
	};

	/**
	 * Can be run again on the same state: a selector already found by findRule only has its text
	 * overwritten, so its existing name is kept.
	 */
	public static void applyStyles(AppState state)
		{
		for (String[] entry: entries)
			{
			// A fresh set is built for each row, so no two rules are handed the same mutable set
			// object.
			EnumSet<StyleScope> set = EnumSet.noneOf(StyleScope.class);
			set.add(StyleScope.APP_LEVEL);
			CssRule rule;
			String selector = entry[0];
			String name = entry[1];
			String text = entry[2];
			// entries without a selector are group headers
			if (StringUtils.isNotEmpty(selector))
				{
				// When a rule exists, only its CSS text is replaced from the table. The table's
				// display name is used only when a new rule is added.
				rule = state.getStyles().findRule(selector);
				if (rule != null)
					rule.setText( text);
				else
					rule = state.getStyles().addRule(selector, name, text, "text");
				// Only selector rows are flagged predefined; group headings never are.
				rule.setPredefined(true);
				}
			else
				rule = state.getStyles().addGroup(name);
			// Runs for both branches, so group headings also get type "text" and the APP_LEVEL
			// scope.
			rule.setType("text");
			rule.setScopes(set);
			}
		}

	}
//----------------------------------------------------------------------------------------------
