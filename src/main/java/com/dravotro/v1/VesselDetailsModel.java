package com.dravotro.v1;

import java.util.ArrayList;

/**
 * This class encapsulates what constitutes the vessel details in the app. Vessel details are code, name, value, and a portList of VesselPortDetailsModel.
 *
 */
public class VesselDetailsModel {

    private String Code;
    private String Name;
    private String Value;
    private ArrayList<VesselPortDetailsModel> portList;

    /**
     * A constructor that initializes an empty instance of VesselDetailsModel.
     */
    public VesselDetailsModel() {

    }

    /**
     * A constructor that initializes an instance of VesselDetailsModel with parameters.
     * @param    portList a list of port details.
     * @param value a string value.
     */
    public VesselDetailsModel(ArrayList<VesselPortDetailsModel> portList, String value) {
        this.portList = portList;
        Value = value;
    }

    /**
     * A constructor that initializes an instance of VesselDetailsModel with parameters.
     * @param code a string code.
     * @param name a string name.
     * @param value a string value.
     */
    public VesselDetailsModel(String code, String name, String value) {
        Code = code;
        Name = name;
        Value = value;
    }

    /**
     * Gets the list of port details.
     *
     * @return the list of port details.
     */
    public ArrayList<VesselPortDetailsModel> getPortList() {
        return portList;
    }

    /**
     * Sets the list of port details.
     *
     * @param  portList  the list of port details
     */
    public void setPortList(ArrayList<VesselPortDetailsModel> portList) {
        this.portList = portList;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public String getCode() {
        return Code;
    }

    /**
     * Sets the code.
     *
     * @param  code  the code
     */
    public void setCode(String code) {
        Code = code;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return Name;
    }

    /**
     * Sets the name.
     *
     * @param  name  the name
     */
    public void setName(String name) {
        Name = name;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return Value;
    }

    /**
     * Sets the value.
     *
     * @param  value  the value
     */
    public void setValue(String value) {
        Value = value;
    }

}
