/*
 * Supplies list rows for a list of ImagesPojo entries. Each row shows the display name of the
 * entry's Image, and loading the picture into the row is handed to the shared FetchImage, which is
 * given the row, the context, the Image and itself.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.interfaces.Image;
import com.melvania.pojo.ImagesPojo;
import com.melvania.webservice.util.FetchImage;
import com.selterel.R;

import java.util.ArrayList;

public class ImagesAdapter extends BaseAdapter {
 private static  String TAG=ImagesAdapter.class.getSimpleName();	
 
 Context mContext;
 FetchImage fetchImage;
 LayoutInflater mInflater;
 ArrayList<ImagesPojo> data;
 
 
 /**
  * Keeps a reference to the caller's list, not a copy, and reads row count and contents from it on
  * each call.
  */
 public ImagesAdapter(ArrayList<ImagesPojo> data,Context mContext,FetchImage fetchImage) {
	 this.data=data;
	 this.mContext=mContext;
	 this.fetchImage=fetchImage;
	 
	 this.mInflater=LayoutInflater.from(mContext);
}
	@Override
	public int getCount() {
		
		return data.size();
	}

	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Each call inflates a new row and ignores the recycled view argument, so every row gets
		// its own views for FetchImage to fill.
		final View sendView=mInflater.inflate(R.layout.adapter_images_list_row,null);
		final TextView textView=(TextView)sendView.findViewById(R.id.imageName);
		ImageView imageThumb=(ImageView)sendView.findViewById(R.id.imageThumb);
		Image image=data.get(position).getImage();
		
		textView.setText(image.getDisplayName());
		
		fetchImage.imageLoder(sendView,mContext,image,fetchImage);
		
		
		
		return sendView;
	}

}
