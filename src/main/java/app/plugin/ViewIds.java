/*
 * Gathers R.id values under plain int constants that the AMap screens and the POI list code read.
 */
package app.plugin;

/**
 * The view ids that the AMap screens and the POI list look up, from the generated R class.
 */
public final class ViewIds {
    /**
     * Each value is a resource id; findViewById finds a view only in a layout that declares that
     * id and returns null otherwise.
     */
    public static final int mapView = R.id.mapView;
    public static final int routePanel = R.id.routePanel;
    public static final int poiTitleText = R.id.poiTitleText;
    public static final int poiDistanceText = R.id.poiDistanceText;
    public static final int poiCostText = R.id.poiCostText;
    public static final int poiActionButton = R.id.poiActionButton;
    public static final int poiList = R.id.poiList;
    public static final int poiListView = R.id.poiListView;
    public static final int searchPanel = R.id.searchPanel;
    public static final int searchInput = R.id.searchInput;
    public static final int searchButton = R.id.searchButton;
    public static final int loadingIcon = R.id.loadingIcon;
    public static final int naviView = R.id.naviView;
    public static final int itemTitleText = R.id.itemTitleText;
    public static final int itemAdNameText = R.id.itemAdNameText;
    public static final int itemDistanceText = R.id.itemDistanceText;
}
