/*
 * Holds one repeat-type row's label and selection mark in its tag for reuse.
 */
package com.altemex.athena.phone.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
     TextView tvRepeat;
     ImageView ivSelect;
}
