/*
 * Shows one stored picture full-size, found by the "imgName" argument in the app's image folder.
 * When no bitmap comes back, a download icon stands in. Tapping the icon hands FetchImage the
 * image row, looked up by "imgID" and "imgType", together with the dialog's root view. Dismissals
 * are passed on to an optional listener, and the dialog dismisses itself when destroyed.
 */
package com.melvania.dialogfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.interfaces.Image;
import com.melvania.utility.ImageHelper;
import com.melvania.webservice.util.FetchImage;
import com.selterel.R;

public class ShowImageDialog extends DialogFragment {
	
	/**
	 * Created in onCreate, which runs before onCreateView, so it is ready by the time the download
	 * icon can be tapped.
	 */
	FetchImage fetchImage;
	String imgName;
	long imgId;
	long patientId;
	private DialogInterface.OnDismissListener onDismissListener;



    /**
     * Held only in this instance; a copy of the fragment rebuilt by the system starts with no
     * listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_FRAME, theme = R.style.Theme_AppCompat_DialogWhenLarge;
		
		setStyle(style, theme);
		fetchImage=new FetchImage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		final View v = inflater.inflate(R.layout.fragment_dialog_show_img, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageThumb);
		imgName=getArguments().getString("imgName");
		imgId=getArguments().getLong("imgID");
		final Context mContext= getActivity();
		// The image row is looked up by the "imgID" argument, in the table of its "imgType", up
		// front, because the download click needs it.
		final Image image = getArguments().getInt("imgType", Image.PATIENT_IMAGE) == Image.USER_IMAGE
				? new UserImagesCntrl().getImagesByDeviceId(mContext, imgId) : new PatientImagesCntrl().getImagesByDeviceId(mContext, imgId);

		
		// A null result selects the download icon below instead of the picture.
		Bitmap bitmap= ImageHelper.getImage(mContext, ImageHelper.getImagePath(mContext), imgName);
		
		if(bitmap==null)
		{
			
			imageView.setImageResource(R.drawable.ic_action_download);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					fetchImage.downloadPatientImage(mContext, image,  v);
				}
			});
		}
		else{		
		imageView.setImageBitmap(bitmap);
		}
		getDialog().setTitle(null);
		return v;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is told before the fragment's own dismiss handling runs.
		if(onDismissListener!=null)
			onDismissListener.onDismiss(dialog);
		super.onDismiss(dialog);
	}
	
	@Override
	public void onDestroy() {
		// A destroyed fragment manager takes no more transactions, as when the screen is rebuilt.
		if(!getFragmentManager().isDestroyed())
			dismiss();
		super.onDestroy();
	}
	
	

	
}
