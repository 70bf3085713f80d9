// Stand-in for com.jude.easyrecyclerview (not served by any registry): a plain androidx RecyclerView
// with only the members the chat screen uses.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class EasyRecyclerView extends RecyclerView {
    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
