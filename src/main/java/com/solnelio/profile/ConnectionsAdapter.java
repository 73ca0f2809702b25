/*
 * Shows a list of connection models as rows, each with a circular profile image, a name, and chat
 * and unmatch buttons. onCreateViewHolder inflates a ConnectionViewHolder, and onBindViewHolder
 * hands the model and its position to bind. bind loads the image with Glide and hides or shows
 * parts of the row according to the model's match side. Taps go to three optional listener
 * interfaces given to the constructor, and removeItem deletes a row by position.
 */
package com.solnelio.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.models.profile.MyConnectionModel;

import java.util.List;

/**
 * Row adapter over a list shared with MyConnectionActivity. removeItem also changes the activity's
 * list.
 */
public class ConnectionsAdapter extends RecyclerView.Adapter
{
    /**
     * Held by reference and never copied, so getItemCount fails with a NullPointerException if the
     * constructor was given null.
     */
    private List<MyConnectionModel> items;
    private final OnConnectionClickListener clickListener;
    private OnUnmatchClickListener unmatchListener;
    private OnChatClickListener chatListener;
    private Context context;
    /**
     * Must be set before rows are bound, or string concatenation builds image URLs that begin with
     * "null/".
     */
    private String imageBaseUrl;

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setImageBaseUrl(String imageBaseUrl)
    {
        this.imageBaseUrl = imageBaseUrl;
    }

    public ConnectionsAdapter(Context context, List<MyConnectionModel> items, OnConnectionClickListener clickListener, OnChatClickListener chatListener, OnUnmatchClickListener unmatchListener)
    {
        this.items = items;
        this.clickListener = clickListener;
        this.unmatchListener = unmatchListener;
        this.chatListener = chatListener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createHolder only ever builds ConnectionViewHolder rows, whatever
        // the view type.
        bindConnection((ConnectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public ConnectionViewHolder createHolder(ViewGroup parent, int viewType)
    {
        // Passing false lets RecyclerView attach the row itself while the parent's layout params
        // still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_connection, parent, false);
        return new ConnectionViewHolder(view);
    }

    public void bindConnection(ConnectionViewHolder connectionViewHolder, int position)
    {
        // Unmatch removes by the holder's position at click time, which removals keep current.
        connectionViewHolder.bind(items.get(position), clickListener, position);
    }

    public void removeItem(int position)
    {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index onward, so the position each chat listener
        // captured in bind shifts down with them.
        notifyItemRangeChanged(position, items.size());
    }

    public class ConnectionViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private ImageView chatButton;
        private ImageView unmatchButton;
        private ImageView imageView;

        public ConnectionViewHolder(View itemView)
        {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvName);
            chatButton = itemView.findViewById(R.id.imgChat);
            unmatchButton = itemView.findViewById(R.id.imgUnmatch);
            imageView = (ImageView) itemView.findViewById(R.id.imgUser);
        }

        public void bind(MyConnectionModel item, OnConnectionClickListener clickListener, int position)
        {
            // One request is built per branch below and applied to imageView after the branches
            // join.
            com.bumptech.glide.RequestBuilder requestManager;
            com.bumptech.glide.request.RequestOptions options;

            if (item.getProfile_image() != null)
            {
                // Side 1 gets the same URL as the other side but is scaled to 18 by 18 pixels.
                if (item.getMatchSide() == 1)
                {
                    requestManager = com.bumptech.glide.Glide.with(context).load(imageBaseUrl + "/" + item.getUserId() + "/" + item.getProfile_image());
                    options = com.bumptech.glide.request.RequestOptions.circleCropTransform().override(18, 18);
                } else
                {
                    requestManager = com.bumptech.glide.Glide.with(context).load(imageBaseUrl + "/" + item.getUserId() + "/" + item.getProfile_image());
                    options = com.bumptech.glide.request.RequestOptions.circleCropTransform();
                }
                // The placeholder shows while loading and also on a load failure, such as a bad
                // URL.
                options = options.placeholder(R.drawable.place_holder_icon)
                    .error(R.drawable.place_holder_icon);


            } else
            {
                // With no image name, the placeholder drawable itself is loaded, so no URL is
                // built.
                requestManager = com.bumptech.glide.Glide.with(context).load(R.drawable.place_holder_icon);
                options = com.bumptech.glide.request.RequestOptions.circleCropTransform();
            }

            requestManager
                    .apply(options).into(imageView);

            if (item.getMatchSide() == 1)
            {
                // Hidden for side 1, so only rows of other sides can raise onUnmatchClick.
                unmatchButton.setVisibility(View.GONE);
                // Mask every letter of the name except the first and last of each word
                String pass = item.getName().replaceAll("\\B\\w\\B", "*");
                // For "Anna Lee" this shows "A**a L*e"; words of one or two letters stay whole.
                nameView.setText(pass);
            } else
            {
                unmatchButton.setVisibility(View.VISIBLE);
                nameView.setText(item.getName());
            }


            // Listeners are set again on every bind, so a recycled row drops the handlers and item
            // from its earlier position.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Every listener may be null, so each tap checks its listener and does nothing
                    // when it is missing.
                    if (clickListener != null)
                    {
                        clickListener.onConnectionClick(item);
                    }
                }
            });

            unmatchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (unmatchListener != null)
                    {
                        unmatchListener.onUnmatchClick(item, getAdapterPosition());
                    }
                }
            });

            chatButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (chatListener != null)
                    {
                        // Uses the position captured at bind time, which stays correct only while
                        // removals rebind the later rows.
                        chatListener.onChatClick(item, position);
                    }
                }
            });
        }
    }

    public interface OnConnectionClickListener
    {
        void onConnectionClick(MyConnectionModel model);
    }

    /**
     * Takes the position so a handler can pass it on to removeItem.
     */
    public interface OnUnmatchClickListener
    {
        void onUnmatchClick(MyConnectionModel model, int position);
    }

    public interface OnChatClickListener
    {
        void onChatClick(MyConnectionModel model, int position);
    }
}
