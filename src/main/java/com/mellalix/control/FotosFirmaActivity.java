/*
 * Shows the photos and the signature passed in the launching intent. The "fotos" ParseFile list
 * fills a two-row horizontal grid through PhotoAdapter, with this activity as its listener, and
 * the "firma" string is loaded into an image with Glide. Each part is hidden when its extra is
 * missing, and the photos also when the list is empty.
 */
package com.mellalix.control;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mellalix.control.adapters.PhotoAdapter;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FotosFirmaActivity extends AppCompatActivity implements PhotoAdapter.PhotoListener {
    /**
     * The list handed to the adapter; it is filled once from the intent.
     */
    public List<ParseFile> fotos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos_firma);
        ImageView firma = findViewById(R.id.imFirma);
        RecyclerView fotografias = findViewById(R.id.rvFotografias);
        // Two rows that scroll sideways; nested scrolling is turned off so the grid does not pass
        // scroll events on to a parent.
        fotografias.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.HORIZONTAL));
        fotografias.setNestedScrollingEnabled(false);
        Intent intent = getIntent();

        if (intent != null) {
            // requireNonNull throws if the intent carries no extras at all, so the launching code
            // must send at least one extra.
            ArrayList<ParseFile> fotos =
                    Objects.requireNonNull(intent.getExtras()).getParcelableArrayList("fotos");
            if (fotos != null && !fotos.isEmpty()) {
                this.fotos.addAll(fotos);
                if (!this.fotos.isEmpty()) {
                    PhotoAdapter adapter = new
                            PhotoAdapter(this, this.fotos, this);
                    fotografias.setAdapter(adapter);
                    Log.i("fotos", "adapter");
                }
            } else {
                // A missing or empty photo list hides the grid entirely.
                fotografias.setVisibility(View.GONE);
            }
            String firmaPla = intent.getStringExtra("firma");
            if (firmaPla != null) {
                // Glide loads the string as a URL or path; without it the signature view is
                // hidden.
                Glide
                        .with(this)
                        .load(firmaPla)
                        .into(firma);
            } else {
                firma.setVisibility(View.GONE);
            }
        }
    }
}
