/*
 * Binds a list of VideoInfo records to RecyclerView rows. onCreateViewHolder inflates the given
 * layout into a VideoViewHolder, and onBindViewHolder fills in the name, a readable size and a
 * thumbnail. Each thumbnail is made from the video once and kept as a PNG named after the file in
 * the cache's thumbnails folder; later binds decode that file instead. Each clickable view in a
 * row gets a VideoClickListener for that row's file, which routes the click by view id. setVideos
 * swaps the list without notifying the RecyclerView.
 */
package com.velbetra.ilos.uploader.screencap;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbetra.ilos.tools.FormatUtils;
import com.velbetra.ilos.uploader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public final class VideoAdapter extends RecyclerView.Adapter {

	private List videos;
	private int layoutId;
    Context context;
    private File cacheDir;
    private File thumbnailDir;
	
	public VideoAdapter(List videos, int layoutId, Context context, boolean enabled) {
		this.videos = videos;
		this.layoutId = layoutId;
		this.context = context;
		mEnabled = enabled;
		cacheDir = context.getCacheDir();
		// The thumbnail folder path is fixed at construction from the context's cache directory,
		// and every bind resolves its PNG against it.
		thumbnailDir = new File(cacheDir.toString() + File.separator + "thumbnails");
	}
	
	public final void setVideos(List videos) {
		this.videos = videos;
	}

	@Override
	public final int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows rather than failing.
		return this.videos == null ? 0 : this.videos.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VideoViewHolder vholder = (VideoViewHolder) holder;
		VideoInfo video = (VideoInfo) this.videos.get(position);
		vholder.nameView.setText(video.name);
        vholder.sizeView.setText(FormatUtils.humanReadableByteCount(video.size, false));
        String filePath = video.path;
        File file = new File(filePath);
        // Thumbnails are cached as PNG files in the cache directory
        File thumbnail = new File(thumbnailDir.toString() + File.separator + file.getName() + ".png");
        Bitmap frame = null;
        FileOutputStream fos = null;
        // A cached file means the video is not decoded again on rebinds during scrolling.
        if(!thumbnail.exists()) {
	        frame = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
	        try {
	        	fos = new FileOutputStream(thumbnail);
	            frame.compress(Bitmap.CompressFormat.PNG, 90, fos);
	        } catch (Exception e) {
				e.printStackTrace();
				// No empty file is left behind, so the next bind tries again.
				thumbnail.delete();
			} finally {
				// Close failures are swallowed in their own try, including when the stream was
				// never opened, so the row still binds.
				try { fos.close(); } catch (Throwable e) {}
			}
        } else {
        	frame = BitmapFactory.decodeFile(thumbnail.getPath());
        }
		// Only the upload button's look changes; its click listener is still attached below.
		if (!mEnabled) {
		    vholder.uploadButton.setBackground(context.getResources().getDrawable(R.drawable.ic_action_upload_disabled));
            vholder.uploadButton.setBackgroundTintList(ColorStateList.valueOf(Color.argb(255, 160, 160, 160)));
		}
		vholder.thumbnailView.setImageBitmap(frame);
        // A fresh listener per view carries the row's file, so a recycled holder never keeps the
        // previous row's file.
        vholder.nameContainer.setOnClickListener(new VideoClickListener(this, file));
	    vholder.uploadButton.setOnClickListener(new VideoClickListener(this, file));
	    vholder.shareButton.setOnClickListener(new VideoClickListener(this, file));
	    vholder.moreButton.setOnClickListener(new VideoClickListener(this, file));
	    vholder.thumbnailView.setOnClickListener(new VideoClickListener(this, file));		
	}

    /**
     * Field initializers run before the constructor body, so the value passed to the constructor
     * wins.
     */
    private boolean mEnabled = false;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
		return new VideoViewHolder(this, view);
	}
}
