/*
 * Route hub with four buttons. Three start OutletActivity, ViewRouteActivity or CommentActivity,
 * each with request code 0, and back closes the hub with RESULT_OK.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quatatra.jti.app.Outlet.OutletActivity;

/**
 * The route hub opened by Start route. It leads to the next outlet visit, the route view and the
 * comments screen; FinishOutletActivity comes back here when a visit is closed.
 */
public class RouteActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        Button routeoutlet_button = (Button) findViewById(R.id.routeoutlet_button);
        routeoutlet_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three screens share request code 0, so a result cannot tell them apart by
                // code.
                startActivityForResult(new Intent(RouteActivity.this, OutletActivity.class), 0);
            }
        });

        Button routeview_button = (Button) findViewById(R.id.routeview_button);
        routeview_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(RouteActivity.this, ViewRouteActivity.class), 0);
            }
        });

        Button routecomment_button = (Button) findViewById(R.id.routecomment_button);
        routecomment_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(RouteActivity.this, CommentActivity.class), 0);
            }
        });

        Button routeback_button = (Button) findViewById(R.id.routeback_button);
        routeback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller receives RESULT_OK and an intent with no extras.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
