/*
 * Feeds a list of users into grid rows that show name, age, city and photo, and reports row, like
 * and super-like taps to listeners. The adapter keeps the caller's list instance, so the owner
 * mutates that list and calls notifyDataSetChanged instead of passing a new one. Each bind redraws
 * the row from the model's liked and super-liked flags and reattaches listeners, since recycled
 * holders still carry the previous item's state.
 */
package com.solnelio.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.solnelio.R;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.utils.GlideManagers;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>SearchUsersAdapter</h1>
 * <p/>
 * This class purpose is to provide data for Search RecyclerView <br>
 */
public class SearchUsersAdapter extends RecyclerView.Adapter {

    private List<AuthenticationModel> users = new ArrayList<>();
    private final OnItemClickListener itemClickListener;
    private final OnLikeClickListener likeClickListener;
    private final OnSuperLikeClickListener superLikeClickListener;
    private Context context;

    public SearchUsersAdapter(Context context, List<AuthenticationModel> users,
                              OnItemClickListener itemClickListener, OnLikeClickListener likeClickListener, OnSuperLikeClickListener superLikeClickListener) {
        // Stores the caller's reference, not a copy, replacing the field's initial empty list.
        this.users = users;
        this.itemClickListener = itemClickListener;
        this.likeClickListener = likeClickListener;
        this.superLikeClickListener = superLikeClickListener;
        this.context = context;
    }

    /**
     * Inflates row_search_users for every view type.
     */
    public UserViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_users, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UserViewHolder) holder, position);
    }

    public void bindItem(UserViewHolder viewHolder, int position) {
        viewHolder.bind(users.get(position), itemClickListener, position);
    }


    public class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView ageText;
        private TextView cityText;
        private TextView likedText;
        private ImageView userImage;
        private ImageView likeButton;
        private ImageView superLikeButton;
        private ImageView likedIcon;
        private LinearLayout likedLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            ageText = (TextView) itemView.findViewById(R.id.tvAge);
            cityText = (TextView) itemView.findViewById(R.id.tvCity);
            likeButton = (ImageView) itemView.findViewById(R.id.imgLike);
            superLikeButton = (ImageView) itemView.findViewById(R.id.imgSLike);
            userImage = (ImageView) itemView.findViewById(R.id.imgUser);
            likedIcon = (ImageView) itemView.findViewById(R.id.ivLiked);
            likedLayout = (LinearLayout) itemView.findViewById(R.id.llIsLiked);
            likedText = (TextView) itemView.findViewById(R.id.tvLiked);
        }

        private void notifyItemClick(OnItemClickListener clickListener, AuthenticationModel item, View view) {
            if (clickListener != null)
                clickListener.onItemClick(view, item);
        }

        /**
         * The like and super-like listeners are called without a null check, so both must be
         * supplied for those buttons to work.
         */
        private void notifySuperLike(AuthenticationModel item, View view) {
            superLikeClickListener.onSuperLikeClick(view, item);
        }

        private void notifyLike(AuthenticationModel item, View view) {
            likeClickListener.onLikeItemClick(view, item);
        }

        public void bind(AuthenticationModel item, OnItemClickListener clickListener, int position) {

            nameText.setText(item.getName());
            // A null age leaves the age text empty; otherwise it reads like ", 25" after the name.
            if (item.getUserAge() != null)
                ageText.setText(", " + item.getUserAge());
            else
                ageText.setText("");
            cityText.setText(item.getLocation());

            // With a profile image, the URL joins the first list item's image_url, the user id and
            // the file name, so base B, id 7 and a.jpg give B/7/a.jpg, and the placeholder shows
            // while loading and on error. With no image, the placeholder drawable is loaded
            // directly.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.place_holder_icon);
            options.error(R.drawable.place_holder_icon);
            options.centerCrop();

            (!TextUtils.isEmpty(item.getProfile_image()) ? GlideManagers
                    .getRequestManager(context)
                    .load(users.get(0).getImage_url() + "/" + item.getId() + "/" + item.getProfile_image())
                    .apply(options) : GlideManagers
                    .getRequestManager(context)
                    .load(Integer.valueOf(R.drawable.place_holder_icon)))
                    .into(userImage);

            // Liked takes precedence over super-liked. Either state shows the badge and disables
            // both buttons, which then take no clicks. Otherwise the badge is hidden and the
            // buttons are re-enabled, which a recycled row needs.
            if (item.isLiked()) {
                likedLayout.setVisibility(View.VISIBLE);
                likeButton.setEnabled(false);
                superLikeButton.setEnabled(false);
                likedIcon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(likedIcon.getContext(), R.drawable.home_round_like));
                likedText.setText(likedIcon.getContext().getText(R.string.liked));
            } else if (item.isSuperLiked()) {
                likedLayout.setVisibility(View.VISIBLE);
                likeButton.setEnabled(false);
                superLikeButton.setEnabled(false);
                likedIcon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(likedIcon.getContext(), R.drawable.superlike_small_card));
                likedText.setText(likedIcon.getContext().getText(R.string.super_like));
            } else {
                likedLayout.setVisibility(View.GONE);
                likeButton.setEnabled(true);
                superLikeButton.setEnabled(true);
            }

            // Listeners are set on each bind so they capture the current item rather than one from
            // an earlier binding.
            itemView.setOnClickListener(v -> {
                notifyItemClick(clickListener, item, v);
            });

            likeButton.setOnClickListener(v -> notifyLike(item, v));

            superLikeButton.setOnClickListener(v -> notifySuperLike(item, v));
        }
    }

    /**
     * Receives the tapped row's view and its model; SearchFragment uses it to open that user's
     * detail screen.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, AuthenticationModel item);
    }

    public interface OnLikeClickListener {
        void onLikeItemClick(View view, AuthenticationModel item);
    }

    public interface OnSuperLikeClickListener {
        void onSuperLikeClick(View view, AuthenticationModel item);
    }
}
