/*
 * Shows ParseFile images as image rows and, on a tap, opens the tapped image's URL in
 * ZoomPicActivity. Glide loads each file by its URL during binding. The click handler reads the
 * URL again at the holder's current adapter position.
 */
package com.mellalix.control.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellalix.control.FotosFirmaActivity;
import com.mellalix.control.R;
import com.mellalix.control.ZoomPicActivity;
import com.parse.ParseFile;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder>{

    /**
     * The interface declares nothing, and the holder casts the listener to FotosFirmaActivity to
     * start the zoom screen, so only that activity works as the listener.
     */
    public PhotoListener listener;

    public List<ParseFile> photos;

    public Context context;


    public interface PhotoListener{
    }

    public PhotoAdapter(Context context, List<ParseFile> photos, PhotoListener listener) {

        this.context = context;

        this.photos = photos;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        return photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {

        Glide.with(context).load(photos.get(position).getUrl()).into(holder.photoView);
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates with the stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_image_fotos,parent,false);

        return new PhotoHolder(view,listener);
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView photoView;

        public PhotoListener listener;

        public PhotoHolder(@NonNull View itemView, PhotoListener listener) {
            super(itemView);

            photoView = itemView.findViewById(R.id.ivFotofrafias);

            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            String url = photos.get(getAdapterPosition()).getUrl();

            FotosFirmaActivity activity = (FotosFirmaActivity)listener;

            // opens the tapped photo full screen
            Intent intent = new Intent(activity, ZoomPicActivity.class);

            intent.putExtra("foto",url);

            // With SINGLE_TOP, the system reuses a ZoomPicActivity that is already at the top of
            // the task instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            activity.startActivity(intent);
        }
    }
}
