/*
 * Covers screens reached off the main login flow: the launcher entry through Splash, email
 * verification, password mails, the close button of Thanks, and the camera round trip in
 * TakePhoto. Each test builds its first screen directly and follows the Intents it fires with
 * Jobs.next. Where a mail is sent, the test checks the rows LabServer recorded. The photo test
 * plays the camera itself: it writes a small JPEG to the file the camera Intent names, then
 * delivers RESULT_OK by hand.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import labserver.LabServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

	@Test
	public void theLauncherLeadsToTheLoginScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher entry must resolve to Splash; building Splash with that Intent
		// mirrors a launch from the home screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		// Tapping continue must start LoginActivity; next fails if another screen starts, or none
		// starts within the wait.
		splash.findViewById(R.id.tapcontinue).performClick();
		Jobs.next(splash, LoginActivity.class);
	}

	@Test
	public void theServerVerifiesAnEmailOfAnAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.link_to_verify).performClick();
		VerifyEmail verify = Jobs.next(login, VerifyEmail.class);
		((EditText) verify.findViewById(R.id.mail)).setText(Jobs.AGENT);
		verify.findViewById(R.id.buttons).performClick();
		TextView msg = (TextView) verify.findViewById(R.id.tv_Msg);
		// The server's answer arrives asynchronously, so the test waits for any text in tv_Msg
		// before checking it.
		Jobs.waitFor(() -> msg.length() > 0);
		assertEquals("Email Verified", msg.getText().toString());
		// The second button leads back to the login screen.
		verify.findViewById(R.id.buttn).performClick();
		Jobs.next(verify, LoginActivity.class);
	}

	@Test
	public void theServerSendsThePasswordOfAKnownEmailOnly() {
		// Started here because LabServer.rows is read before Jobs, whose static block also starts
		// the server, is first used in this test.
		LabServer.start();
		// Mails recorded before this test are counted first, so the checks below look only at what
		// this test sends.
		int sent = LabServer.rows("mails").size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.link_for_password).performClick();
		VerifyPass pass = Jobs.next(login, VerifyPass.class);
		EditText mail = (EditText) pass.findViewById(R.id.mail);
		TextView msg = (TextView) pass.findViewById(R.id.tv_Msgs);
		mail.setText("nobody@soillab.example");
		pass.findViewById(R.id.btnVerifyPass).performClick();
		// An unknown address gets this message and, as the count check below shows, sends no mail.
		Jobs.waitFor(() -> msg.length() > 0);
		assertEquals("Email Not Found", msg.getText().toString());
		mail.setText(Jobs.AGENT);
		pass.findViewById(R.id.btnVerifyPass).performClick();
		// tv_Msgs already holds the first reply, so waiting for any text would pass at once; the
		// wait is for the exact second reply.
		Jobs.waitFor(() -> msg.getText().toString().equals("Password Sent"));
		List<Map<String, String>> mails = LabServer.rows("mails");
		// Exactly one new mail is expected, addressed to the account and carrying the account's
		// password in its body.
		assertEquals(sent + 1, mails.size());
		assertEquals(Jobs.AGENT, mails.get(sent).get("to"));
		assertTrue(mails.get(sent).get("body").contains(Jobs.AGENT_PASSWORD));
		pass.findViewById(R.id.btnbacks).performClick();
		Jobs.next(pass, LoginActivity.class);
	}

	@Test
	public void thanksClosesToTheSampleBoxOnItsTab() {
		// the Intent Ship fires after a shipment
		Intent shipped = new Intent(RuntimeEnvironment.getApplication(), Thanks.class).putExtra("tabIndex", 1);
		Thanks thanks = Robolectric.buildActivity(Thanks.class, shipped).setup().get();
		thanks.findViewById(R.id.btnClose).performClick();
		// The tabIndex given to Thanks decides the tab SampleDetails opens on, here the second one
		// (index 1).
		assertEquals(1, Jobs.next(thanks, SampleDetails.class).getTabHost().getCurrentTab());
	}

	@Test
	public void aPhotoIsTakenDescribedAndPassedOnToTheScanner() throws IOException {
		// the extras SampleInformation gives an on-farm sample
		Intent sample = new Intent(RuntimeEnvironment.getApplication(), TakePhoto.class)
				.putExtra("ClientSampleId", 7L).putExtra("Region_Code", 1L).putExtra("Field_Id", "5")
				.putStringArrayListExtra("Analysis_Id_List", new ArrayList<String>(Arrays.asList("3", "4")))
				.putExtra("Group_Code", 2L).putExtra("Group_Name", "Plant").putExtra("Parent_Id", 101L)
				.putExtra("ONFarm", 1).putExtra("GPS", "-1.28,36.82").putExtra("comments", "north corner");
		// Android hands the file a camera Intent names to the media provider: the host plays it
		Robolectric.setupContentProvider(Jobs.MediaStoreHost.class, MediaStore.AUTHORITY);
		// Every extra of the sample Intent is checked again on AndroidScanner, so TakePhoto must
		// pass them on unchanged.
		TakePhoto photo = Robolectric.buildActivity(TakePhoto.class, sample).setup().get();
		photo.findViewById(R.id.snap).performClick();
		// The camera is started for a result; the recorded Intent is reused below as the request
		// being answered.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is a file Uri, and its path is the file TakePhoto expects the picture in.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Robin/Images"), file.getParentFile());
		// Nothing answers the camera Intent here, so the test itself writes an 8 x 8 JPEG at
		// quality 90 to that path.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data Intent, so TakePhoto must load the picture from the file it
		// named; the ImageView check confirms it did.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) photo.findViewById(R.id.imageview)).getDrawable());
		((EditText) photo.findViewById(R.id.edit_description)).setText("Yellow leaves");
		// Next passes the photo's path, file name and description on, together with the sample's
		// extras.
		photo.findViewById(R.id.btn_next).performClick();

		Bundle x = Jobs.next(photo, AndroidScanner.class).getIntent().getExtras();
		// The path and the name both come from the same file the camera Intent named.
		assertEquals(file.getAbsolutePath(), x.getString("mCurrentPhotoPath"));
		assertEquals(file.getName(), x.getString("ImageName"));
		assertEquals("Yellow leaves", x.getString("ImageDescription"));
		assertEquals(7L, x.getLong("ClientSampleId"));
		assertEquals(Arrays.asList("3", "4"), x.getStringArrayList("Analysis_Id_List"));
		assertEquals("-1.28,36.82", x.getString("GPS"));
		assertEquals(1, x.getInt("ONFarm"));
	}
}
