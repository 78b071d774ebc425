package app.events;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.events.models.Foto;
import app.events.viewmodels.VisitViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.mellalix.control.R;
import com.mellalix.control.Utils;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter that shows the picked photos and uploads each one to Parse when it is bound.
 * Only files whose save succeeds are collected in uploadedFiles.
 * Each photo is uploaded once, on its first bind; its Foto keeps the file and the progress.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    public List<ParseFile> uploadedFiles = new ArrayList<>();
    public VisitViewModel listener;
    public Context context;
    public List<Foto> photos;

    public PhotoAdapter(Context context, List<Foto> photos, VisitViewModel listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_image_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        RequestManager requestManager = Glide.with(context);
        Uri uri = photos.get(position).uri;
        RequestBuilder<Drawable> requestBuilder = requestManager.load(uri);
        requestBuilder.into(holder.imageView);
        // The delete button stays hidden until this photo's upload reports 100.
        holder.deleteButton.setVisibility(View.GONE);
        Foto foto = photos.get(position);
        if (foto.file != null) {
            // Bound again, the row shows how far this photo's upload has got.
            if (foto.progress != null) {
                updateProgress(holder, position, foto.progress);
            }
            holder.deleteButton.setOnClickListener(view -> onDeleteClick(position, view));
            return;
        }
        listener.readyToSave.setValue(false);
        try {
            Uri photoUri = photos.get(position).uri;
            // The whole picked image is read into memory through the content resolver, 1024 bytes
            // per read.
            InputStream stream = context.getContentResolver().openInputStream(photoUri);
            byte[] bytes;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = stream.read(buffer);
                    // -1 marks the end of the stream. Only the bytes actually read are copied.
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                bytes = output.toByteArray();
            } finally {
                // The stream is closed in finally, so it is released even when a read throws.
                try {
                    stream.close();
                } catch (IOException e) {
                    // a failed close is ignored
                }
            }
            ParseFile file = new ParseFile("fotos.png", bytes);
            foto.file = file;
            PhotoUploadCallback callback = new PhotoUploadCallback(this, file);
            // Progress updates go to this holder while it still shows this photo. The save result
            // goes to PhotoUploadCallback.
            file.saveInBackground(callback, progress -> {
                foto.progress = progress;
                if (holder.getAdapterPosition() == photos.indexOf(foto)) {
                    updateProgress(holder, position, progress);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The image cannot be read, so it is not uploaded: it can only be removed.
            holder.deleteButton.setVisibility(View.VISIBLE);
            Utils.showToast(context, context.getString(R.string.algo_salio_mal));
        }
        // The listener captures the position as it was at bind time.
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(position, view));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * A failed save leaves uploadedFiles unchanged, and so does the save of a photo removed since.
     * readyToSave receives true once every photo's file is saved.
     */
    public void onFileSaved(ParseFile file, ParseException e) {
        if (e == null && photos.stream().anyMatch(foto -> foto.file == file)) {
            uploadedFiles.add(file);
        }
        if (uploadedFiles.size() == photos.size()) {
            listener.readyToSave.setValue(true);
        }
    }

    /**
     * The ring appears on the first progress report. At 100 the delete button is shown.
     */
    public void updateProgress(PhotoViewHolder holder, int position, Integer progress) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.setProgress(progress);
        if (progress == 100) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the removed photo's file from uploadedFiles; the others' stay. With the rest saved,
     * readyToSave receives true.
     */
    public void onDeleteClick(int position, View view) {
        Foto removed = photos.remove(position);
        uploadedFiles.remove(removed.file);
        if (uploadedFiles.size() == photos.size()) {
            listener.readyToSave.setValue(true);
        }
        notifyItemRangeRemoved(position, 1);
        // Update rest of the list
        notifyItemRangeChanged(position, photos.size());
        notifyDataSetChanged();
    }

    /**
     * Holds one row's image, delete button and progress ring. The ring's finished color is the
     * primary color.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CircleProgress progressView;
        public Button deleteButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivFotofrafias);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            progressView = itemView.findViewById(R.id.circle_progress);
            progressView.setFinishedColor(itemView.getResources().getColor(R.color.colorPrimary));
        }
    }
}
