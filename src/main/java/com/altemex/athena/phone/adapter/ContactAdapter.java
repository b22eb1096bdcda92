/*
 * Supplies one list row per EmergencyContact from the list given to the constructor, showing the
 * name and the phone exactly as the contact holds them. The list is kept by reference and read
 * again on every call, so a null list fails at the first getCount.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.EmergencyContact;

import java.util.List;

/**
 * Emergency contacts of the warn mode: name and (masked) phone number per row.
 */
public class ContactAdapter extends BaseAdapter {
    private Context context;
    private List<EmergencyContact> contacts;

    public ContactAdapter(Context context, List<EmergencyContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public EmergencyContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot and not the contact when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list view passes one; inflating with attachToRoot false
        // keeps the layout's own parameters without adding the row to parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        // No holder is kept, so both text views are looked up again on every bind.
        EmergencyContact contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.tv_contact_phone)).setText(contact.getPhone());
        return convertView;
    }
}
