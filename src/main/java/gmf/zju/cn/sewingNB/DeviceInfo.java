/*
 * Plain holder for device details: chip and program version as ints, program type as text, plus
 * device type and ID. Each field has a getter and a setter with no checks, so the ints stay 0 and
 * the string stays null until they are set.
 */
package gmf.zju.cn.sewingNB;

public class DeviceInfo {
    private int deviceChip;//芯片型号
    private String programeType;//程序类型
    private int programeVersion;//程序版本
    private int deviceType;
    private int deviceID;

    public int getDeviceChip(){
        return deviceChip;
    }

    public void setDeviceChip(int deviceChip) { this.deviceChip = deviceChip;}

    public String getProgrameType(){
        return programeType;
    }

    public void setProgrameType(String programeType) { this.programeType = programeType;}

    public int getProgrameVersion(){
        return programeVersion;
    }

    public void setProgrameVersion(int programeVersion) { this.programeVersion = programeVersion;}

    public int getDeviceType(){ return deviceType;}

    public void setDeviceType(int deviceType) { this.deviceType = deviceType;}

    public int getDeviceID(){ return deviceID;}

    public void setDeviceID(int deviceID) { this.deviceID = deviceID;}
}
