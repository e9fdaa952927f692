/*
 * Drives the photo step. Snap builds a time-stamped JPEG path in the album folder and hands it to
 * the camera app. onActivityResult records that file's path and name and shows a preview. Next
 * forwards these values with the typed description. photoFile is shared between the snap click and
 * the result callback, so a result is only read after a snap in this same activity instance.
 */
package com.solrito.cropnutslabsservices;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photo step of an on-farm sample: the camera app takes a photo into the album folder, the user
 * describes it, and Next passes it on to AndroidScanner with the sample's extras.
 */
public class TakePhoto extends MenuAction {
	/**
	 * The request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int ACTION_TAKE_PHOTO = 1;
	AlbumStorageDirFactory mAlbumStorageDirFactory = new BaseAlbumDirFactory();
	/**
	 * Replaced on each snap, so only the latest photo is recorded.
	 */
	File photoFile;
	/**
	 * Both stay null until a capture succeeds; Next sends whatever they hold at that moment, null
	 * included.
	 */
	String mCurrentPhotoPath;
	String ImageName;
	ImageView imageview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.imageview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Take Photo");

		imageview = (ImageView) findViewById(R.id.imageview);
		final EditText edit_description = (EditText) findViewById(R.id.edit_description);

		Button snap = (Button) findViewById(R.id.snap);
		snap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera app writes the photo to this file (the folder the login screen makes)
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				// The timestamp has one-second resolution, so each file is named after the second
				// it was taken.
				photoFile = new File(mAlbumStorageDirFactory.getAlbumStorageDir("Robin/Images"), "IMG_" + timeStamp + ".jpg");
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the camera writes the full image to this file. The result
				// therefore reads photoFile and not the returned Intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
			}
		});

		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AndroidScanner.class);
				// Copies every extra of the incoming Intent, so the sample's details reach
				// AndroidScanner along with the photo fields.
				i.putExtras(getIntent());
				i.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
				i.putExtra("ImageName", ImageName);
				i.putExtra("ImageDescription", edit_description.getText().toString());
				startActivity(i);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTION_TAKE_PHOTO && resultCode == RESULT_OK) {
			// A cancelled or failed capture skips this block, so the earlier path, name and
			// preview stay as they were.
			mCurrentPhotoPath = photoFile.getAbsolutePath();
			ImageName = photoFile.getName();
			// Decodes the file at full size for the preview.
			imageview.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
		}
	}
}
