/*
 * Carries one entry of the future ports strip. The id and name are fixed at construction, while
 * the coordinates and the ETA have setters so an entry can be moved or re-dated in place.
 */
package com.dravotro.v1;

/**
 * One entry of the future ports strip: a port with its coordinates and ETA. Entry 0 is the
 * vessel's current position (id 0).
 */
public class PortModel {
    private int portId;
    private String portName;
    private double latitude;
    private double longitude;
    /**
     * The ETA is kept as text exactly as given; nothing here parses it.
     */
    private String etaDate;

    public PortModel(int portId, String portName, double latitude, double longitude, String etaDate) {
        this.portId = portId;
        this.portName = portName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.etaDate = etaDate;
    }

    public int getPortId() {
        return portId;
    }

    public String getPortName() {
        return portName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEtaDate() {
        return etaDate;
    }

    public void setEtaDate(String etaDate) {
        this.etaDate = etaDate;
    }
}
