/*
 * Fills the student file screen from the first stored Student row and draws the profile picture,
 * either from the path kept in Prefs or from the bundled drawable. A tap on the picture opens the
 * gallery picker right away if READ_EXTERNAL_STORAGE is already granted. Otherwise it asks for the
 * permission, and the grant comes back through onRequestPermissionsResult. The picked Uri comes
 * back in onActivityResult and is turned into a file path. That path is stored, the picture is
 * redrawn, and the host activity is told through ProfileImage.
 */
package com.raldeto.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.local.Prefs;
import com.raldeto.models.Student;
import com.raldeto.utils.CircularTransformation;
import com.raldeto.utils.PermissionUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * The logged-in student's file: the stored details and the profile picture. Tapping the picture
 * picks a new one from the gallery once the storage permission is granted; its file path is stored
 * in Prefs and the host activity is told through ProfileImage.
 */
public class StudentFile extends Fragment {

    /**
     * These request codes keep the permission answer and the picker result apart. They only need
     * to differ from each other inside this fragment.
     */
    private static final int STORAGE_PERMISSION = 1;
    private static final int PICK_IMAGE = 2;

    private ImageView profilePic;

    /**
     * The host activity must implement this. onActivityResult casts getActivity() to it after
     * every successful pick.
     */
    public interface ProfileImage {
        void change();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.student_file, container, false);
        profilePic = v.findViewById(R.id.profile_pic);
        List<Student> students = new Select().from(Student.class).execute();
        // Only the first row is shown. With no rows, the four text views keep whatever the layout
        // gives them, but the picture is still drawn below.
        if (students != null && students.size() > 0) {
            Student student = students.get(0);
            ((TextView) v.findViewById(R.id.name)).setText(student.name);
            ((TextView) v.findViewById(R.id.phone)).setText(student.phone);
            ((TextView) v.findViewById(R.id.email)).setText(student.email);
            ((TextView) v.findViewById(R.id.major)).setText(student.major);
        }
        showPicture();
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    // Asking through the fragment, not the activity, sends the answer to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
                }
            }
        });
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION) {
            new PermissionUtil(grantResults) {
                @Override
                public void permission(boolean granted) {
                    // A denial does nothing here, so the picture stays as it was.
                    if (granted) {
                        pickImage();
                    }
                }
            };
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result with no Uri, fails one of these checks and is ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = filePath(data.getData());
            // A Uri that resolves to no path is dropped: nothing is stored and the activity is not
            // told.
            if (path != null) {
                Prefs.getInstance(getContext()).setImage(path);
                showPicture();
                ((ProfileImage) getActivity()).change();
            }
        }
    }

    private void pickImage() {
        // The picker's answer comes back to onActivityResult under PICK_IMAGE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    // "-1" means no picture was picked yet: the bundled profile_pic is shown.
    private void showPicture() {
        String image = Prefs.getInstance(getContext()).getImage();
        // equals is called on the stored value, so getImage must not return null here.
        if (!image.equals("-1")) {
            // fit() holds the load until profilePic is measured. The circle crop then works on an
            // image already sized and centre-cropped to the view.
            Picasso.with(getContext()).load(new File(image)).fit().centerCrop().transform(new CircularTransformation()).into(profilePic);
        } else {
            Picasso.with(getContext()).load(R.drawable.profile_pic).fit().centerCrop().transform(new CircularTransformation()).into(profilePic);
        }
    }

    private String filePath(Uri uri) {
        // A file Uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content Uri is looked up in MediaStore. The projection has the single DATA column, so
        // index 0 reads it.
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. The finally closes the cursor on both the value and the
            // null path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
