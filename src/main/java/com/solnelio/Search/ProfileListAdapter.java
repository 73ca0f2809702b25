/*
 * RecyclerView adapter that shows a list of users, one row per model, with the name, an avatar
 * loaded through Glide and a status dot. A click on a row passes that row's model to the
 * ItemClickListener. The list is kept by reference, and addItems appends to it and then refreshes
 * every row.
 */
package com.solnelio.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.models.search.QbModel;
import com.solnelio.utils.GlideManagers;

import java.util.List;

public class ProfileListAdapter
  extends RecyclerView.Adapter
{
  private Context context;
  private final ItemClickListener listener;
  /**
   * Stored as given, so addItems changes the caller's list too; that list must support addAll.
   */
  private List<QbModel> users;
  
  public ProfileListAdapter(Context context, List<QbModel> users, ItemClickListener listener)
  {
    this.users = users;
    this.listener = listener;
    this.context = context;
  }
  
  /**
   * notifyDataSetChanged rebinds all rows, not just the new ones.
   */
  public void addItems(List<QbModel> newItems)
  {
    this.users.addAll(newItems);
    notifyDataSetChanged();
  }
  
  public void bindItem(UserViewHolder holder, int position)
  {
    holder.bind(this.users.get(position), this.listener, position);
  }
  
  public int getItemCount()
  {
    return this.users.size();
  }
  
  /**
   * The row is inflated with attachToRoot false because RecyclerView attaches it itself.
   */
  public UserViewHolder createHolder(ViewGroup parent, int viewType)
  {
    return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_user_status, parent, false));
  }
  
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  /**
   * onCreateViewHolder only ever creates UserViewHolder, so this cast always holds.
   */
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindItem((UserViewHolder)holder, position);
  }
  
  public class UserViewHolder
    extends RecyclerView.ViewHolder
  {
    private ImageView avatarImage;
    private TextView nameText;
    private ImageView statusImage;
    
    public UserViewHolder(View view)
    {
      super(view);
      this.nameText = ((TextView)view.findViewById(R.id.tvName));
      this.statusImage = ((ImageView)view.findViewById(R.id.imgStatus));
      this.avatarImage = ((ImageView)view.findViewById(R.id.imgUser));
    }
    
    /**
     * With a null listener, clicks do nothing.
     */
    private void dispatchClick(ProfileListAdapter.ItemClickListener clickListener, QbModel model, View view)
    {
      if (clickListener != null) {
        clickListener.onItemClick(model);
      }
    }
    
    public void bind(final QbModel model, final ProfileListAdapter.ItemClickListener clickListener, int position)
    {
      this.nameText.setText(model.getName());
      // The size check guards users.get(0). With a base of "B", id 7 and image "a.jpg", the URL
      // becomes "B/7/a.jpg".
      if ((!TextUtils.isEmpty(model.getImage())) && (ProfileListAdapter.this.users.size() > 0))
      {
        // Image URLs are built from the base URL carried by the first user
        String imageUrl = ProfileListAdapter.this.users.get(0).getImageUrl() + "/" + model.getId() + "/" + model.getImage();
        // The avatar is circle-cropped, and the placeholder shows while the image loads and if
        // loading fails.
        GlideManagers.getRequestManager(ProfileListAdapter.this.context).loadString(imageUrl).applyOptions(com.bumptech.glide.request.RequestOptions.circleCropTransform().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon)).into(this.avatarImage);
      }
      else
      {
        // Loading the placeholder explicitly replaces any avatar left over from an earlier use of
        // a recycled row.
        GlideManagers.getRequestManager(ProfileListAdapter.this.context).loadResourceId(R.drawable.place_holder_icon).into(this.avatarImage);
      }
      // Every row shows the green dot, whatever the model.
      this.statusImage.setImageResource(R.drawable.green_dot);
      // The listener is replaced on each bind, so a recycled row passes the model it currently
      // shows.
      this.itemView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dispatchClick(clickListener, model, view);
        }
      });
    }
  }
  
  /**
   * Receives the model of the clicked row.
   */
  public static abstract interface ItemClickListener
  {
    public abstract void onItemClick(QbModel model);
  }
}
