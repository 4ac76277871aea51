/*
 * Moves image files between local storage and the server. Uploads read a stored bitmap through
 * ImageHelper, turn it into bytes and post it with the token to uploadUrl. uploadPatientImage
 * marks the PatientImages record as uploaded and saves it through PatientImagesCntrl, while
 * uploadImage leaves the returned reference id in the imgRefId field. Downloads fetch
 * "attachment/fetch/<token>/<refId>", decode the file, save it under a given name, show it in an
 * ImageView and toggle a ProgressBar. imageLoder runs BitmapDownloaderTask, which loads a 100x100
 * thumbnail through the static tempCache and, when none exists, makes a tap on the thumbnail start
 * downloadPatientImage.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.entities.PatientImages;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.ImageCntrl;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.ImageHelper;
import com.melvania.webservice.service.WebService;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * This class contains necessary code to download particular image. Using image reference id and the name of the image.
 * 
 */
public class FetchImage {

	/**
	 * Static and shared by every instance, keyed by file name, and no entry is removed here. A
	 * missing file is not cached, so its thumbnail is read again once it is downloaded.
	 */
	static HashMap<String, Bitmap> tempCache= new HashMap<String, Bitmap>();
	/**
	 * Returns null when the record already has upload status 1 or when no local bitmap can be
	 * read. Otherwise it returns the same imageData object. The success handler updates that
	 * object in place, but only when the response carries a non-empty imageRefId.
	 */
	public static PatientImages uploadPatientImage(final Context context,
			final PatientImages imageData) {
		
		// already uploaded
		if (imageData.getUploadStatus()==1) {
			return null;
		}
		
		Bitmap blah = ImageHelper.getImage(context, ImageHelper.getImagePath(context), imageData.getImageName());
		
		if (blah == null) {
			return null;
		}
		
		// The bitmap is sent as bytes produced by ImageHelper.bitmapToByteArray, not as the stored
		// file itself.
		byte[] myByteArray = ImageHelper.bitmapToByteArray(blah);
		
		
		RequestParams rp = new RequestParams();
		// The multipart "file" part uses the image name as its file name. The token from
		// preferences goes with it as a plain "token" field.
		rp.put("file", new ByteArrayInputStream(myByteArray),
				imageData.getImageName());
		String token = new AppCredentialPreferences(context).getToken();
		rp.put("token", token);
		// images refers to the same object as imageData, so changes made in the handler show up in
		// the returned value.
		final PatientImages images = imageData;
		
		WebService.postSynchronous(uploadUrl,rp,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, "Service status:" + statusCode);

						int status = 0;
						String msg = "";
						String imgRefId = "";
						try {
							// The three fields are read in order. If "msg" is missing, the
							// JSONException is thrown before imageRefId is read, so the record is
							// not updated even when the server sent an id.
							status = response.getInt("status");
							msg = response.getString("msg");
							imgRefId = response.getString("imageRefId");
							// Only a non-empty reference id marks the record as uploaded and saves
							// it through controller.update. The "status" value is logged but not
							// checked.
							if (!TextUtils.isEmpty(imgRefId)) {
								
								PatientImagesCntrl controller= new PatientImagesCntrl();
								
								images.setUploadStatus(1);
								images.setImageReferanceId(imgRefId);
								
								controller.update(context,
										images);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.d("image", "status:" + status + " message:" + msg
								+ " refId:" + imgRefId);
					}

					// The failure overloads only log. The record keeps an upload status other than
					// 1, so a later call passes the check at the top and uploads again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.e(TAG, "Server error :-" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, org.json.JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e(TAG, "Server error :-" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e(TAG, "Server error :-" + statusCode);
					}
				},true);

		// This shows 1 only if the success handler ran before this line.
		Log.d(TAG, "image upload status:" + imageData.getUploadStatus());

		return imageData;

	}

	protected static final String TAG = "FetchImage";

	/**
	 * Set by the download success callbacks to the saved file name. The download methods return
	 * whatever this field holds when they return, so the value can come from an earlier download
	 * on the same instance.
	 */
	String status = null;

	/**
	 * Written only by the success handler of uploadImage and never reset, so a failed upload
	 * leaves the previous id in place.
	 */
	String imgRefId = null;

	public static String uploadUrl = "attachment/upload";

	/**
	 * view must contain R.id.imageThumb and R.id.progressBarImageDwnld. For example, a token "abc"
	 * and a reference id "42" give the URL "attachment/fetch/abc/42".
	 */
	public String downloadPatientImage(final Context context, final Image image,
			View view) {

		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageThumb);
		final ProgressBar pb = (ProgressBar) view
				.findViewById(R.id.progressBarImageDwnld);

		AppCredentialPreferences credentialPreferences = new AppCredentialPreferences(
				context);

		String token = credentialPreferences.getToken();
		String fetchUrl = "attachment/fetch/" + token + "/"
				+ image.getImgRefId();
		Log.d(TAG, "download refId:-" + image.getImgRefId());
		// Without a network this only logs, and the current status value is returned.
		if (Helper.isNetworkAvailable(context)) {
			WebService.getAsynchronousFile(fetchUrl,
					new FileAsyncHttpResponseHandler(context) {

						// onStart hides the image behind the progress bar, and onFinish swaps them
						// back, so the image view becomes visible again even after a failure.
						@Override
						public void onStart() {
							pb.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
							super.onStart();
						}

						@Override
						public void onFinish() {
							pb.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File errorResponse) {
							Log.e(TAG, "Server error :-" + statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File response) {
							Log.e(TAG, "fileName :-" + response.toString());
							FileInputStream fi;
							try {
								fi = new FileInputStream(response);
								Log.e(TAG, "fileName :-" + fi.toString());

								// The decoded bitmap is saved under image.getFileName(). When the
								// save returns a name, the controller chosen by type id records
								// download flag 1, and the full image is read back from storage
								// into the view.
								String filename = ImageHelper.saveImageToExternalStorage(context,
										BitmapFactory.decodeStream(fi), image.getFileName());
								if (!TextUtils.isEmpty(filename)) {
									ImageCntrl cntrl = getController(image);
									int count = cntrl.updateDownload(context,
											image, 1);
									Log.d(TAG, "count updated:" + count);
									
									Bitmap bitmap = ImageHelper.getImage(context, ImageHelper.getImagePath(context), image.getFileName());
									
									
									imageView.setImageBitmap(bitmap);
								}
								// status takes the saved name here even when it is empty, whereas
								// downloadImage sets it only for a non-empty name.
								status = filename;

								Log.e(TAG, "file Downloded:-" + status);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {

							}
						}
					});

		} else {
			Log.e(TAG, "NO network available");
		}

		return status;
	}

	/**
	 * Works like uploadPatientImage but updates no record. The reference id is passed back through
	 * the imgRefId field, and the method returns null when the local bitmap cannot be read.
	 */
	public String uploadImage(Context context, final String fileName) {

		Bitmap blah = ImageHelper.getImage(context, ImageHelper.getImagePath(context), fileName);

		if (blah == null) {
			return null;
		}

		byte[] myByteArray = ImageHelper.bitmapToByteArray(blah);

		RequestParams rp = new RequestParams();
		rp.put("file", new ByteArrayInputStream(myByteArray), fileName);
		String token = new AppCredentialPreferences(context).getToken();
		rp.put("token", token);
		WebService.postSynchronous(uploadUrl,rp,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, "Service status:" + statusCode);

						int status = 0;
						String msg = "";
						String imgRefId = "";
						try {
							status = response.getInt("status");
							msg = response.getString("msg");
							imgRefId = response.getString("imageRefId");
							if (!TextUtils.isEmpty(imgRefId)) {
								// FetchImage.this is needed because the local imgRefId above hides
								// the field.
								FetchImage.this.imgRefId = imgRefId;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.d(TAG, "status:" + status + " message:" + msg
								+ " refId:" + imgRefId);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.e(TAG, "Server error :-" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, org.json.JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e(TAG, "Server error :-" + statusCode);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e(TAG, "Server error :-" + statusCode);
					}
				},true);

		Log.d(TAG, "image upload status:" + imgRefId);

		// This is this upload's id only if the handler ran before the return. Otherwise it is an
		// earlier id or null.
		return imgRefId;

	}

	/**
	 * The caller supplies the progress bar and the image view. The download is saved under fName,
	 * and the view is reloaded from the name that the save returns.
	 */
	public String downloadImage(final Context context, final String imgRefId,
			final String fName, final ProgressBar pb, final ImageView iv) {

		AppCredentialPreferences credentialPreferences = new AppCredentialPreferences(
				context);

		String token = credentialPreferences.getToken();
		String fetchUrl = "attachment/fetch/" + token + "/" + imgRefId;
		Log.d(TAG, "download refId:-" + imgRefId);
		if (Helper.isNetworkAvailable(context)) {
			WebService.getAsynchronousFile(fetchUrl,
					new FileAsyncHttpResponseHandler(context) {

						@Override
						public void onStart() {
							pb.setVisibility(View.VISIBLE);
							iv.setVisibility(View.GONE);
							super.onStart();
						}

						@Override
						public void onFinish() {
							pb.setVisibility(View.GONE);
							iv.setVisibility(View.VISIBLE);
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File errorResponse) {
							Log.e(TAG, "Server error :-" + statusCode);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File response) {
							Log.e(TAG, "fileName :-" + response.getName());
							FileInputStream fi;
							try {
								fi = new FileInputStream(response);
								Log.e(TAG, "fileName :-" + fi.toString());

								String filename = ImageHelper.saveImageToExternalStorage(context,
										BitmapFactory.decodeStream(fi), fName);
								if (!TextUtils.isEmpty(filename)) {
									
									Bitmap bitmap = ImageHelper.getImage(context, ImageHelper.getImagePath(context), filename);
									
									iv.setImageBitmap(bitmap);
									status = filename;
								}

								Log.e(TAG, "file Downloded:-" + status);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {

							}
						}
					});

		} else {
			Log.e(TAG, "NO network available");
		}

		return status;
	}

	/**
	 * Type id 1 maps to PatientImagesCntrl and 2 to UserImagesCntrl. Any other id gives null,
	 * which callers must handle.
	 */
	public ImageCntrl getController(Image image) {
		ImageCntrl cntrl = null;
		switch (image.getTypeId()) {
		case 1:
			cntrl = new PatientImagesCntrl();
			break;

		case 2:
			cntrl = new UserImagesCntrl();
			break;

		default:
			break;
		}
		return cntrl;
	}

	/**
	 * The file name is passed to execute, but doInBackground reads the name from image instead of
	 * from its parameter.
	 */
	public void imageLoder(View view, Context context, Image image,
			FetchImage fci) {

		final BitmapDownloaderTask task = new BitmapDownloaderTask(view,
				context, image, fci);
		task.execute(image.getFileName());
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * Through this weak reference, onPostExecute can tell when the ImageView has been
		 * garbage-collected and then skip it.
		 */
		private final WeakReference<ImageView> imageViewReference;
		Context mContext;
		Image image;
		View view;
		ImageView imageView;
		FetchImage fetchImage;

		public BitmapDownloaderTask(View view, Context context, Image image,
				FetchImage fetchImage) {
			this.image = image;
			mContext = context;
			imageView = (ImageView) view.findViewById(R.id.imageThumb);
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.view = view;
			this.fetchImage = fetchImage;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap;

			// A cache hit skips the disk read. A miss decodes a 100x100 thumbnail, and only a
			// non-null result is cached.
			if (tempCache.containsKey(image.getFileName())) {
				bitmap = tempCache.get(image.getFileName());
			} else {
				bitmap = ImageHelper.getThumb(mContext,ImageHelper.getImagePath(mContext), image.getFileName(), 100, 100);
				if (bitmap != null) {
					tempCache.put(image.getFileName(), bitmap);
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task is handled like a missing thumbnail and goes down the
			// tap-to-download path.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					if (bitmap == null) {
						// no local copy yet: download on tap
						imageView.setClickable(true);
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// fileName is whatever downloadPatientImage returns, which is the
								// status field at that moment. The thumbnail is read and cached
								// under that name, not under image.getFileName().
								String fileName = fetchImage
										.downloadPatientImage(
												BitmapDownloaderTask.this.mContext,
												BitmapDownloaderTask.this.image,
												BitmapDownloaderTask.this.view);
								Bitmap bitmap = ImageHelper.getThumb(mContext,ImageHelper.getImagePath(mContext), fileName, 100,
										100);
								tempCache.put(fileName, bitmap);

							}
						});
					} else {
						// Turns off taps for a thumbnail that is already shown, so they do not
						// start a download.
						imageView.setClickable(false);

						imageView.setImageBitmap(bitmap);
					}

				}

			}
		}

	}

}
