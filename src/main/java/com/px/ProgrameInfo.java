/*
 * Holds six properties of one program entry: an ID and a location as strings, and type, version,
 * birthdate and supported device as ints. Each field has a plain getter and setter with no checks,
 * so null, zero or any int value is stored exactly as given. A new instance starts with null
 * strings and zero ints.
 */
package com.px;

public class ProgrameInfo {
    private  String programeID;
    private  int programeType;
    private  int programeVersion;
    private int birthdate;
    private  String location;
    private  int supportDevice;

    public String getProgrameID() {
        return programeID;
    }

    public void setProgrameID(String programeID) {
        this.programeID = programeID;
    }

    public int getProgrameType() {
        return programeType;
    }

    public void setProgrameType(int programeType) {
        this.programeType = programeType;
    }

    public int getProgrameVersion() {
        return programeVersion;
    }

    public void setProgrameVersion(int programeVersion) {
        this.programeVersion = programeVersion;
    }

    public int getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(int birthdate) {
        this.birthdate = birthdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSupportDevice() {
        return supportDevice;
    }

    public void setSupportDevice(int supportDevice) {
        this.supportDevice = supportDevice;
    }
}
