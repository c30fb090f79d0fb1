/*
 * Describes an application by GUID, version and display name, plus the device fields sent when
 * starting a session. It converts to and from a single pair of the form guid-version=base64(name):
 * toNvpString writes it and the string constructor parses it back. Parsing takes the version from
 * after the last divider, so a GUID that contains dashes survives the round trip.
 */
package com.allavik.player.android.roampayapi;

import com.allavik.util.Nvp;

import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

public class AppMetaData implements Serializable {

    private String guid;
    private int version;
    private String name;
    private String osName;
    private String osVersion;
    private String machineIdentifier;
    private String phoneNumber;
    private String requestNewKeys;

    private static final char GUID_VERSION_DIVIDER = '-';
    static final String APP_META_DATA_KEY = "com.allavik.player.android.AppMetadata";
    private static final long serialVersionUID = 4446009076054054071L;

    public AppMetaData (String nvpForBase64) {

        load(nvpForBase64);
    }

    /**
     * For example, the name "abc-12-3" gives guid "abc-12" and version 3, and the value is
     * Base64-decoded into the name. Without a divider, lastIndexOf returns -1 and parsing the
     * whole name as the version fails unless it is all digits.
     */
    private void load (String rNvp) {
        Nvp nvp = Nvp.load(rNvp);
        Object val = nvp.getValue();
        name = new String(Base64.decodeBase64(val.toString().getBytes()));
        guid = nvp.getName();
        int i = guid.lastIndexOf(GUID_VERSION_DIVIDER);
        version = Integer.parseInt(guid.substring(i + 1));
        guid = guid.substring(0, i);
    }

    /**
     * Device fields default to empty strings, the OS name to Android and requestNewKeys to
     * "false". The string constructor leaves all of these null.
     */
    public AppMetaData(String guid, int version, String name) {
        this.guid = guid;
        this.version = version;
        this.name = name;
        this.osName = "Android";
        osVersion = "";
        phoneNumber = "";
        machineIdentifier = "";
        requestNewKeys = "false";

    }

    public String getGuid() {return guid;}

    public String getName() {return name;}

    public int getVersion() {return version;}

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRequestNewKeys() {
        return requestNewKeys;
    }


    public String toString() {
        return getName() + " v" + version;
    }

    public String toNvpString () {
        return getGuid() + GUID_VERSION_DIVIDER + getVersion() + "="
                + new String(Base64.encodeBase64(getName().getBytes()));
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMachineIdentifier(String machineIdentifier) {
        this.machineIdentifier = machineIdentifier;
    }
}
