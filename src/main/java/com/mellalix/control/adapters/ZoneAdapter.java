/*
 * Shows zone names in a dialog list and passes the tapped row's position, together with the
 * dialog, to the listener. The adapter itself never dismisses the dialog, so what happens after a
 * tap is left to the listener.
 */
package com.mellalix.control.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.R;

import java.util.List;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneHolder> {

    /**
     * The same dialog reference goes to every holder, so the listener receives it with each click.
     */
    public AlertDialog dialog;
    public List<String> zones;
    public ZoneListener listener;


    public interface ZoneListener{
        void onZoneClicked(int position, AlertDialog dialog);
    }

    public ZoneAdapter(List<String> zones, ZoneListener listener, AlertDialog dialog) {

        this.zones = zones;

        this.listener = listener;

        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneHolder holder, int position) {

        holder.zoneText.setText(zones.get(position));
    }

    @NonNull
    @Override
    public ZoneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zona,parent,false);

        return new ZoneHolder(view, listener, dialog);
    }

    public class ZoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView zoneText;

        public ZoneListener listener;

        public AlertDialog dialog;

        public ZoneHolder (@NonNull View itemView, ZoneListener listener, AlertDialog dialog) {

            super(itemView);

            zoneText = itemView.findViewById(R.id.txtNumZona);

            this.listener = listener;

            this.dialog = dialog;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The listener gets the index rather than the zone string; for example, tapping the
            // third row passes 2, which indexes zones. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while the row has no current position.
            listener.onZoneClicked(getAdapterPosition(), dialog);
        }
    }
}
