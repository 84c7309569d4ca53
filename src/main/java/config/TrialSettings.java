package config;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** A trial period of some days from the first run, with the message shown when it has ended. */
public class TrialSettings {
    private boolean enabled = false;
    private int days = 0;
    private boolean exitOnExpiry = false;
    private String message = "";

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDays(int days) { this.days = days; }
    public boolean exitOnExpiry() { return exitOnExpiry; }
    public void setExitOnExpiry(boolean exitOnExpiry) { this.exitOnExpiry = exitOnExpiry; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    /** Expired once the given number of whole days has passed since the start. */
    public boolean isExpired(Calendar start, Calendar today) {
        // Days are whole and truncated: with days = 2, 47 hours elapsed counts as 1 day, so the
        // trial still runs. With days left at 0 it is expired at once.
        long elapsed = today.getTimeInMillis() - start.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toDays(elapsed) >= days;
    }
}
