/*
 * Draws MapClusterItem markers on a Google Map: it decides when a group becomes a cluster, chooses
 * a port or vessel icon, and remembers each rendered marker. onBeforeClusterItemRendered sets the
 * icon and a title key. onClusterItemRendered stores the finished marker in mMarkers under that
 * same key, so callers of getMarkers can find a marker by "P" plus port ID or "V" plus vessel ID.
 */
package helperClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravotro.v1.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;

public class OwnIconRendered extends DefaultClusterRenderer<MapClusterItem> {

    Context _context;
    private SessionManager session;
    private boolean shouldCluster = true;
    private final IconGenerator mClusterIconGenerator;

    /**
     * Keys match the marker titles, for example port 12 is "P12" and vessel 345 is "V345"; a later
     * marker with the same key replaces the earlier one.
     */
    private HashMap<String, Marker> mMarkers = new HashMap<String, Marker>();

    private static final int MIN_CLUSTER_SIZE = 5;

    public OwnIconRendered(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
        session=new SessionManager(context);
        _context=context;
        mClusterIconGenerator=new IconGenerator(_context);
    }

    /**
     * With false, groups of any size are drawn as separate markers.
     */
    public void setMarkersToCluster(boolean shouldCluster) {
        this.shouldCluster = shouldCluster;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapClusterItem> cluster) {
        // Determine whether to render the item as a cluster or a single marker
        boolean shouldRenderAsCluster = shouldCluster;
        // Example: a group of 6 becomes one cluster icon, while a group of 5 stays as five
        // markers.
        if (shouldRenderAsCluster) {
            // Cluster only when more than MIN_CLUSTER_SIZE items are grouped
            shouldRenderAsCluster = cluster.getSize() > MIN_CLUSTER_SIZE;
        }
        return shouldRenderAsCluster;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem clusterItem, MarkerOptions markerOptions) {

        // Negative headings are drawn unrotated.
        float  rotationAngle=(clusterItem.getHeading()>0) ? clusterItem.getHeading() : 0;
        // The port ID is checked first; an item with neither ID above zero keeps the default
        // marker icon.
        if(clusterItem.getPortId()>0){
            final Bitmap icon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.port_icon);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }
        else if(clusterItem.getId()>0){
            Bitmap originalBitmap=null;
            if(clusterItem.getIncidentId()>0){
                // The highlighted icon is used when this vessel's ID, as a string, equals the
                // vessel ID stored in the session; incident vessels and other vessels each have
                // their own pair of icons.
                originalBitmap = BitmapFactory.decodeResource(_context.getResources(),String.valueOf(clusterItem.getId()).equals(session.getVslObjID()) ? R.drawable.inspectionselection : R.drawable.red_vessel);
            }else {
                originalBitmap = BitmapFactory.decodeResource(_context.getResources(), String.valueOf(clusterItem.getId()).equals(session.getVslObjID()) ? R.drawable.vesselselection : R.drawable.ship_icon);
            }
            final Bitmap icon = CommonFunctions.rotate(rotationAngle,originalBitmap);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        // Customize the marker option
        markerOptions.anchor(0.5f, 0.5f);
        // The title also serves as the lookup key used in onClusterItemRendered.
        markerOptions.title((clusterItem.getPortId()>0) ? "P"+clusterItem.getPortId() : "V"+ String.valueOf(clusterItem.getId()));
        super.onBeforeClusterItemRendered(clusterItem, markerOptions);
    }

    @Override
    protected void onClusterItemRendered(MapClusterItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        mMarkers.put((clusterItem.getPortId()>0) ? "P"+String.valueOf(clusterItem.getPortId())  : "V"+String.valueOf(clusterItem.getId()), marker);
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, Marker> getMarkers() {
        return mMarkers;
    }

}
