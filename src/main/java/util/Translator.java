/*
 * Resolves interface texts by key through one shared instance. translate first asks the catalog
 * given to setStrings for the entry's text in that catalog's own language. When that yields no
 * text it uses the fixed English map, and when neither has the key it returns the key itself.
 * format passes the resolved text to String.format, so texts with %s placeholders can take
 * arguments.
 */
package util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.access.StringCatalog;
import app.access.StringEntry;
import app.download.StringUtils;

/**
 * Interface texts by key: the config's strings in their current language first, then the
 * built-in English texts, then the key itself.
 */
public class Translator {
    /**
     * The instance callers use; a catalog set on it through setStrings is seen by every later
     * translate call made through it.
     */
    public static final Translator INSTANCE = new Translator();

    /**
     * Filled once when the class loads and not changed anywhere in this class; it is the second
     * source translate consults, so a key missing both here and in the catalog comes back
     * unchanged.
     */
    private static final Map<String, String> builtIn = new HashMap<>();
    static {
        builtIn.put("Date_Today", "Today");
        builtIn.put("Date_Yesterday", "Yesterday");
        builtIn.put("Onboarding_Button_Skip", "Skip");
        builtIn.put("Onboarding_Button_Next", "Next");
        builtIn.put("Onboarding_Button_Start", "Start");
        // The texts of the screens and dialogs.
        builtIn.put("Button_OK", "OK");
        builtIn.put("Button_CANCEL", "Cancel");
        builtIn.put("Button_YES", "Yes");
        builtIn.put("Button_NO", "No");
        builtIn.put("Button_NO_THANKS", "No thanks");
        builtIn.put("Button_CLOSE", "Close");
        builtIn.put("Button_DELETE", "Delete");
        builtIn.put("Button_SIGN_OUT", "Sign out");
        builtIn.put("Button_BACK", "Back");
        builtIn.put("Button_NEXT", "Next");
        builtIn.put("Button_SAVE", "Save");
        builtIn.put("Name", "Name");
        builtIn.put("Email", "Email");
        builtIn.put("Password", "Password");
        builtIn.put("Error_Required", "Please fill in every field.");
        builtIn.put("Access_Code_Prompt", "Enter the access code for this device:");
        builtIn.put("Access_Code_Hint", "Access code");
        builtIn.put("Access_Code_Wrong", "The access code is not valid.");
        builtIn.put("PIN_Enter", "Enter your PIN");
        builtIn.put("PIN_New", "Choose a new PIN");
        builtIn.put("PIN_Wrong", "The PIN is not right.");
        builtIn.put("User_Register_Title", "Register");
        builtIn.put("User_Add_Title", "Add user");
        builtIn.put("User_Device_Id", "Device ID");
        builtIn.put("User_Skip", "Skip");
        builtIn.put("User_List", "Users");
        builtIn.put("Account_Sign_In", "Sign in");
        builtIn.put("Account_Sign_Up", "Sign up");
        builtIn.put("Account_Change_Profile", "Change profile");
        builtIn.put("Account_Change_Password", "Change password");
        builtIn.put("Account_Delete", "Delete account");
        builtIn.put("Account_New_Password", "New password");
        // The %s placeholder is filled only through format; translate alone returns it with the %s
        // still in place.
        builtIn.put("Account_Signed_In_As", "Signed in as %s");
        builtIn.put("Account_Signed_Out", "You are not signed in.");
        builtIn.put("Account_Error_Unknown_Email", "No account has this email.");
        builtIn.put("Account_Error_Email_Taken", "An account with this email exists already.");
        builtIn.put("Account_Error_Wrong_Password", "The password is not right.");
        builtIn.put("Share_App_Link", "Share a link to the app");
        builtIn.put("Share_Download_Link", "Share the download link");
        builtIn.put("Share_Apk_File", "Share the app file");
        builtIn.put("Text_Font", "Font");
        builtIn.put("Text_On_Image", "Text on image");
        builtIn.put("Text_On_Image_Highlight_Words", "Tap a word to highlight it");
        builtIn.put("Text_On_Image_Save_Image", "Save image");
        builtIn.put("Text_On_Image_Save_Video", "Save video");
        builtIn.put("Share_Image", "Share image");
        builtIn.put("Share_Video", "Share video");
        builtIn.put("Image_Saved", "Image saved: %s");
        builtIn.put("Video_Saved", "Video saved: %s");
    }

    /**
     * Null until setStrings is called; while it is null, translate goes straight to the built-in
     * map.
     */
    private StringCatalog strings;

    /**
     * Can be called again to switch catalogs; passing null leaves only the built-in texts and the
     * key fallback.
     */
    public void setStrings(StringCatalog strings) {
        this.strings = strings;
    }

    public String translate(String key) {
        String text = null;
        if (strings != null) {
            StringEntry entry = strings.getEntry(key);
            if (entry != null) {
                text = entry.getText(strings.getLanguage());
            }
        }
        // Reached both when the catalog has no entry and when the entry has no text for the
        // catalog's language, so a partly translated catalog still shows the English built-in
        // text.
        if (StringUtils.isEmpty(text)) {
            text = builtIn.get(key);
        }
        // Last resort: translate("Unknown_Key") returns "Unknown_Key".
        return (text != null) ? text : key;
    }

    public String format(String key, Object... args) {
        // Example: format("Image_Saved", "a.png") with no catalog gives "Image saved: a.png";
        // numbers are formatted in the device's default locale.
        return String.format(Locale.getDefault(), translate(key), args);
    }
}
