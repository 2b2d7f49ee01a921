/*
 * Exercises the profile screen against a backend that is reset before each test. Edited fields are
 * saved, a photo is picked through a gallery content provider and uploaded, and profile fields
 * configured for the organisation shape the form. pickPicture writes a small PNG to a temp file
 * and registers Gallery under the media authority, so the chooser result's content URI resolves to
 * that file. Results are read back from the Accounts module, where saved text values keep their
 * JSON quotes.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ProfileActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** The profile, edited with a photo picked from the gallery. */
@RunWith(AppTestRunner.class)
public class ProfileEditFragmentTest {
    /**
     * Taken from the freshly reset backend in cleanBackend, and read by the tests after each save.
     */
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        accounts = Backend.get().module(Accounts.class);
    }

    /** The gallery's media store: one picture, at a file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. pickPicture sets it
         * before registering the provider, and it must be set before any query.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always reports PNG, matching the file pickPicture writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Write operations change nothing: insert returns null, and delete and update report
            // zero rows.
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

    /**
     * Edits the name and the city field, saves, and waits for the backend to hold the new values.
     * It then uploads a photo and expects the picture version to become 1 and a non-empty file
     * stored under the user's picture key.
     */
    @Test
    public void editedNameAndFieldAndPickedPhotoReachTheProfile() throws Exception {
        Screens.signIn("asha@example.com", "asha-pass1");
        // as the account tab's edit button opens it
        Activity profile = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("IS_ZOOM", true));
        EditText name = profile.findViewById(R.id.first_name);
        // The form fills in asynchronously. Waiting for a non-empty name makes sure the server's
        // values are loaded before they are read or overwritten.
        Screens.waitFor("no profile form", () -> name.getText().length() > 0);
        assertEquals("Asha Rao", name.getText().toString());
        // Dynamic fields are found by their tag, which carries the field key.
        EditText city = profile.findViewById(R.id.inner_container).findViewWithTag("city");
        assertEquals("Pune", city.getText().toString());

        name.setText("Asha R. Rao");
        city.setText("Nashik");
        profile.findViewById(R.id.save_button).performClick();
        // userField returns the stored JSON text, so a string value includes its quotes.
        Screens.waitFor("the profile was not saved", () -> accounts.userField("u1", "fname").equals("\"Asha R. Rao\""));
        assertEquals("\"Nashik\"", accounts.userField("u1", "city"));

        pickPicture(profile, R.id.icon_image_view);
        Screens.waitFor("no photo was uploaded", () -> accounts.userField("u1", "profilePicVersion").equals("1"));
        assertTrue(Backend.get().module(Accounts.class).file("pic:u1").length > 0);
    }

    /** Taps the button and picks a picture in the gallery it opens. */
    private static void pickPicture(Activity profile, int button) throws Exception {
        Gallery.picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered under the media authority, the same authority as the content URI sent back
        // below.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(button).performClick();
        // The button must start a chooser for a result. Its intent is passed back to
        // receiveResult, which routes the result to that same request.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // RESULT_OK with a content URI under media. The app then queries Gallery for it and gets
        // the temp file's path.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /**
     * With a required file field configured, picking a picture for that field shows it under the
     * field and lets the save go through. The stored value starts with the field key and the user
     * id.
     */
    @Test
    public void aPicturePickedForARequiredFileFieldIsItsValueAndTheProfileSaves() throws Exception {
        // The setting is written before sign-in, so the form built afterwards includes the idCard
        // field.
        accounts.setOrgSetting("org1", "userProfileFields", "[{\"key\": \"fname\", \"displayName\": \"Name\", \"type\": \"text\"},"
                + " {\"key\": \"idCard\", \"displayName\": \"ID card\", \"type\": \"file\", \"isRequired\": true}]");
        Screens.signIn("asha@example.com", "asha-pass1");
        Activity profile = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("IS_ZOOM", true));
        EditText name = profile.findViewById(R.id.first_name);
        Screens.waitFor("no profile form", () -> name.getText().length() > 0);
        pickPicture(profile, R.id.dynamic_upload_button);
        Screens.waitFor("the picture never showed under its field", () -> profile.findViewById(R.id.img_file).isShown());
        profile.findViewById(R.id.save_button).performClick();
        Screens.waitFor("the profile was not saved", () -> accounts.userField("u1", "idCard").startsWith("\"idCard_u1_"));
        assertEquals("0", accounts.userField("u1", "profilePicVersion")); // the avatar stays as it was
    }

    /**
     * A field whose JSON has no type must be built as a plain text input, and the city field after
     * it must still be built and filled.
     */
    @Test
    public void aFieldWithoutATypeIsTextAndTheFieldsAfterItStay() throws Exception {
        accounts.setOrgSetting("org1", "userProfileFields", "[{\"key\": \"fname\", \"displayName\": \"Name\", \"type\": \"text\"},"
                + " {\"key\": \"school\", \"displayName\": \"School\"}, {\"key\": \"city\", \"displayName\": \"City\", \"type\": \"text\"}]");
        Screens.signIn("asha@example.com", "asha-pass1");
        Activity profile = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("IS_ZOOM", true));
        EditText name = profile.findViewById(R.id.first_name);
        Screens.waitFor("no profile form", () -> name.getText().length() > 0);
        EditText school = profile.findViewById(R.id.inner_container).findViewWithTag("school");
        assertEquals(InputType.TYPE_CLASS_TEXT, school.getInputType());
        EditText city = profile.findViewById(R.id.inner_container).findViewWithTag("city");
        assertEquals("Pune", city.getText().toString());
    }
}
