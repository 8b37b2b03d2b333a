/*
 * Shows a list of EmailsModel entries as rows with a date, a user name and a description. Only one
 * row layout and holder type is used.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevel.android.R;
import com.garmevel.android.models.EmailsModel;
import com.garmevel.android.viewHolders.EmailsViewHolder;

import java.util.List;

public class EmailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * Typed as Object, but every element bound is cast to EmailsModel.
     */
    private List<Object> items;

    public EmailsRecyclerViewAdapter(Context context, List<Object> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_list_item, parent, false);
        return new EmailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Every position gets an EmailsViewHolder, because onCreateViewHolder never makes any
        // other kind.
        configureEmailsViewHolder((EmailsViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    private void configureEmailsViewHolder(EmailsViewHolder holder, int position)
    {
        // An element of any other type throws ClassCastException here.
        EmailsModel emailsModel = (EmailsModel) items.get(position);

        // For a null element the recycled row keeps whatever text it showed before.
        if (emailsModel != null)
        {
            holder.getTvDate().setText(emailsModel.getDate());
            holder.getTvUserName().setText(emailsModel.getUserName());
            holder.getTvDescription().setText(emailsModel.getDescription());
        }
    }
}
