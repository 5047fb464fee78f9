/*
 * Drives a details panel for one selected place. The constructor finds the title, distance, cost
 * and action views under the given root and hides the button. show fills the texts and reveals
 * both the panel and the button, and hide collapses the panel. The click listener is set
 * separately and stays on the button across show and hide.
 */
package amap.poi;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.plugin.ViewIds;

public class PoiInfoPanel {
    private Button actionButton;
    private TextView distanceText;
    private TextView costText;
    private TextView titleText;
    private View rootView;

    public PoiInfoPanel(Activity activity, View rootView) {
        this.rootView = rootView;
        titleText = (TextView) rootView.findViewById(ViewIds.poiTitleText);
        distanceText = (TextView) rootView.findViewById(ViewIds.poiDistanceText);
        costText = (TextView) rootView.findViewById(ViewIds.poiCostText);
        actionButton = (Button) rootView.findViewById(ViewIds.poiActionButton);
        actionButton.setVisibility(View.INVISIBLE);
    }

    public void hide() {
        this.rootView.setVisibility(View.GONE);
    }

    public void setActionListener(View.OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
    }

    public void show(String title, String distance, String cost) {
        rootView.setVisibility(View.VISIBLE);
        titleText.setText(title);

        // A distance of "120" becomes "distance:120M", and the cost gets an "S" suffix in the same
        // way.
        distanceText.setText("distance:" + distance + "M");
        costText.setText("cost:" + cost + "S");
        actionButton.setVisibility(View.VISIBLE);
    }
}
