/*
 * Holds a map marker's position plus the IDs and heading the cluster renderer reads. Each
 * constructor fills one kind of item and leaves the other fields at zero, so OwnIconRendered tells
 * ports from vessels by which ID is above zero.
 */
package helperClass;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusterItem implements ClusterItem {
    private LatLng mPosition;
    private int mVesselObjId;
    private int mIncidentId;
    private int mPortId=0;
    private float mHeading=0;

    /**
     * Incident ID and heading stay 0 for items built this way.
     */
    public MapClusterItem(double lat, double lng, int id) {
        mPosition = new LatLng(lat, lng);
        mVesselObjId = id;
    }

    public MapClusterItem(double lat, double lng, int id, int incId, float heading) {
        mPosition = new LatLng(lat, lng);
        mVesselObjId = id;
        mIncidentId = incId;
        mHeading = heading;
    }
    /**
     * Vessel ID and incident ID stay 0, which marks the item as a port.
     */
    public MapClusterItem(int portId, LatLng position) {
        mPosition = position;
        mPortId =portId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public int getId(){
        return mVesselObjId;
    }

    public int getPortId(){
        return mPortId;
    }

    public int getIncidentId(){
        return mIncidentId;
    }

    public float getHeading(){
        return mHeading;
    }
}
