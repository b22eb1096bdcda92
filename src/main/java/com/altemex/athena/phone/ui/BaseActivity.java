/*
 * Registers each screen with ActivityController from onCreate until onDestroy, so finishAll can
 * close every open screen. The empty onClick lets subclasses override it and pass this as their
 * click listener.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.altemex.athena.phone.util.ActivityController;

/**
 * The base of the app's screens; each draws its own title bar.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityController.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
