/*
 * Supplies a fixed list of page layouts to a view flow, one page for each entry in PAGES, in array
 * order.
 */
package com.fenrovel.me.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrovel.me.R;

/**
 * The three sign-up pages: email and password, name with date of birth and zip code, then tags
 * and photo.
 */
public class RegisterViewFlowAdapter extends BaseAdapter {

    /**
     * The array order is the page order and its length is the page count, so adding a page means
     * adding its layout here.
     */
    private static final int[] PAGES = {R.layout.register_page_account, R.layout.register_page_details, R.layout.register_page_tags};

    private final LayoutInflater inflater;

    public RegisterViewFlowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object getItem(int position) {
        // Pages carry no model object, so the position itself serves as both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view handed back for reuse is returned as it is, without re-inflating.
        return convertView != null ? convertView : inflater.inflate(PAGES[position], parent, false);
    }
}
