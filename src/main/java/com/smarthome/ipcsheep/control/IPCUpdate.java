/*
 * Plain holder for an update record made of a version string, a download URL and an integer _force
 * value, with getters, setters and a toString for logging.
 */
package com.smarthome.ipcsheep.control;

public class IPCUpdate {


    private String _ver;
    private String _url;
    private int _force;

    public String getver() {
        return _ver;
    }

    public void setver(String ver) {
        _ver = ver;
    }

    public String geturl() {

        return _url;
    }

    public void seturl(String url) {
        _url = url;
    }

    public int getforce() {
        return _force;
    }

    public void setforce(int force) {
        _force = force;
    }

    @Override
    public String toString() {
        return "IPCUpdate{" +
                "_ver='" + _ver + '\'' +
                ", _url='" + _url + '\'' +
                ", _force='" + _force + '}';
    }
}
