/*
 * Shows user rows with name, username, phone and photo, reports taps with the tapped ParseUser,
 * and filters the rows by name. users is the caller's list, which the adapter shows and which each
 * filter rewrites in place. allUsers is a copy taken at construction, and every search reads it.
 * Clicks index users, so they resolve against the filtered rows.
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
import com.mellalix.control.R;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> implements Filterable {

    public List<ParseUser> users;

    /**
     * Copied once in the constructor, so users added to the caller's list later are never
     * searched.
     */
    public List<ParseUser> allUsers;

    public UserListener listener;

    public Context context;

    public interface UserListener{
        void onUserClicked(ParseUser user);
    }

    public UserAdapter(List<ParseUser> users, UserListener listener, Context context) {

        this.users = users;

        this.listener = listener;

        this.allUsers = new ArrayList<>(users);

        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Placeholder and error both use ic_profile, so a photo that fails to load looks the same as a
     * user with no photo.
     */
    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {

        holder.nameView.setText(users.get(position).getString("nombre"));

        // The username fills the email text view.
        holder.emailView.setText(users.get(position).getUsername());

        holder.phoneView.setText(users.get(position).getString("telefono"));

        // With no "foto" file, the row shows the profile placeholder instead of a recycled photo.
        if (users.get(position).getParseFile("foto") != null)
            Glide.with(context).load(Objects.requireNonNull(users.get(position).getParseFile("foto")).getUrl()).placeholder(R.mipmap.ic_profile).error(R.mipmap.ic_profile).into(holder.photoView);
        else {
            // Clearing cancels any pending Glide load into this recycled view, so a late photo of
            // the row's previous user cannot replace the placeholder.
            Glide.with(context).clear(holder.photoView);
            holder.photoView.setImageResource(R.mipmap.ic_profile);
        }
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_users,parent,false);

        return new UserHolder(view,listener);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {

            List<ParseUser> filterList = new ArrayList<>();

            // An empty query brings back every user from allUsers.
            if (charSequence.toString().isEmpty())
                filterList.addAll(allUsers);
            else {

                String input = charSequence.toString().toLowerCase().trim();

                for (ParseUser allUser : allUsers) {

                    // Only "nombre" is searched, not the username or phone, and requireNonNull
                    // throws if any user lacks a name.
                    if (Objects.requireNonNull(allUser.getString("nombre")).toLowerCase().contains(input))
                        filterList.add(allUser);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filterList;

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Refilling in place keeps users the same object that getItemCount and onClick read.
            users.clear();

            users.addAll((Collection<? extends ParseUser>) filterResults.values);

            notifyDataSetChanged();
        }
    };

    public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public CircleImageView photoView;

        public TextView nameView, emailView, phoneView;

        public UserListener listener;

        public UserHolder(@NonNull View itemView, UserListener listener) {

            super(itemView);

            photoView = itemView.findViewById(R.id.imProfile);

            nameView = itemView.findViewById(R.id.tvNombre);

            emailView = itemView.findViewById(R.id.tvEmail);

            phoneView = itemView.findViewById(R.id.tvMovil);

            this.listener  = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The listener receives the user at the filtered position. Any filter applied earlier
            // decides which user that is.
            listener.onUserClicked(users.get(getAdapterPosition()));
        }
    }
}
