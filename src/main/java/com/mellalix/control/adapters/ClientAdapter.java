/*
 * Shows client rows with the advisor's name and photo, reports taps to the listener, and filters
 * the rows by text. The constructor keeps the caller's list as clients, which the adapter displays
 * and rewrites. It also copies that list into allClients, which every search reads.
 * performFiltering builds a new list from allClients, and publishResults replaces the contents of
 * clients with it and redraws, so the caller's list changes too. Clicks read clients, so a tapped
 * row maps to the filtered entry at that position.
 */
package com.mellalix.control.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellalix.control.model.ClienteItem;

import com.mellalix.control.R;
import com.parse.ParseObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ClientHolder> implements Filterable {

    /**
     * allClients is a copy taken once at construction, so clients added to the caller's list
     * afterwards are never searched, and an empty query drops them from clients again.
     */
    public List<ClienteItem> clients, allClients;

    public ClientListener listener;

    public Context context;

    public interface ClientListener{
        void onClientClicked(ParseObject parseObject);
    }

    public ClientAdapter(List<ClienteItem> clients, ClientListener listener, Context context){

        this.clients = clients;

        this.listener = listener;

        this.allClients = new ArrayList<>(clients);

        this.context  = context;
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ClientHolder holder, int position) {

        holder.nameView.setText(clients.get(position).cliente.getString("Nombre"));

        holder.addressView.setText(clients.get(position).cliente.getString("Direccion"));

        holder.lastVisitView.setText(clients.get(position).cliente.getString("Ultima_Visita"));

        // requireNonNull throws if the row's usuario has no "nombre". The photo load below throws
        // in the same way when the usuario has no "foto" file.
        holder.advisorView.setText(Objects.requireNonNull(clients.get(position).usuario.getString("nombre")).toUpperCase());

        // Glide shows the client placeholder while the advisor photo loads.
        Glide.with(context).load(Objects.requireNonNull(clients.get(position).usuario.getParseFile("foto")).getUrl()).placeholder(R.mipmap.ic_cliente_round).into(holder.photoView);
    }

    @NonNull
    @Override
    public ClientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clliente_row,parent,false);

        return new ClientHolder(view,listener);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {

            List<ClienteItem> filterList = new ArrayList<>();

            // An empty query restores every client from the snapshot, for example after the search
            // box is cleared.
            if (charSequence.toString().isEmpty())
                filterList.addAll(allClients);
            else {

                // The query is lower-cased and trimmed, so "  MAR " keeps any row whose client or
                // advisor name contains "mar" in any letter case.
                String input = charSequence.toString().toLowerCase().trim();

                // matches by client name or advisor name
                for (ClienteItem client : allClients) {
                    if (Objects.requireNonNull(client.cliente.getString("Nombre")).toLowerCase().contains(input)
                            || Objects.requireNonNull(client.usuario.getString("nombre")).toLowerCase().contains(input))
                        filterList.add(client);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filterList;

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Clearing and refilling in place keeps clients the same list object that getItemCount
            // and the click handler read.
            clients.clear();

            clients.addAll((Collection<? extends ClienteItem>) filterResults.values);

            notifyDataSetChanged();
        }
    };

    public class ClientHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView nameView, addressView, lastVisitView, advisorView;

        public CircleImageView photoView;

        public ClientListener listener;

        public ClientHolder(@NonNull View itemView, ClientListener listener) {

            super(itemView);

            nameView = itemView.findViewById(R.id.tvNombreCliente);

            addressView = itemView.findViewById(R.id.tvDireccionCliente);

            lastVisitView = itemView.findViewById(R.id.tvUltimaVisista);

            advisorView = itemView.findViewById(R.id.tvNombreAsesor);

            photoView = itemView.findViewById(R.id.imAsesor);

            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition indexes the filtered clients list, so the listener receives the
            // ParseObject of the row as it is shown.
            listener.onClientClicked(clients.get(getAdapterPosition()).cliente);
        }
    }
}
