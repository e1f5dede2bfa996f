/*
 * Binds each ImageFolder to a built-in one-line text row, which shows the folder's toString().
 */
package com;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The picker drawer's folder list, one name a row.
 */
public class FolderAdapter extends ArrayAdapter<ImageFolder> {

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        super(context, android.R.layout.simple_list_item_1, folders);
    }
}
