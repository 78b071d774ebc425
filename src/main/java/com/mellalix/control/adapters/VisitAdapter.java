/*
 * Lists visits with their details and filters them by advisor or client. On a tap it opens
 * FotosFirmaActivity with the visit's signature URL, its photos, or both. visits is the caller's
 * list: binding and clicks read it, and each filter rewrites it. allVisits is a copy taken once in
 * the constructor, and every search reads it. The click handler casts the listener to
 * VisitasFragment and starts the activity through it, using the fragment's context.
 */
package com.mellalix.control.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.events.models.Visit;

import com.mellalix.control.FotosFirmaActivity;
import com.mellalix.control.NameFormat;
import com.mellalix.control.R;
import com.mellalix.control.VisitasFragment;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.VisitHolder> implements Filterable {

    /**
     * allVisits is never refreshed after construction, so an empty query resets visits to the
     * constructor-time set.
     */
    public List<Visit> visits, allVisits;

    public VisitListener listener;

    /**
     * The interface declares nothing, and VisitHolder casts the listener to VisitasFragment, so
     * only that fragment works as the listener.
     */
    public interface VisitListener{
    }

    public VisitAdapter(List<Visit> visits, VisitListener listener) {

        this.visits = visits;

        this.listener = listener;

        this.allVisits = new ArrayList<>(visits);
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VisitHolder holder, int position) {

        holder.clientView.setText(visits.get(position).client);

        holder.dateView.setText(visits.get(position).date);

        // The advisor text passes through NameFormat.capitalize before display, while the filter
        // compares the unconverted advisor field.
        holder.advisorView.setText(NameFormat.capitalize(visits.get(position).advisor));

        holder.inTimeView.setText(visits.get(position).checkInTime);

        holder.outTimeView.setText(visits.get(position).checkOutTime);

        holder.managementView.setText(visits.get(position).management);

        holder.amountView.setText(visits.get(position).amount);

        holder.detailView.setText(visits.get(position).detail);

        holder.orderView.setText(visits.get(position).order);

        // Both icons are set on every bind because rows are recycled. The signature icon shows
        // only when a signature file exists, and the photo icon only when the photo list is
        // non-empty.
        if (visits.get(position).signature == null)
            holder.signatureView.setVisibility(View.GONE);
        else
            holder.signatureView.setVisibility(View.VISIBLE);

        // photos must not be null, since isEmpty is called on it here and in onClick.
        if (!visits.get(position).photos.isEmpty())
            holder.photoView.setVisibility(View.VISIBLE);
        else
            holder.photoView.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public VisitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitas_row,parent,false);

        return new VisitHolder(view,listener);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {

            List<Visit> filteredList = new ArrayList<>();

            if (charSequence.toString().isEmpty())
                filteredList.addAll(allVisits);
            else {

                String input = charSequence.toString().toLowerCase().trim();

                // matches by advisor or client
                for (Visit allVisit : allVisits) {
                    // Because of the short-circuit, client is only checked, and requireNonNull
                    // only throws on a null client, when the advisor does not match; for example,
                    // " nor" becomes "nor" and keeps a visit whose client contains "Norte".
                    if (Objects.requireNonNull(allVisit.advisor).toLowerCase().contains(input) ||
                            Objects.requireNonNull(allVisit.client).toLowerCase().contains(input))
                        filteredList.add(allVisit);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {

            visits.clear();

            visits.addAll((Collection<? extends Visit>) filterResults.values);

            notifyDataSetChanged();
        }
    };

    public class VisitHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView advisorView, clientView, dateView, inTimeView, outTimeView, managementView, amountView, orderView, detailView;

        public ImageView photoView, signatureView;

        public VisitListener listener;

        public VisitHolder(@NonNull View itemView, VisitListener listener) {
            super(itemView);

            advisorView = itemView.findViewById(R.id.txtAsesor);

            clientView = itemView.findViewById(R.id.txtCliente);

            dateView = itemView.findViewById(R.id.txtFechaVisita);

            inTimeView = itemView.findViewById(R.id.txtHoraIn);

            outTimeView = itemView.findViewById(R.id.txtHoraOut);

            managementView = itemView.findViewById(R.id.txtGestion);

            amountView = itemView.findViewById(R.id.txtMonto);

            orderView = itemView.findViewById(R.id.txtOrden);

            detailView = itemView.findViewById(R.id.txtDetalle);

            photoView = itemView.findViewById(R.id.imFoto);

            signatureView = itemView.findViewById(R.id.imFirma);

            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Both the photo list and the signature are read at the current adapter position, that
            // is, from the filtered list.
            List<ParseFile> files = visits.get(getAdapterPosition()).photos;

            ParseFile parseFile = visits.get(getAdapterPosition()).signature;

            // The listener given to the adapter must be a VisitasFragment instance, or this cast
            // throws.
            VisitasFragment fragment = (VisitasFragment)listener;

            // opens the signature, the photos, or both
            if (files.isEmpty() && parseFile != null){

                // Signature only: the intent carries just the "firma" URL.
                Intent intent = new Intent(fragment.context, FotosFirmaActivity.class);

                intent.putExtra("firma",parseFile.getUrl());

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                fragment.startActivity(intent);
            }

            else if (!files.isEmpty() && parseFile == null){

                Bundle fotos = new Bundle();

                // The photos are copied into an ArrayList because putParcelableArrayList takes
                // that type; this branch adds no "firma" extra.
                fotos.putParcelableArrayList("fotos",new ArrayList<>(files));

                Intent intent = new Intent(fragment.context, FotosFirmaActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtras(fotos);

                fragment.startActivity(intent);
            }

            else if (!files.isEmpty()){
                // This branch runs when there are photos and a non-null signature, and the intent
                // carries both extras. A visit with neither photos nor a signature matches no
                // branch, so tapping it does nothing.
                Bundle fotos = new Bundle();

                fotos.putParcelableArrayList("fotos",new ArrayList<>(files));

                Intent intent = new Intent(fragment.context, FotosFirmaActivity.class);

                intent.putExtra("firma",parseFile.getUrl());

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtras(fotos);

                fragment.startActivity(intent);
            }
        }
    }
}
