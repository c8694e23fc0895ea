package com.dravotro.v1;

/**
 * A previous ("PRE") or next ("FUR") port of a vessel with its departure or arrival date.
 */
public class VesselPortDetailsModel {
    private String portName;
    private String flag;
    private String date;

    public VesselPortDetailsModel(String portName, String flag, String date) {
        this.portName = portName;
        this.flag = flag;
        this.date = date;
    }

    public String getPortName() {
        return portName;
    }

    public String getFlag() {
        return flag;
    }

    public String getDate() {
        return date;
    }
}
