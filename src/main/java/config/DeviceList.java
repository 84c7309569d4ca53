package config;

import java.util.ArrayList;

/** The devices listed in the access settings. */
public class DeviceList extends ArrayList<Device> {

    public Device find(String id) {
        for (Device device : this) {
            // The first device with the id wins; null when none matches.
            if (device.getId().equals(id)) {
                return device;
            }
        }
        return null;
    }
}
