/*
 * Mutable holder for one device's details: address, type name, signal strength (RSSI) and three
 * independent flags (changed, default, password update). Each field is set and read only through
 * its own setter and getter, and nothing ties the fields together.
 */
package com.gallador.rgb.data;

public class Device_Info {
    /**
     * Address and type name start as empty strings and RSSI starts at 0 until their setters run.
     */
    String address = "";
    String type_name = "";
    boolean is_change = false;

    int rssi = 0;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
        // Each type name set is also printed to standard output.
        System.out.println(type_name);
    }

    public void setIs_change(boolean is_change) {
        this.is_change = is_change;
    }

    public String getAddress() {
        return address;
    }

    public String getType_name() {
        return type_name;
    }

    public boolean isIs_change() {
        return is_change;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    boolean is_default;

    public void setIS_default(boolean b) {
        is_default = b;
    }

    public boolean isIs_default() {
        return is_default;
    }

    boolean update_psw = false;

    public void setUpdate_psw(boolean update_psw) {
        this.update_psw = update_psw;

    }

    public boolean Isupdata_psw() {
        return update_psw;
    }
}
