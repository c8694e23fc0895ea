/*
 * Holds one row of the search list, and the constructor chosen decides which ids are set. The
 * first two constructors fill the vessel and owner ids, and the second also stores the owner and
 * vessel names. The port constructor fills only the port id. SearchCustomActivity picks the record
 * type from these ids: it checks the vessel id first, then the port id, and treats any other row
 * as an owner.
 */
package com.dravotro.v1;

/**
 * One row of the search list: a group header, an owner, a vessel or a port. Ids that do not apply
 * to the row are 0.
 */
public class SearchResultsModel {
    private String title;
    private String subTitle;
    private boolean isHeader;
    /**
     * Positive only for a vessel row, and that check alone is what makes a row a vessel.
     */
    private int vesselObjId;
    private int ownerId;
    private String ownerName;
    private String vesselName;
    private int portId;

    public SearchResultsModel(String title, String subTitle, boolean isHeader, int vesselObjId, int ownerId) {
        this.title = title;
        this.subTitle = subTitle;
        this.isHeader = isHeader;
        this.vesselObjId = vesselObjId;
        this.ownerId = ownerId;
    }

    public SearchResultsModel(String title, String subTitle, boolean isHeader, int vesselObjId, int ownerId,
                              String ownerName, String vesselName) {
        // Delegates so that the ids are set in one place. Rows built by the five-argument
        // constructor keep null owner and vessel names.
        this(title, subTitle, isHeader, vesselObjId, ownerId);
        this.ownerName = ownerName;
        this.vesselName = vesselName;
    }

    // Port row
    public SearchResultsModel(String title, String subTitle, boolean isHeader, int portId) {
        // The vessel and owner ids keep their default of 0, and both names stay null.
        this.title = title;
        this.subTitle = subTitle;
        this.isHeader = isHeader;
        this.portId = portId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public int getVesselObjId() {
        return vesselObjId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getVesselName() {
        return vesselName;
    }

    public int getPortId() {
        return portId;
    }
}
