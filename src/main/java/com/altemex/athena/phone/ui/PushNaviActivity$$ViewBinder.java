/*
 * Binds PushNaviActivity's three view fields by id when bind is called on a source, and clears
 * them when unbind is called. Each string passed to findRequiredView and castView names the target
 * field, which ButterKnife uses in the error it raises if that id is missing or has the wrong
 * type.
 */
package com.altemex.athena.phone.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altemex.athena.phone.R;

public class PushNaviActivity$$ViewBinder<T extends PushNaviActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvPushResultTitle, "field 'tvPushResultTitle'");
        target.tvPushResultTitle = finder.castView(view, R.id.tvPushResultTitle, "field 'tvPushResultTitle'");
        view = finder.findRequiredView(source, R.id.lvPushDatasShow, "field 'lvPushDatasShow'");
        target.lvPushDatasShow = finder.castView(view, R.id.lvPushDatasShow, "field 'lvPushDatasShow'");
        view = finder.findRequiredView(source, R.id.imgBack, "field 'imgBack'");
        target.imgBack = finder.castView(view, R.id.imgBack, "field 'imgBack'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the fields are null, so bind must run again before the activity touches
        // these views.
        target.tvPushResultTitle = null;
        target.lvPushDatasShow = null;
        target.imgBack = null;
    }
}
