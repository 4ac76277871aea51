/*
 * Robolectric tests with native graphics for clinical images. MediaStoreOfTheDevice maps the
 * camera's output Uri back to a file, takePicture plays the camera by writing a coloured JPEG
 * there and fills the save dialog, and shownImages and thumb lay the list out and wait until
 * thumbnails decode. The tests cover pictures from a patient's screen and from the home tile, the
 * purchase prompt past 15 images, upload and re-download after a wipe, a 401 on a stale token, and
 * the open image dialog surviving a dark-mode rebuild. Tables are truncated before each test.
 */
package com.selterel;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.PatientImages;
import com.melvania.entities.UserImages;
import com.melvania.pojo.ImagesPojo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.ImageHelper;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.util.FetchImage;
import com.selterel.server.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clinical images: taking a picture from a patient's detail screen (footer 4) and from the home images tile; its upload and fetch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClinicalImagesTest {

    private Context context;
    /**
     * Kept so takePicture can turn the camera's output Uri into the file it must write.
     */
    private MediaStoreOfTheDevice media;
    /** The colour of the next photo the camera takes. */
    private int colour = Color.RED;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * The device's media store: before starting the camera the platform has it scan a file://
     * output (the app targets SDK 22) and hands the camera the content Uri it answers, which
     * stands for that file.
     */
    public static class MediaStoreOfTheDevice extends ContentProvider {
        /**
         * Scanned paths in call order; a path's Uri number is its position plus one.
         */
        private final List<String> scanned = new ArrayList<String>();

        /**
         * Each call appends the path and answers a Uri ending in the new count. The first call
         * gives .../media/1, the second .../media/2.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }

        /**
         * Reverses call: a Uri ending in 1 gives scanned.get(0), the first scanned path.
         */
        File fileOf(Uri uri) {
            return new File(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The capture flow reads the photo through fileOf, so queries, inserts, updates and
            // deletes answer null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Empty tables (the database outlives a test) and the device's media store. */
    @Before
    public void emptyTables() {
        context = RuntimeEnvironment.getApplication();
        Helper.truncateAllTAble(context);
        // Registered under the media store's authority, so the platform's scan call on that
        // authority reaches this instance.
        media = Robolectric.buildContentProvider(MediaStoreOfTheDevice.class).create(MediaStore.AUTHORITY).get();
    }

    private long patient(String first) {
        long now = System.currentTimeMillis();
        Patient p = new Patient(first, "Test", "Fracture", "4", now, 0, 0, "", 0, 1, 1, 0, 0, 0, 0, "Ward 2", "");
        // The insert Uri ends in the new patient's local id, which every later lookup uses.
        long id = ContentUris.parseId(new PatientCntrl().insert(context, p));
        // Each test patient also gets an admission row dated now and created by User 1.
        new PatientAdmissionDischCntrl().insert(context, new PatientAdmissionDisch(0, id, 0, now, 0, "User 1", 1));
        return id;
    }

    private Activity detailImages(long patientId) throws Exception {
        Intent in = new Intent(context, PatientDetailActivityNew.class);
        in.putExtra("patient_id", patientId);
        Activity screen = LaunchExample.start(in);
        // Tapping the tools footer and idling puts the images fragment, with its take-picture
        // button, on screen.
        screen.findViewById(R.id.pms_frag_pf_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Taps "take picture"; the camera app writes a red photo where the intent asks and returns; the
     * picture is saved with the note, and with the patient whose name starts so when one is given.
     */
    private void takePicture(final FragmentActivity screen, String note, String patient) throws Exception {
        // Taken before the tap, so the wait below needs a rise in the total of patient and user
        // images, whichever table gets the new row.
        final int count = imageCount();
        screen.findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 image in the current colour, saved as a JPEG at quality 90 where the app
        // asked for it.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(media.fileOf(output));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, so the app must read the photo from the output it chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = screen.getSupportFragmentManager().findFragmentByTag("saveImg").getView();
        ((EditText) dialog.findViewById(R.id.image_add_notes)).setText(note);
        if (patient != null) {
            AutoCompleteTextView name = (AutoCompleteTextView) dialog.findViewById(R.id.image_assign_to_patient);
            name.setText(patient);
            // Idling after typing lets the autocomplete filter its names. Clicking position 0 then
            // picks the first match, such as Grace for "Gra".
            shadowOf(Looper.getMainLooper()).idle();
            name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        }
        dialog.findViewById(R.id.image_save_button).performClick();
        // The save completes asynchronously, so the test idles until the image count has gone up.
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageCount() > count;
            }
        });
    }

    private int imageCount() {
        return new PatientImagesCntrl().getPatientImagesCount(context) + new UserImagesCntrl().getUserImagesCount(context);
    }

    /** The names in the screen's image list, once each row shows its picture (the camera's red). */
    private List<String> shownImages(Activity screen, final int rows) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.images_list_lv);
        View root = screen.getWindow().getDecorView();
        // The window is measured and laid out at 480 by 800, so the ListView creates its row
        // views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only when exactly the expected number of rows exist and each thumbnail is
                // decoded.
                boolean red = list.getChildCount() == rows;
                for (int i = 0; i < list.getChildCount(); i++) {
                    Drawable thumb = ((ImageView) list.getChildAt(i).findViewById(R.id.imageThumb)).getDrawable();
                    int color = ((BitmapDrawable) thumb).getBitmap().getPixel(5, 5);
                    // Thresholds allow for JPEG loss: pixel (5,5) must have red above 200 and
                    // green and blue below 60.
                    red &= Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
                }
                return red;
            }
        });
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.imageName)).getText().toString());
        }
        return names;
    }

    @Test
    public void pictureTakenOnAPatientsScreenShowsInThatPatientsImages() throws Exception {
        // A second patient, so that images listed for Grace could not come from the only patient.
        patient("Other");
        long id = patient("Grace");
        FragmentActivity screen = (FragmentActivity) detailImages(id);
        takePicture(screen, "Wound day 3", null);

        ArrayList<PatientImages> images = new PatientImagesCntrl().getImagesByPatient(context, id);
        assertEquals(1, images.size());
        PatientImages image = images.get(0);
        assertEquals("Wound day 3", image.getImageNote());
        // Name is local id, then created time, then ".png". With id 2 and time 5000 that gives
        // 25000.png.
        assertEquals(id + "" + image.getCreatedTime() + ".png", image.getImageName());
        // The single row's title is the picture's created time formatted by getNotesDateTime.
        assertEquals(Arrays.asList(Helper.getNotesDateTime(image.getCreatedTime())), shownImages(screen, 1));
    }

    @Test
    public void picturesTakenFromTheHomeTileAreTheUsersOrThePatientChosen() throws Exception {
        long id = patient("Grace");
        Activity first = LaunchExample.start(new Intent(context, HomeScreen.class));
        // Without the disclaimer preference, the first HomeScreen needs ok tapped; it then starts
        // the home with its tiles.
        first.findViewById(R.id.ok).performClick();
        Activity home = LaunchExample.start(shadowOf(first).getNextStartedActivity());
        home.findViewById(R.id.clinical_images_ll).performClick();
        FragmentActivity images = (FragmentActivity) LaunchExample.start(shadowOf(home).getNextStartedActivity());
        takePicture(images, "Rash, left forearm", null);
        // The first picture has no patient and becomes a user image; the second is assigned to
        // Grace.
        takePicture(images, "Wound day 5", "Gra");

        ArrayList<UserImages> mine = new UserImagesCntrl().getImages(context);
        assertEquals(1, mine.size());
        assertEquals("Rash, left forearm", mine.get(0).getNote());
        ArrayList<PatientImages> hers = new PatientImagesCntrl().getImagesByPatient(context, id);
        assertEquals(1, hers.size());
        assertEquals("Wound day 5", hers.get(0).getImageNote());
        List<String> shown = shownImages(images, 2);
        assertTrue(shown.contains(Helper.getNotesDateTime(mine.get(0).getCreatedTime())));
        assertTrue(shown.contains(Helper.getNotesDateTime(hers.get(0).getCreatedTime())));
    }

    /** Images the user has taken earlier. */
    private void storeImages(long patientId, int count) {
        for (int i = 0; i < count; i++) {
            PatientImages image = new PatientImages();
            image.setCreatedTime(System.currentTimeMillis());
            // Names are the patient id followed by the loop index, such as 70.png and 71.png for
            // patient 7.
            image.setImageName(patientId + "" + i + ".png");
            image.setImageNote("");
            image.setPatientLocalId(patientId);
            image.setCreatedById(new AppSharedUserPreferences(context).getUserId());
            new PatientImagesCntrl().insert(context, image);
        }
    }

    /** What tapping "take picture" starts: the screen's class name, or the camera's action. */
    private static Intent takePicture(Activity screen) {
        screen.findViewById(R.id.take_picture).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String named(Intent started) {
        // Explicit intents give their class name, and the camera's implicit intent gives its
        // action.
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    @Test
    public void withoutThePurchaseFifteenImagesSendTakingAnotherToPurchaseExpire() throws Exception {
        // a logged-in user of no organisation, as a successful login leaves the preferences
        new AppSharedUserPreferences(context).setUserId(41L);
        new AppCredentialPreferences(context).setEmailId("ada@example.org");
        new AppCredentialPreferences(context).setPasswrd("secret1");
        long id = patient("Grace");
        // Fourteen stored images still let the camera start.
        storeImages(id, 14);
        Activity screen = detailImages(id);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, named(takePicture(screen)));

        // The fifteenth image makes the next tap start PurchaseExpire instead.
        storeImages(id, 1);
        Intent purchase = takePicture(screen);
        assertEquals(PurchaseExpire.class.getName(), named(purchase));

        // the home images tile prompts past 15 images
        storeImages(id, 1);
        Intent tile = new Intent(context, PatientListActivity.class);
        // Extra FromActivity 5 opens PatientListActivity as the images screen, as the home tile
        // does.
        tile.putExtra("FromActivity", 5);
        assertEquals(PurchaseExpire.class.getName(), named(takePicture(LaunchExample.start(tile))));

        // the billing stand-in answers unpaid: buying fails and the limit holds
        LaunchExample.start(purchase).findViewById(R.id.purchaseExp_btn_purchase).performClick();
        // After the failed purchase the status is not ALLOW, and taking a picture still leads to
        // PurchaseExpire.
        assertTrue(AppPreferences.getEMRPurchaseStatus(context) != AppPreferences.PURCHASE_EMR_STAUSE_ALLOW);
        assertEquals(PurchaseExpire.class.getName(), named(takePicture(screen)));
    }

    /** The images screen the home tile opens for a logged-in user (through the PIN screen). */
    private FragmentActivity imagesScreen() throws Exception {
        return (FragmentActivity) LaunchExample.start(new Intent(context, PatientListActivity.class).putExtra("FromActivity", 5));
    }

    /** The thumbnail of the screen's image row whose image is of that kind. */
    private static ImageView thumb(FragmentActivity screen, final Class<?> kind) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.images_list_lv);
        // A one-element array, because the anonymous Callable can only capture final locals yet
        // must hand the row back.
        final View[] row = new View[1];
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout is repeated on every try, because rows appear only after the adapter has
                // loaded its items.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Matches on the class of the item's image; if several rows match, the last
                    // one wins.
                    if (kind.isInstance(((ImagesPojo) list.getItemAtPosition(i)).getImage())) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return (ImageView) row[0].findViewById(R.id.imageThumb);
    }

    /** Taps the row of the image of that kind; returns the picture of the dialog it opens. */
    private static ImageView open(FragmentActivity screen, Class<?> kind) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.images_list_lv);
        // The thumbnail's grandparent is the row view. Its child index is passed as the position,
        // which matches the item position while the list starts at its first row.
        View row = (View) thumb(screen, kind).getParent().getParent();
        list.performItemClick(row, list.indexOfChild(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped row opens the dialog fragment tagged "showImag"; its own imageThumb holds the
        // larger picture.
        return (ImageView) screen.getSupportFragmentManager().findFragmentByTag("showImag").getView().findViewById(R.id.imageThumb);
    }

    /** Idles until the view shows a picture of that colour. */
    private static void waitUntilShown(final ImageView view, final int colour) throws Exception {
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable && similar(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5), colour);
            }
        });
    }

    /**
     * Sum of absolute channel differences below 90. Pure red against (230,20,10) gives 25+20+10 =
     * 55, which counts as similar.
     */
    private static boolean similar(int shown, int colour) {
        return Math.abs(Color.red(shown) - Color.red(colour)) + Math.abs(Color.green(shown) - Color.green(colour))
                + Math.abs(Color.blue(shown) - Color.blue(colour)) < 90;
    }

    private byte[] file(String name) throws Exception {
        // Files are read from the app's image directory under the stored file name.
        return Files.readAllBytes(new File(ImageHelper.getImagePath(context), name).toPath());
    }

    @Test
    public void syncedPicturesAreFetchedBackByTheirDownloadOnAWipedInstall() throws Exception {
        Records.addGoogleAccount("doctor@gmail.com");
        Records.signUp("fetch@images.example", "secret1", "Ida", "Fetch");
        patient("Grace");
        FragmentActivity screen = imagesScreen();
        takePicture(screen, "Wound day 5", "Gra");
        colour = Color.BLUE;
        takePicture(screen, "Rash, left forearm", null);
        // Running the started services uploads both pictures and their records.
        Records.runStartedServices();
        String hers = new PatientImagesCntrl().getImages(context).get(0).getImageName();
        String mine = new UserImagesCntrl().getImages(context).get(0).getFileName();
        // Bytes of the patient picture as taken, compared with what the download writes back.
        byte[] taken = file(hers);

        // A wiped install: no local files, and a new process has no thumbnails in memory.
        Records.logOut();
        // Deletes every local image file, and each delete must succeed.
        for (File file : new File(ImageHelper.getImagePath(context)).listFiles()) {
            assertTrue(file.delete());
        }
        // FetchImage's static tempCache is cleared by reflection, so no thumbnail survives from
        // before the wipe.
        Field cache = FetchImage.class.getDeclaredField("tempCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Records.logIn("fetch@images.example", "secret1");
        // The sync after login brings the image records back without their files.
        Records.runStartedServices();

        screen = imagesScreen();
        final ImageView thumb = thumb(screen, PatientImages.class);
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The thumbnail becomes clickable once it offers a download of the missing file;
                // tapping starts the fetch.
                return thumb.isClickable();
            }
        });
        thumb.performClick();
        waitUntilShown(thumb, Color.RED);
        // The downloaded file has the same bytes as the original.
        assertArrayEquals(taken, file(hers));
        // the screen opened again shows the fetched picture
        ImageView again = thumb(imagesScreen(), PatientImages.class);
        waitUntilShown(again, Color.RED);
        // Reopened, the screen shows the file from disk and the thumbnail no longer offers a
        // download.
        assertFalse(again.isClickable());

        // the user's own picture, opened, offers its download, which shows it
        ImageView shown = open(screen, UserImages.class);
        shown.performClick();
        waitUntilShown(shown, Color.BLUE);
        assertTrue(new File(ImageHelper.getImagePath(context), mine).isFile());
        // Opening the user image's dialog and tapping it downloads the file and sets its download
        // status to 1.
        assertEquals(1, new UserImagesCntrl().getImages(context).get(0).getDownloadStatus());
    }

    @Test
    public void downloadWithAStaleTokenIsRefusedUntilASyncRenewsTheToken() throws Exception {
        Records.addGoogleAccount("doctor@gmail.com");
        Records.signUp("stale@images.example", "secret1", "Sid", "Tale");
        FragmentActivity screen = imagesScreen();
        colour = Color.BLUE;
        takePicture(screen, "Rash, left forearm", null);
        Records.runStartedServices();
        // The uploaded user picture's file is deleted, so showing it needs a download.
        File mine = new File(ImageHelper.getImagePath(context), new UserImagesCntrl().getImages(context).get(0).getFileName());
        assertTrue(mine.delete());
        // Another install of the account logs in: this install's token is stale.
        Records.read(StandInServer.start() + StandInServer.API_PATH + "authenticate/fetchToken?email=stale@images.example&pass=secret1");

        final ImageView shown = open(screen, UserImages.class);
        shown.performClick();
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FetchImage")) {
                    // FetchImage logs this line when the server answers 401.
                    if (item.msg.equals("Server error :-401")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The refused download leaves no file behind.
        assertFalse(mine.exists());

        // A sync through EmrService renews the token; the same tap then downloads and shows the
        // blue picture.
        context.startService(new Intent(context, EmrService.class).setAction(EmrService.ACTION_SYNC));
        Records.runStartedServices();
        shown.performClick();
        waitUntilShown(shown, Color.BLUE);
        assertTrue(mine.isFile());
    }

    @Test
    public void anOpenImageShowsAgainAndClosesAfterDarkModeRebuildsThePatientsScreen() throws Exception {
        long id = patient("Grace");
        storeImages(id, 1);
        ActivityController<PatientDetailActivityNew> screen = Robolectric.buildActivity(PatientDetailActivityNew.class,
                new Intent(context, PatientDetailActivityNew.class).putExtra("patient_id", id)).setup();
        screen.get().findViewById(R.id.pms_frag_pf_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(screen.get(), PatientImages.class);

        Configuration dark = new Configuration(screen.get().getResources().getConfiguration());
        // Night mode changes uiMode; the controller's configurationChange then rebuilds the
        // activity.
        dark.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        screen.configurationChange(dark);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found again by its tag in the rebuilt activity, and its dialog is
        // showing.
        DialogFragment shown = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("showImag");
        assertTrue(shown.getDialog().isShowing());
        // Back on the restored dialog dismisses it and removes the fragment.
        shown.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("showImag"));
    }
}
