/*
 * Shows clients with a checkbox and keeps the checked ones in the public selected list. Binding
 * sets each box from selected, then attaches a listener that adds or removes that row's client.
 * The selection therefore lives in the adapter rather than in the recycled views.
 */
package com.mellalix.control.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.model.ClienteItem;

import com.mellalix.control.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableClientAdapter extends RecyclerView.Adapter<SelectableClientAdapter.SelectableClientHolder>{

    /**
     * selected starts empty and nothing here clears it. contains and remove match its entries
     * using ClienteItem's equals.
     */
    public List<ClienteItem> clients, selected = new ArrayList<>();

    public SelectableClientAdapter(List<ClienteItem> clients) {

        this.clients = clients;
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableClientHolder holder, int position) {

        holder.nameView.setText(clients.get(position).cliente.getString("Nombre"));

        holder.addressView.setText(clients.get(position).cliente.getString("Direccion"));

        holder.lastVisitView.setText(clients.get(position).cliente.getString("Ultima_Visita"));

        // The box shows whether this client is selected. The old listener is dropped first, so
        // that setting the box does not change the selection of the row's previous client.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selected.contains(clients.get(position)));

        // The lambda captures the bind-time position; for example, a row bound at 3 adds or
        // removes clients.get(3) until it is bound again.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isCheked) -> {
            if (isCheked){

                // Each check adds the client once. Because binding sets the box from selected
                // while the listener is detached, a rebind does not add the client a second time.
                selected.add(clients.get(position));

                Log.i("Seleccionados", String.valueOf(selected.size()));
            }
            else {

                selected.remove(clients.get(position));

                Log.i("Seleccionados", String.valueOf(selected.size()));
            }
        });
    }

    @NonNull
    @Override
    public SelectableClientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cliente_row_rutero,parent,false);

        return new SelectableClientHolder(view);
    }

    public static class SelectableClientHolder extends RecyclerView.ViewHolder{

        public TextView nameView, addressView, lastVisitView;

        public CheckBox checkBox;

        public SelectableClientHolder(@NonNull View itemView) {

            super(itemView);

            nameView = itemView.findViewById(R.id.tvNombreCliente);

            addressView = itemView.findViewById(R.id.tvDireccionCliente);

            lastVisitView = itemView.findViewById(R.id.tvUltimaVisista);

            checkBox = itemView.findViewById(R.id.cbCliente);
        }
    }
}
