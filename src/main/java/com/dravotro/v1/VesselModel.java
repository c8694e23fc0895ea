/*
 * Holds one vessel's identity, owner, report date and position readings, all as plain strings with
 * no parsing or validation. Each of the four argument constructors fills a different subset of
 * fields, and anything not passed stays null until a setter is called. Getters and setters read
 * and write the fields directly, so callers own any formatting or checking of the values.
 */
package com.dravotro.v1;

public class VesselModel
{
    private String Email;
    private String IsPort;
    private String IsExec;
    private String VesselObjId;

    /**
     * Latitude and longitude are also kept split into degree, minute and direction parts, separate
     * from the Latitude and Longitude strings; no setter updates the other form, so the two can
     * disagree.
     */
    public String getLat_Deg()
    {
        return Lat_Deg;
    }

    public void setLat_Deg(String lat_Deg)
    {
        Lat_Deg = lat_Deg;
    }

    public String getLat_Min()
    {
        return Lat_Min;
    }

    public void setLat_Min(String lat_Min)
    {
        Lat_Min = lat_Min;
    }

    public String getLat_dir()
    {
        return Lat_dir;
    }

    public void setLat_dir(String lat_dir)
    {
        Lat_dir = lat_dir;
    }

    public String getLong_Deg()
    {
        return Long_Deg;
    }

    public void setLong_Deg(String long_Deg)
    {
        Long_Deg = long_Deg;
    }

    public String getLong_Min()
    {
        return Long_Min;
    }

    public void setLong_Min(String long_Min)
    {
        Long_Min = long_Min;
    }

    public String getLong_Dir()
    {
        return Long_Dir;
    }

    public void setLong_Dir(String long_Dir)
    {
        Long_Dir = long_Dir;
    }

    private String Lat_Deg;
    private String Lat_Min;
    private String Lat_dir;
    private String Long_Deg;
    private String Long_Min;
    private String Long_Dir;

    /**
     * The date field is set only by the five-argument constructor or this setter, while the full
     * constructor fills PositionDate instead, so which of the two is populated depends on how the
     * object was built.
     */
    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    private String date;

    public String getVesselObjId()
    {
        return VesselObjId;
    }



    public void setVesselObjId(String vesselObjId)
    {
        VesselObjId = vesselObjId;
    }

    public String getVesselName()
    {
        return VesselName;
    }

    public void setVesselName(String vesselName)
    {
        VesselName = vesselName;
    }

    private String VesselName;
    private String Phone;

    public String getOwnerId()
    {
        return OwnerId;
    }

    public void setOwnerId(String ownerId)
    {
        OwnerId = ownerId;
    }

    public String getOwnerName()
    {
        return OwnerName;
    }

    public void setOwnerName(String ownerName)
    {
        OwnerName = ownerName;
    }

    private String OwnerId;
    private String OwnerName;

    /**
     * Leaves every field null, for callers that fill the object through setters.
     */
    public VesselModel()
    {
    }

    public String getPositionDate()
    {
        return PositionDate;
    }

    public void setPositionDate(String positionDate)
    {
        PositionDate = positionDate;
    }

    public String getLatitude()
    {
        return Latitude;
    }

    public void setLatitude(String latitude)
    {
        Latitude = latitude;
    }

    public String getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(String longitude)
    {
        Longitude = longitude;
    }

    public String getSpeed()
    {
        return Speed;
    }

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field instead of the parameter itself.
     */
    public void setSpeed(String Speed)
    {
        this.Speed = Speed;
    }

    public String getAvgSpeed()
    {
        return AvgSpeed;
    }

    public void setAvgSpeed(String AvgSpeed)
    {
        this.AvgSpeed = AvgSpeed;
    }

    public String getHeading()
    {
        return Heading;
    }

    public void setHeading(String heading)
    {
        Heading = heading;
    }

    public String getDestPort()
    {
        return DestPort;
    }

    public void setDestPort(String destPort)
    {
        DestPort = destPort;
    }

    public String getETA()
    {
        return ETA;
    }

    public void setETA(String ETA)
    {
        this.ETA = ETA;
    }

    private String PositionDate;
    private String Latitude;
    private String Longitude;
    private String Speed;
    private String AvgSpeed;
    private String Heading;
    private String DestPort;
    private String ETA;

    /**
     * Takes the vessel name before the id, while the four-argument constructor takes the id first;
     * all arguments are strings, so a swap still compiles. With arguments "A","B","C","D","E", "A"
     * becomes the name and "B" the id, whereas new VesselModel("A","B","C","D") makes "A" the id
     * and "B" the name.
     */
    public VesselModel( String vesselName, String vesselObjid, String ownerId, String ownerName, String date) {
        this.VesselName = vesselName;
        this.OwnerId = ownerId;
        this.VesselObjId = vesselObjid;
        this.date = date;
        this.OwnerName = ownerName;

    }
    public VesselModel( String vesselObjid, String vesselName, String ownerId, String ownerName) {
        this.VesselName = vesselName;
        this.OwnerId = ownerId;
        this.VesselObjId = vesselObjid;
        this.OwnerName = ownerName;

    }
    /**
     * Fills only the split coordinate parts; identity, owner and speed fields stay null.
     */
    public VesselModel(String Lat_deg, String Lat_min, String Lat_dir,String Long_deg, String Long_min, String Long_dir) {
        this.Lat_Deg = Lat_deg;
        this.Lat_Min= Lat_min;
        this.Lat_dir = Lat_dir;
        this.Long_Deg= Long_deg;
        this.Long_Min = Long_min;
        this.Long_Dir = Long_dir;

    }
    /**
     * Assigns all eighteen arguments by position, so callers must pass them in exactly this order;
     * the Lat_Dir argument lands in the Lat_dir field.
     */
    public VesselModel(
            String id, String VslName,String ownerId,String ownerName,
            String posDate,String latitude, String longitude,String Lat_Deg,String Lat_Min,
            String Lat_Dir, String Long_Deg, String Long_Min, String Long_Dir,String speed,String avgSpeed,String heading,String dest,String eta
    ) {
        this.VesselObjId = id;
        this.VesselName = VslName;
        this.OwnerId = ownerId;
        this.OwnerName = ownerName;
        this.PositionDate = posDate;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.Lat_Deg =Lat_Deg;
        this.Lat_Min =Lat_Min;
        this.Lat_dir =Lat_Dir;
        this.Long_Deg =Long_Deg;
        this.Long_Min =Long_Min;
        this.Long_Dir =Long_Dir;
        this.Speed = speed;
        this.AvgSpeed = avgSpeed;
        this.Heading = heading;
        this.DestPort = dest;
        this.ETA = eta;
    }
}
