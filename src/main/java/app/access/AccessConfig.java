/*
 * Holds the access-control state for the app: the current AccessMode, a device id, an access code,
 * generated and stored codes and a secret, along with the stores and registries it creates for
 * itself. Construction builds those services, writes default settings and then brings the dialog
 * CSS rules in line with the mode. Each later setMode call runs applyRules again, which walks the
 * static styleRules table and asks matchesMode whether each rule belongs in the DialogRegistry,
 * adding or removing it to match. getGeneratedCode creates a random code only on its first call
 * and returns the same code after that.
 */
package app.access;

import java.security.SecureRandom;

import app.style.CssRule;
import app.style.DialogRegistry;
import app.counter.CounterStore;
import app.download.StringUtils;
import config.DeviceList;

public class AccessConfig
{
    private CounterStore counters;
    private OptionStore options;
    private DialogRegistry dialogs;
    private StringCatalog strings;
    private SettingsStore store;
    /**
     * Unlike the other services, the device list is created at field initialization, so it already
     * exists before initServices runs.
     */
    private DeviceList devices = new DeviceList();

    private String deviceId;
    private String accessCode;
    private AccessMode mode;
    /**
     * Serves as the cache for getGeneratedCode; an empty value means no code has been generated
     * yet.
     */
    private String generatedCode;
    private String storedCode;
    private String secret;

    public AccessConfig()
    {
        // Must run before the store writes below, because store is null until initServices creates
        // it; it also sets the mode that applyRules reads.
        initServices();

        // Every construction writes these four defaults; the length is stored as the string "8"
        // and read back later through getInt in getAccessCodeLength.
        store.putString("access-code-length", Integer.toString(8));
        store.putString("access-code-algorithm", "D");
        store.putBoolean("require-internet", false);
        store.putString("calc-code", "");

        // With the mode still ANY_DEVICE, matchesMode returns false for every table row, so this
        // first pass adds no rules and only removes matching ones the registry already holds.
        applyRules();
    }

    private void initServices()
    {
        this.mode = AccessMode.ANY_DEVICE;
        options = new OptionStore();
        store = new SettingsStore();
        strings = new StringCatalog();
        dialogs = new DialogRegistry();
        counters = new CounterStore();
    }

    /**
     * Checks whether a row's mode letters include the letter for the current mode. For example,
     * under REGISTER the flags "-R" and "CR" match but "C-" does not. Only CODE_REQUIRED and
     * REGISTER can ever match; every other mode returns false. A null mode makes the switch throw
     * NullPointerException.
     */
    private boolean matchesMode(String flags)
    {
        switch(getMode())
        {
            case CODE_REQUIRED:
                return flags.contains("C");

            case REGISTER:
                return flags.contains("R");

            default:
                return false;
        }
    }

    //
    // enable/disable css rules based on the current AccessMode
    //
    // the "matchesMode" method will be used to determine if the rule should be enabled
    // for the current mode.
    //
    public void applyRules()
    {
        // Each row is read by position as modes, selector, title and CSS text, so every row needs
        // at least four entries or an ArrayIndexOutOfBoundsException is thrown.
        for(String[] rule : AccessConfig.styleRules)
        {
            String modes = rule[0];
            String ref = rule[1];
            String title = rule[2];
            String style = rule[3];

            // A row with a selector is handled as a CSS rule; a row with an empty selector passes
            // its title to addComment instead.
            if(StringUtils.isNotEmpty(ref))
            {
                // The rule is looked up first so the pass can run many times: it adds a rule only
                // when none exists, which prevents duplicates, and removes one only when it was
                // found.
                CssRule item = getDialogs().findRule(ref);
                if(matchesMode(modes))
                {
                    // A newly added rule gets an empty fourth argument and is enabled at once.
                    if (item == null)
                        getDialogs().addRule(ref, title, style, "").setEnabled(true);
                } else
                {
                    if (item != null)
                        getDialogs().removeRule(item);
                }
            } else
            {
                getDialogs().addComment(title);
            }
        }
    }

    /**
     * Reads the length the constructor stored as text, for example "8" becomes 8.
     */
    public int getAccessCodeLength() { return store.getInt("access-code-length"); }
    public String getCalcCode() { return getStore().getString("calc-code"); }
    public OptionStore getOptions() { return this.options; }
    public SettingsStore getStore() { return this.store; }
    public String getDeviceId() { return this.deviceId; }
    public String getAccessCode() { return this.accessCode; }
    public StringCatalog getStrings() { return this.strings; }
    public AccessMode getMode() { return this.mode; }
    
    /**
     * On the first call, or after the cached code has been set to empty, a fresh code is generated
     * and kept. Later calls return that same string until setGeneratedCode replaces it.
     */
    public String getGeneratedCode()
    {
        if(!hasGeneratedCode())
            generatedCode = generateCode();
        return generatedCode;
    }

    public String getStoredCode() { return storedCode; }

    //
    // generates a 4-digit number (1000 - 9999)
    //
    public String generateCode()
    {
        // nextInt(9000) returns 0 to 8999, and adding 1000 shifts that to 1000 to 9999, so a draw
        // of 0 gives "1000" and 8999 gives "9999". This method does not store its result; only
        // getGeneratedCode caches it.
        int code = new SecureRandom().nextInt(9000) + 1000;
        return String.valueOf(code);
    }

    public DialogRegistry getDialogs() { return dialogs; }
    public CounterStore getCounters() { return counters; }
    public DeviceList getDevices() { return devices; }

    /**
     * Returns the configured users-database location and never returns null.
     */
    public DatabaseLocation getDatabaseLocation()
    {
        DatabaseLocation def = DatabaseLocation.APP_SPECIFIC;
        // If the key is absent, the default's own string "app-specific" is looked up. Stored text
        // "top-level" gives TOP_LEVEL, while text that matches no constant makes fromValue return
        // null.
        DatabaseLocation location = DatabaseLocation.fromValue(getStore().getStringOrDefault("users-database-path", def.getValue()));

        // A null from fromValue falls back to APP_SPECIFIC.
        return (location != null) ? location : def;
    }

 // has*() methods

    public boolean hasDeviceId()
    {
        return StringUtils.isNotEmpty(deviceId);
    }

    public boolean hasGeneratedCode()
    {
        return StringUtils.isNotEmpty(generatedCode);
    }

 // requires*() methods

    public boolean requiresCode()
    {
        // Only RESTRICTED_DEVICES and CODE_REQUIRED need a code. REGISTER matches style rules in
        // matchesMode but does not require a code here. A null mode throws NullPointerException at
        // the switch.
        switch(mode)
        {
            case RESTRICTED_DEVICES:
            case CODE_REQUIRED:
                return true;

            case CALCULATOR:
            case ANY_DEVICE:
            case REGISTER:
            default:
                return false;
        }
    }

 // setter methods

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setAccessCode(String accessCode)
    {
        this.accessCode = accessCode;
    }

    /**
     * Changing the mode must go through here so the registry follows it. For example, moving from
     * CODE_REQUIRED to REGISTER removes "C-" rows such as body.user-access and adds "-R" rows such
     * as #skip-button, while "CR" rows stay in place.
     */
    public void setMode(AccessMode value)
    {
        mode = value;
        applyRules();
    }

    /**
     * Setting an empty value makes the next getGeneratedCode call produce a new code.
     */
    public void setGeneratedCode(String value) { generatedCode = value; }
    public boolean hasSecret() { return StringUtils.isNotEmpty(secret); }
    public String getSecret() { return secret; }
    public void setSecret(String value) { secret = value; }
    public void setStoredCode(String value) { storedCode = value; }

    /**
     * matchesMode uses contains on the first element, so only the presence of a letter matters,
     * not where it appears. Because this array is static, it is initialized when the class loads,
     * before any constructor calls applyRules.
     */
    private static final String[][] styleRules =
    {
        // this array defines all of the css rules managed by applyRules().
        // Each line defines a rule as follows: { "rule-modes", "class-name", "description", "css-rule-text" }
        //
        // (modes = "CR", class-name = "div.title", description = "Title", "padding-top: ...;")
        //
        // If a rule applies to the AccessMode.CODE_REQUIRED mode, the first character of modes should be "C"
        // and if the rule applies to the AccessMode.REGISTER mode, the second character of modes should be "R"
        // otherwise the character should be a hyphen (-), so for example:
        //
        //   - if the rule applies only to CODE_REQUIRED, modes should be "C-"
        //   - if the rule applies only to REGISTER, modes should be "-R"
        //   - if the rule applies to both CODE_REQUIRED and REGISTER, modes should be "CR"

            { "C-", "body.user-access", "Body for User Access",
                    "font-family: sans-serif; margin-left: 5%; margin-right: 5%;" },

            { "CR", "body.user-add", "Body for Add User",
                    "font-family: sans-serif; margin-left: 5%; margin-right: 5%;" },

            { "-R", "body.user-registered", "Body for User Registered",
                    "font-family: sans-serif; margin-left: 5%; margin-right: 5%;" },

            { "C-", "body.user-list", "Body for Users List",
                    "font-family: sans-serif;" },

            { "CR", "div.image-block", "Image block", "text-align: center;"},

            { "CR", "img.top-image", "Top image",
                    "margin-left: auto; margin-right: auto; margin-bottom: 10px; width: 50%;" },

            { "CR", "div.title", "Title",
                    "padding-top: 0.4em; padding-bottom: 0.9em; font-size: 120%; font-weight: bold; text-align: center;" },

            { "CR", "div.message-top", "Message (top)",
                    "padding-top: 0.0em; padding-bottom: 0.0em;" },

            { "CR", "div.message-bottom", "Message (bottom)",
                    "padding-top: 0.9em; padding-bottom: 0.2em;" },

            { "CR", "div.text-line", "Line with text",
                    "padding-top: 0.4em;" },

            { "CR", "div.blank-line", "Blank line",
                    "padding-top: 0;" },

            { "C-", "span.device-id", "Device ID",
                    "font-size: 120%; font-weight: bold;" },

            { "C-", "span.access-code", "Access Code",
                    "font-size: 130%; font-weight: bold;" },

            { "CR", "div.input-form", "Input Form",
                    "padding-top: 0; padding-bottom: 20em;" },

            { "CR", "div.user-detail-title", "User Detail Title",
                    "font-weight: bold; padding-top: 1em; padding-bottom: 0.2em;" },

            { "CR", "div.user-detail-description", "User Detail Description",
                    "padding-top: 0em; padding-bottom: 0.3em; font-size: 90%;" },

            { "CR", "input.user-detail-input", "User Detail Input",
                    "width: 100%; padding-top: 0.5em; padding-bottom: 0.5em; padding-left: 0.5em; padding-right: 0.5em; font-size: 120%; border:none; border-bottom: 2px solid #D0D0D0;" },

            { "CR", "input.user-detail-input:focus", "User Detail Input Focus",
                    "outline: none; border-bottom: 2px solid #404040; background-color: white;" },

            { "CR", "select.user-detail-list", "User Detail List",
                    "width: 100%; padding-top: 0.5em; padding-bottom: 0.5em; padding-left: 0.5em; padding-right: 0.5em; font-size: 120%; border:none; border-bottom: 2px solid #D0D0D0;" },

            { "CR", "select.user-detail-list:focus", "User Detail List Focus",
                    "outline: none; border-bottom: 2px solid #404040; background-color: white;" },

            { "CR", "span.input-field", "Input Field Span",
                    "display: block; overflow: hidden;" },

            { "C-", "#input-device-id", "Device ID Input",
                    "width: 90%; padding-top: 0.5em; padding-bottom: 0.5em; padding-left: 0.5em; padding-right: 0.5em; font-size: 120%; border:none; border-bottom: 2px solid #D0D0D0;" },

            { "C-", "#input-device-id:focus", "Device ID Input Focus",
                    "outline: none; border-bottom: 2px solid #404040; background-color: white;" },

            { "C-", "#input-access-code", "Access Code Input",
                    "width: 90%; margin-top: 0.3em; font-size: 140%; padding-left: 0.5em; padding-right: 0.5em; border:none; border-bottom: 2px solid #D0D0D0;" },

            { "C-", "#input-access-code:focus", "Access Code Input Focus",
                    "outline: none; border-bottom: 2px solid #404040; background-color: white;" },

            { "-R", "div.button-block-center", "Button block (center)",
                    "margin-top: 1em; text-align: center;" },

            { "CR", "#submit-button", "Submit button",
                    "margin-top: 1.2em; margin-left: 0.3em; color: #fff; background-color: PrimaryColor; height: 36px; line-height: 36px; text-align: center; vertical-align: middle; letter-spacing: .5px; border: none; border-radius: 2px; text-transform: uppercase;" },

            { "CR", "#submit-button:focus", "Submit button (focused)",
                    "outline: 0;" },

            { "-R", "#skip-button", "Skip button",
                    "margin-top: 1.2em; margin-left: 0.3em; color: #000; background-color: #eee; height: 36px; line-height: 36px; text-align: center; vertical-align: middle; letter-spacing: .5px; border: none; border-radius: 2px; text-transform: uppercase;" },

            { "-R", "#skip-button:focus", "Skip button (focused)",
                    "outline: 0;" },

            { "-R", "#start-button", "Start button",
                    "margin-top: 2em; color: #fff; background-color: PrimaryColor; height: 36px; line-height: 36px; text-align: center; vertical-align: middle; letter-spacing: .5px; border: none; border-radius: 2px; text-transform: uppercase;" },

            { "CR", ".button1", "Button (one on line)",
                    "width: 90%;" },

            { "-R", ".button2", "Button (two on line)",
                    "width: 45%;" },

            { "C-", "div.user-block", "Users List Block",
                    "background-color: AnnotationItemBackgroundColor; box-shadow: 0 1px 2px rgba(0,0,0,0.2); border-radius: 2px; border-bottom: 1px hidden #fff; margin: 0 0 10px 0; padding-top: 8px; padding-bottom: 8px; padding-left: 8px; padding-right: 8px" },

            { "C-", "div.user-date", "Users List Date",
                    "width: 100%; text-align: right; font-weight:normal; font-size: 90%; color: gray; margin-top: 0.5em; padding-right: 12px;" },

            { "C-", "div.app-version", "App Version",
                    "text-align: center; font-weight:normal; font-size: 90%; color: gray; margin-top: 2em;" }
    };
}
