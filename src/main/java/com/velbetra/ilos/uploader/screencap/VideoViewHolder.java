/*
 * Finds a row's name text, name container, size text, thumbnail and three buttons once, when the
 * row view is created. Binding then reuses these fields without searching the view again. Each id
 * must name a widget of the cast type in the layout; an id missing from the layout leaves its
 * field null. The adapter argument goes unused.
 */
package com.velbetra.ilos.uploader.screencap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbetra.ilos.uploader.R;

public final class VideoViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public LinearLayout nameContainer;
    public TextView sizeView;
    public ImageView thumbnailView;
    public Button uploadButton;
    public Button shareButton;
    public Button moreButton;

    public VideoViewHolder(VideoAdapter adapter, View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.video_name);
        nameContainer = (LinearLayout) itemView.findViewById(R.id.video_name_container);
        sizeView = (TextView) itemView.findViewById(R.id.video_size);
        thumbnailView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
        uploadButton = (Button) itemView.findViewById(R.id.uploadButton);
        shareButton = (Button) itemView.findViewById(R.id.shareButton);
        this.moreButton = (Button) itemView.findViewById(R.id.moreButton);
    }
}
