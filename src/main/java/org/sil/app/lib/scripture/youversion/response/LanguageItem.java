package org.sil.app.lib.scripture.youversion.response;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

import api.Config;

/**
 * A language of GET languages. display_names maps a language code to the language's name in it.
 */
public class LanguageItem {
  private String id;
  @SerializedName("display_names")
  private Map<String, String> displayNames;
  @SerializedName("speaking_population")
  private long speakingPopulation;

  public String getId() {
    return id;
  }

  public long getSpeakingPopulation() {
    return speakingPopulation;
  }

  /**
   * Config.pickLanguageName chooses from display_names, given this language's own id.
   */
  public String getLocalizedLanguageName() {
    return Config.pickLanguageName(displayNames, id);
  }
}
