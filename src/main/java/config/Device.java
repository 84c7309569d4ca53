package config;

/** A device listed in the access settings, with the alert posted when it is let in. */
public class Device {
    private final String id;
    /**
     * Empty rather than null until an alert is set.
     */
    private String alert = "";

    public Device(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getAlert() { return alert; }
    public void setAlert(String alert) { this.alert = alert; }
}
