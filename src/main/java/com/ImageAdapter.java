/*
 * Serves two screens from one class. The constructor used sets either picker with ImageItems or
 * saved with paths, and leaves the other pair null. Each method reads paths when it is set and
 * images otherwise, and taps go to whichever screen is set. The selection is kept as paths, not
 * positions, so it still names the same images after the list is refilled. selectAll,
 * isAllSelected and the long press need the path constructor.
 */
package com;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavo.pip.camera.effects.ImagePickerActivity;
import com.dordavo.pip.camera.effects.MainApplication;
import com.dordavo.pip.camera.effects.SavedActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image grid of the picker (ImageItems; a tap picks the image) and of the saved list (paths;
 * a tap opens or toggles, a long press selects).
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * View type of an image cell, which takes one cell of the grid.
     */
    public static final int TYPE_IMAGE = 1;

    private final ImagePickerActivity picker;
    private final SavedActivity saved;
    /**
     * Not final, because setImages replaces it.
     */
    private List<ImageItem> images;
    /**
     * The same list object the saved screen owns, not a copy, so its edits show once refresh() is
     * called.
     */
    private final List<String> paths;
    /**
     * contains and remove scan this list, so each check is linear in the number selected.
     */
    private final List<String> selectedPaths = new ArrayList<>();

    public ImageAdapter(ImagePickerActivity picker, List<ImageItem> images) {
        this.picker = picker;
        this.saved = null;
        this.images = images;
        this.paths = null;
    }

    /**
     * Shows the saved activity's own path list, which it refills before calling refresh().
     */
    public ImageAdapter(SavedActivity saved, List<String> paths) {
        this.picker = null;
        this.saved = saved;
        this.images = null;
        this.paths = paths;
    }

    /**
     * Rebinds every cell and leaves the selection as it was.
     */
    public void setImages(List<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Returns the path at this position in whichever list the constructor set.
     */
    private String getPath(int position) {
        return paths != null ? paths.get(position) : images.get(position).getPath();
    }

    @Override
    public int getItemCount() {
        return paths != null ? paths.size() : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_IMAGE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are plain ImageViews built in code, as wide as their column and thumbnailSize
        // tall. The holder wires the listeners once here rather than on every bind.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MainApplication.thumbnailSize));
        // The padding leaves a border where the selected background shows around the image.
        int padding = (int) MainApplication.dipToPixels(3);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = getPath(position);
        // Both cases set background and filter, because a recycled cell keeps whatever the
        // previous image had.
        boolean selected = selectedPaths.contains(path);
        // A selected cell is framed and tinted blue.
        holder.imageView.setBackgroundColor(selected ? 0xFF2196F3 : 0);
        if (selected) {
            holder.imageView.setColorFilter(0x802196F3);
        } else {
            holder.imageView.clearColorFilter();
        }
        // Picasso loads the file scaled and centre-cropped to a square of thumbnailSize.
        Picasso.with(holder.imageView.getContext()).load(new File(path))
                .resize(MainApplication.thumbnailSize, MainApplication.thumbnailSize).centerCrop()
                .into(holder.imageView);
    }

    /**
     * Returns whether the image at this position is selected afterwards.
     */
    public boolean toggleSelection(int position) {
        String path = getPath(position);
        // remove returns true when the path was there. For example, an unselected path gives
        // false, so selected becomes true and the path is added.
        boolean selected = !selectedPaths.remove(path);
        if (selected) {
            selectedPaths.add(path);
        }
        // Only this cell is rebound.
        notifyItemChanged(position);
        return selected;
    }

    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectedPaths.clear();
        // paths is null in picker mode, so this needs the path constructor.
        selectedPaths.addAll(paths);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected. Comparing sizes assumes the selection holds
        // no path missing from paths.
        return !paths.isEmpty() && selectedPaths.size() == paths.size();
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    public List<String> getSelectedPaths() {
        // Returns a copy, so callers can keep or iterate it while the selection changes.
        return new ArrayList<>(selectedPaths);
    }

    public int getImageCount() {
        return getItemCount();
    }

    /**
     * Shows the list again after it changed; the selection is kept only when asked.
     */
    public void refresh(boolean keepSelection) {
        // When kept, selected paths that are no longer listed still count in getSelectedCount.
        if (!keepSelection) {
            selectedPaths.clear();
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            imageView.setOnClickListener(this);
            // Only the saved list gets long presses, because the picker has no selection.
            if (saved != null) {
                imageView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while a cell is being removed or after a data
            // change not yet laid out, so such a tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (picker != null) {
                picker.finishWithImage(images.get(position));
            } else {
                saved.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                saved.toggleItemSelection(position);
            }
            // Returns true to consume the long press, so no click follows it.
            return true;
        }
    }
}
