/*
 * Binds each HomeUserModel in the adapter's list to an inflated card view, filling name, location,
 * optional age, distance, photo and a super-like badge. getView reuses recycled views through a
 * ViewHolder kept in the view's tag, so the id lookups run once per inflated view. Photos load
 * through Glide from a URL built from baseUrl, the user id and the image name.
 */
package com.solnelio.Home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnelio.R;
import com.solnelio.models.home.HomeUserModel;

/**
 * Adapter for the user cards
 */
public class CardAdapter extends ArrayAdapter<HomeUserModel> {

    /**
     * Prefix for photo URLs: for base "b", id 7 and image "a.jpg", getView loads "b/7/a.jpg".
     */
    private String baseUrl;


    public CardAdapter(Context context, String baseUrl) {
        // Resource 0 is passed because getView inflates its own card layout and never uses
        // ArrayAdapter's default view; the item list starts empty.
        super(context, 0);
        this.baseUrl = baseUrl;


    }

    /**
     * The container for the views that show a card's information and image
     */
    private static class ViewHolder {
        public TextView nameView;
        public TextView cityView;
        public TextView ageView;
        public TextView distanceView;
        public ImageView imageView;
        public ImageView superLikeView;

        public ViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.item_tourist_spot_card_name);
            this.cityView = (TextView) view.findViewById(R.id.item_tourist_spot_card_city);
            this.ageView = (TextView) view.findViewById(R.id.tvAge);
            this.distanceView = (TextView) view.findViewById(R.id.tvDistance);
            this.imageView = (ImageView) view.findViewById(R.id.item_tourist_spot_card_image);
            this.superLikeView = (ImageView) view.findViewById(R.id.ivSuperLike);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means nothing is recycled, so the card is inflated without attaching
        // and its holder is stored in the tag for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {

            // A recycled view still carries the holder created when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HomeUserModel user = getItem(position);

        viewHolder.nameView.setText(user.getName());
        viewHolder.cityView.setText(user.getLocation());
        // Age is appended as ", 25" after the name; the empty-string branch clears text left over
        // from a recycled card.
        if (user.getAge() != null)
            viewHolder.ageView.setText(", " + user.getAge());
        else
            viewHolder.ageView.setText("");

        viewHolder.distanceView.setText(user.getDistance() + "  mi.");

        // A null or empty image name skips URL building; both branches start a Glide load, so a
        // recycled card never keeps the previous user's photo.
        if (!TextUtils.isEmpty(user.getImage()))
            Glide
                    .with(getContext())
                    .load(baseUrl + "/" + user.getId() + "/" + user.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.place_holder_icon)
                            .error(R.drawable.place_holder_icon))
                    .into(viewHolder.imageView);
        else
            Glide.with(getContext()).load(R.drawable.place_holder_icon).into(viewHolder.imageView);

        // Only a like type of 2 shows the badge; GONE hides it without reserving space.
        if (user.getLike_type() == 2) {
            viewHolder.superLikeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.superLikeView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
