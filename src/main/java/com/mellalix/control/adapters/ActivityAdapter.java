/*
 * Lists activity option strings in a dialog and, on a tap, writes the chosen option into the visit
 * form held by the listener. The adapter only binds each string to a text row. Each holder keeps
 * the listener and the dialog and does the work in its click handler. That handler casts the
 * listener to FormularioVisita and adds the option to its activeChips, allowing at most two and no
 * duplicates. It then shows the amount and signature sections tied to that option and dismisses
 * the dialog on every tap, whether the option was accepted or refused.
 */
package com.mellalix.control.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.control.FormularioVisita;
import com.mellalix.control.R;
import com.mellalix.control.Utils;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityHolder> {

    public AlertDialog dialog;
    public List<String> items;
    /**
     * Its interface declares no methods and the adapter only passes it on to each holder, where it
     * is used as the form itself.
     */
    public ActivityListener listener;

    public interface ActivityListener{

    }

    public ActivityAdapter(List<String> items, ActivityListener listener, AlertDialog dialog) {

        this.items = items;

        this.listener = listener;

        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityHolder holder, int position) {

        holder.activityText.setText(items.get(position));
    }

    @NonNull
    @Override
    public ActivityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_actividad,parent,false);

        return new ActivityHolder(view, listener, dialog);
    }

    public static class ActivityHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView activityText;

        public ActivityListener listener;

        public AlertDialog dialog;

        public ActivityHolder(@NonNull View itemView, ActivityListener listener, AlertDialog dialog) {

            super(itemView);

            activityText = itemView.findViewById(R.id.tvActividad);

            this.listener = listener;

            this.dialog = dialog;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The listener given to the adapter must be a FormularioVisita instance, or this cast
            // throws ClassCastException on the first tap.
            FormularioVisita formularioVisita = (FormularioVisita)listener ;

            // This position indexes selectedChips, not items, so both lists must hold the same
            // options in the same order.
            int indice = getAdapterPosition();

            // at most two activities can be selected at once
            if (formularioVisita.activeChips.size() < 2) {
                // A repeated tap on an option already active leaves activeChips and the chip text
                // unchanged, but the section checks below still run.
                if (!formularioVisita.activeChips.contains(formularioVisita.selectedChips.get(indice))) {
                    formularioVisita.activeChips.add(formularioVisita.selectedChips.get(indice));
                    formularioVisita.chipInput.setText(formularioVisita.activeChips);
                }

                // Sections are only made visible here, never hidden, so a second option adds its
                // section next to the first; for example, venta then cobro leaves both amount
                // layouts and the signature shown.
                if (formularioVisita.selectedChips.get(indice).equals(formularioVisita.getString(R.string.venta))) {
                    formularioVisita.ventaAmountLayout.setVisibility(View.VISIBLE);
                    formularioVisita.signatureLayout.setVisibility(View.VISIBLE);
                }

               else if (formularioVisita.selectedChips.get(indice).equals(formularioVisita.getString(R.string.cobro))) {
                    formularioVisita.cobroAmountLayout.setVisibility(View.VISIBLE);
                    formularioVisita.signatureLayout.setVisibility(View.VISIBLE);
                }

               else if (formularioVisita.selectedChips.get(indice).equals(formularioVisita.getString(R.string.entrega))) {
                    formularioVisita.entregaAmountLayout.setVisibility(View.VISIBLE);
                    formularioVisita.signatureLayout.setVisibility(View.VISIBLE);
                }

               // a closed visit keeps only that option and hides and clears the other sections
               else if (formularioVisita.selectedChips.get(indice).equals(formularioVisita.getString(R.string.cerrado))) {
                    // Clearing before adding lets cerrado replace a single active option: with one
                    // chip active the size check passes, and the list ends holding only cerrado.
                    formularioVisita.activeChips.clear();
                    formularioVisita.activeChips.add(formularioVisita.selectedChips.get(indice));
                    formularioVisita.chipInput.setText(formularioVisita.activeChips);
                    formularioVisita.signatureLayout.setVisibility(View.GONE);
                    formularioVisita.ventaOrderInput.setText("");
                    formularioVisita.cobroOrderInput.setText("");
                    formularioVisita.detailInput.setText("");
                    formularioVisita.ventaAmountInput.setText("");
                    formularioVisita.cobroAmountLayout.setVisibility(View.GONE);
                    formularioVisita.ventaAmountLayout.setVisibility(View.GONE);
                    formularioVisita.entregaAmountLayout.setVisibility(View.GONE);
                }
            }
            else {
                // With two chips already active, every tap, cerrado included, only shows this
                // toast.
                Utils.showToast(formularioVisita.getApplicationContext(), formularioVisita.getString(R.string.maximo_dos_opciones));
            }
            // Runs for accepted and refused taps alike, so the dialog closes after each choice.
            dialog.dismiss();
        }
    }
}
