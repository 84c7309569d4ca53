/*
 * Holds static lookup data: three fixed encoded strings, a table of provider rows, and helpers
 * that pick a language name from a map keyed by language code. getDisplayName reads only the "en"
 * entry and passes it through the display-name table. pickLanguageName prefers the first
 * non-English entry, passed through the alternate-name table, then falls back to the English entry
 * and finally to the ISO code.
 */
package api;

import app.download.StringUtils;

import java.util.Map;

public abstract class Config {
  public static String encodedValueA() {
    return "lodWH1rt4LQBf7wTm+0dhh7GdN/3K88Xd3xLOyWA8yKS8+pGlqJUuarOsCrEL6cstT2dpHNge/Q=";
  }
  public static String encodedValueB() {
    return "ow+riHcsMLyD462SIl8YO2SO8vd03q4/Zm1wky/sj7hNSb3lRvWBGKjpnmF65EuzbQwwZ3MT12Z5SflgnGuANLU9naRzYHv0";
  }
  public static String encodedValueC() {
    return "5xMTcmSYLSrYPlxgXG4uMr7LYzlYjCn89x8ORHqkq8vPA0NjeSHvVA==";
  }

  /**
   * Each row holds an integer id, a name, a summary of version abbreviations and a boolean flag,
   * so callers must cast the Object entries.
   */
  public static final Object[][] providers = {
    {2, "Biblica", "CCB, APD, BDS, HD, EIV, SCB and more", false},
    {3, "Lockman", "LBLA, NASB1995, NBLA, AMP, NASB2020", false},
    {4, "Broadsheet", "TPT", true},
    {5, "Mission Assist", "EASY", true},
    {6, "SIL", "aix, fag, mxm, bxh, lbv, ggaNTP and more", true},
    {7, "Wycliffe", "acr, acuNT, cakSMJ, cle, cpa, nhe and more", true},
    {38, "Biblion", "B21", true},
    {39, "Hawaii Pidgin", "HPB", true}
  };

  private static final String[][] displayNames = {
    { "Chinese (Simplified, China)", "Chinese (China)" },
    { "Dyula", "Jula (Dyula)" },
    { "Estonian, Standard", "Estonian" },
    { "Mamara Senoufo", "Minyanka" }
  };

  private static final String[][] altNames = {
    { "Dyula", "Dioula" },
    { "Español (América Latina)", "Español" },
    { "Mamara Senoufo", "Mamara (Minianka)" },
    { "Supyire Senoufo", "Sénoufo, Supyire"}
  };

  /**
   * Returns an empty string when names is null or has no "en" key.
   */
  public static String getDisplayName(Map names,String iso639_3) {
    if(names != null && names.containsKey("en")) {
      return mapDisplayName((String)names.get("en"));
    }
    return "";
  }

  /**
   * Matching ignores case, so "estonian, standard" becomes "Estonian", and a name missing from the
   * table comes back unchanged.
   */
  public static String mapDisplayName(String enName) {
    for(String[] name : displayNames) {
      if(enName.equalsIgnoreCase(name[0])) {
        return name[1];
      }
    }
    return enName;
  }

  /**
   * Which non-English entry wins depends on the map's key order. For example, {"en": "Spanish",
   * "es": "Español (América Latina)"} yields "Español". With only {"en": "Dyula"} the result is
   * "Dyula", unmapped. With null names the result is iso639_3.
   */
  public static String pickLanguageName(Map names,String iso639_3) {
    String name = "";
    if(names != null) {
      for (Object k : names.keySet()) {
        String key = (String) k;
        if (!"en".equalsIgnoreCase(key)) {
          String altName = (String) names.get(k);
          if(StringUtils.isNotEmpty(altName)) {
            name = mapAltName(altName);
            break;
          }
        }
      }
      if(StringUtils.isEmpty(name) && names.containsKey("en")) {
        name = ((String)names.get("en"));
      }
    }
    if(StringUtils.isEmpty(name) && StringUtils.isNotEmpty(iso639_3)) {
      name = iso639_3;
    }
    return name;
  }

  public static String mapAltName(String altName) {
    for(String[] name : altNames) {
      if(altName.equalsIgnoreCase(name[0])) {
        return name[1];
      }
    }
    return altName;
  }
}
