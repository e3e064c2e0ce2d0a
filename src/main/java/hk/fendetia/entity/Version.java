/*
 * Bean for the server's newest release: version_code is compared with the installed versionCode,
 * version_name is shown in the update dialog, and address is the apk url that UpdateManager
 * downloads.
 */
package hk.fendetia.entity;

/**
 * The store's current app version, as its "version" answer carries it.
 */
public class Version {
    private int version_code;
    private String version_name;
    private String address;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
