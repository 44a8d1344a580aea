/*
 * Adapter for Comment items built on TeachBaseAdapter, which receives the given context and layout
 * resources.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Comment;
import com.obmevo.palmhealth.widget.TeachBaseAdapter;

class ListViewAdapter extends TeachBaseAdapter<Comment> {

    /**
     * layoutRes is varargs, so any number of layouts can be passed; they are handed on as one
     * array.
     */
    public ListViewAdapter(Context context, int... layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Comment model) {
        TextView name = (TextView) holder.getView(R.id.name);
        TextView time = (TextView) holder.getView(R.id.time);
        TextView content = (TextView) holder.getView(R.id.content);
        ImageView circleImage = (ImageView) holder.getView(R.id.circleImage);
    }
}
