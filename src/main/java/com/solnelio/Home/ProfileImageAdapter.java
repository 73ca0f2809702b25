/*
 * A RecyclerView adapter that shows a profile's images as thumbnail rows, one per entry in
 * profile.getImages(). Each holder loads its image name through Glide and reports taps to the
 * listener with the row's adapter position. The item count and each bind read the current profile,
 * so setProfile changes what later binds show.
 */
package com.solnelio.Home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnelio.R;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.models.profile.ProfileModel;

public class ProfileImageAdapter
  extends RecyclerView.Adapter<ProfileImageAdapter.ImageViewHolder>
{
  private final ItemClickListener clickListener;
  private Context context;
  /**
   * Must be non-null with a non-null image list, because getItemCount and bindItem read it
   * directly.
   */
  private ProfileModel profile;
  
  public ProfileImageAdapter(Context context, ProfileModel profile, ItemClickListener clickListener)
  {
    this.profile = profile;
    this.clickListener = clickListener;
    this.context = context;
  }
  
  public int getItemCount()
  {
    return this.profile.getImages().size();
  }
  
  public void onBindViewHolder(ImageViewHolder holder, int position)
  {
    bindItem(holder, position);
  }
  
  public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createImageViewHolder(parent, viewType);
  }
  
  public void bindItem(ImageViewHolder holder, int position)
  {
    holder.bind(this.profile.getImages().get(position), this.clickListener);
  }
  
  /**
   * Only swaps the reference; rows already shown change only after the caller notifies the
   * adapter.
   */
  public void setProfile(ProfileModel profile)
  {
    this.profile = profile;
  }
  
  public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType)
  {
    // Inflates the row against the parent for layout params without attaching it; RecyclerView
    // attaches it.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_thumbnail, parent, false);
    return new ImageViewHolder(view);
  }
  
  public class ImageViewHolder
    extends RecyclerView.ViewHolder
  {
    private ImageView imageView;
    
    public ImageViewHolder(View view)
    {
      super(view);
      this.imageView = ((ImageView)view.findViewById(R.id.imgUser));
    }
    
    /**
     * Reads the position at tap time, so it follows moves. After removal, RecyclerView reports
     * NO_POSITION (-1) to the listener.
     */
    private void handleClick(ProfileImageAdapter.ItemClickListener listener, View view)
    {
      if (listener != null) {
        listener.onItemClick(getAdapterPosition());
      }
    }
    
    public void bind(ImageUploadModel.Image_Array image, ProfileImageAdapter.ItemClickListener listener)
    {
      // Shows a 10% size thumbnail first. The same placeholder drawable is used while loading and
      // when the load fails.
      com.bumptech.glide.Glide.with(ProfileImageAdapter.this.context).load(image.getImage_name()).thumbnail(0.1F).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon)).into(this.imageView);
      // Reassigned on every bind, so a recycled row always reports to the listener of its latest
      // bind.
      this.itemView.setOnClickListener(view -> handleClick(listener, view));
    }
  }
  
  public static abstract interface ItemClickListener
  {
    public abstract void onItemClick(int position);
  }
}
