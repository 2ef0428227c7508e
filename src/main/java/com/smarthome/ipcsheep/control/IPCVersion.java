/*
 * Plain holder for five version-related strings (_guard, _dd_ipc, _dd_sdk, _hwver and _ver), each
 * with a getter and setter and no checks on its contents.
 */
package com.smarthome.ipcsheep.control;

public class IPCVersion {


    private String _guard;
    private String _dd_ipc;
    private String _dd_sdk;
    private String _hwver;
    private String _ver;

    public String getGuard() {

        return _guard;
    }
    public void setGuard(String guard) {
        _guard = guard;
    }

    public void setdd_ipc(String dd_ipc) {
        _dd_ipc = dd_ipc;
    }
    public String getdd_ipc() {

        return _dd_ipc;
    }

    public void setdd_sdk(String dd_sdk) {
        _dd_sdk = dd_sdk;
    }
    public String getdd_sdk() {

        return _dd_sdk;
    }

    public String gethwver() {

        return _hwver;
    }
    public void sethwver(String hwver) {
        _hwver = hwver;
    }

    public String getver() {

        return _ver;
    }

    public void setver(String ver) {
        _ver = ver;
    }

    /**
     * Joins all five fields in their declared order; a field that was never set prints as null.
     */
    @Override
    public String toString() {
        return "IPCVersion{" +
                "_guard='" + _guard + '\'' +
                ", _dd_ipc='" + _dd_ipc + '\'' +
                ", _dd_sdk='" + _dd_sdk + '\'' +
                ", _hwver='" + _hwver + '\'' +
                ", _ver='" + _ver +
                '}';
    }
}
