/*
 * Abstract base: subclasses set up a Context and an Activity with a callback, while it owns one
 * SettingsStore and reports settings as present when that store is not empty.
 */
package app.base;

import app.access.SettingsStore;

import android.app.Activity;
import android.content.Context;

import callback.Callback2;

public abstract class BaseSettingsHolder {
  private final SettingsStore settings = new SettingsStore();

  public abstract void setupContext(Context context);
  public abstract void setupActivity(Activity activity, Callback2 callback);

  public SettingsStore getSettings() {
    return settings;
  }

  public boolean hasSettings() {
    return !settings.isEmpty();
  }

}
