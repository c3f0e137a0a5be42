/*
 * Screen for creating or editing one quiz question of the type named in the intent, together with
 * its answers, stored in the question and answer tables. onCreate reads the intent and
 * preferences, builds the answer rows through a setup method for that type, and, for an existing
 * question id, fills them from the database through loadQuestion and a matching load method.
 * Answer rows are tracked in two shared view lists whose meaning depends on the type, and those
 * list sizes also set where new rows go in the layout. The save button validates, inserts or
 * updates the question row, deletes the old answer rows and writes new ones from the lists. Camera
 * and gallery images are scaled on worker threads, then handed back to the main thread to be saved
 * to private storage and shown.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import ac.topgrade.android.languages.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.application.PaymentChecks;
import com.pridevel.pridevel.database.QueryColumns.ProjectionColumns;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.data.queries.QuizQueries;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.utils.LanguageNames;
import com.pridevel.pridevel.utils.DialogUtils;
import com.pridevel.pridevel.sceneMakeQuestion.dialogs.LanguagePickerDialog;
import com.pridevel.pridevel.sceneMakeQuiz.dialogs.TrueFalseCallback;
import com.pridevel.pridevel.sceneMakeQuiz.dialogs.TrueFalseDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionInputActivity extends BaseActivity implements TrueFalseCallback {
    private CardView imageCardView;
    private LinearLayout answersLayout;
    private EditText questionTitleEditText, explanationEditText, timeEditText;
    /**
     * questionType comes from the intent and chooses the setup, load, validation and save paths.
     * questionTitle is filled only at save time, and questionTypeLabel becomes the action bar
     * title.
     */
    private String questionType, questionTitle, questionTypeLabel;
    /**
     * quizIndex is the owning quiz id, or -1 when the intent lacks it. defaultTime is read from
     * preferences only for new questions.
     */
    private int quizIndex, defaultTime;
    /**
     * -1 means a new question; the insert on save replaces it with the new row id, which every
     * answer row written afterwards references.
     */
    private long questionId;
    private TextView currentLangTextView;
    /**
     * Path of the saved question image, or null for none. setImage keeps it in step with the
     * visible card, and save writes it, or NULL, to image_path.
     */
    private String imagePath;
    /**
     * Views registered by setupAnswerInput. Multiple choice uses them for correct and incorrect
     * answers. Matching keeps first halves in correctAnswerViews and second halves at the same
     * index in incorrectAnswerViews. Other types use only correctAnswerViews. Their sizes drive
     * insert positions in answersLayout, so they must always match the answer rows on screen.
     * Flashcard questions never create them.
     */
    private List<View> correctAnswerViews, incorrectAnswerViews;
    private ImageView removeImageView;
    private TrueFalseDialog trueFalseDialog;

    /**
     * Assigned only in onCreate's flashcard branch; saveFlashcardAnswer and loadFlashcardAnswer
     * depend on that branch having run.
     */
    private LinearLayout flashCardBackLayout;
    private EditText flashCardBackEditText;
    /**
     * Absolute path of the file the camera writes into, set by createImageFile and read when the
     * camera result arrives.
     */
    String cameraImagePath;

    private SharedPreferences preferences;
    /**
     * paragraphsEnabled stays null until onCreate reads it. languageEditEnabled starts false and
     * must be read from preferences before setupLanguageSelector or setupLanguageButton choose row
     * visibility.
     */
    private Boolean paragraphsEnabled, languageEditEnabled = false;

    /**
     * Both storage permissions are requested together, though requestStoragePermission checks only
     * the write permission.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks only when write access is not yet granted, using permission request code 1. The answer
     * arrives in the permission callback, not in onActivityResult, so it does not clash with the
     * image request codes.
     */
    public static void requestStoragePermission(Activity activity){
        int permissions = ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissions!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,storagePermissions,1);
        }
    }

    /**
     * Request codes 1, 2 and 3 stand for the question image, a correct answer image and an
     * incorrect answer image. The question image may be picked offline; for codes 2 and 3 the
     * offline dialog is shown instead whenever ConnectivityUtils reports no connection.
     */
    public void showImageSourceDialog(final int requestCode){
        if (requestCode != 1) {
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showOfflineDialog(this);
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Callers pass only 1, 2 or 3. Any other code would leave this at 0, which matches no
        // branch in onActivityResult.
        int galleryRequestCode = 0;

        // The camera button keeps requestCode as given, while the gallery button uses the mapped
        // code galleryRequestCode, so one result handler can tell both the source and the target.
        // The mapping 1→4, 2→6, 3→5 must stay in step with onActivityResult and handleImageResult.
        if (requestCode == 1) {
            builder.setTitle("Add Question Image");
            galleryRequestCode = 4;
        }else if (requestCode == 2) {
            builder.setTitle("Add Correct Answer Image");
            galleryRequestCode = 6;
        }else if (requestCode == 3) {
            builder.setTitle("Add Incorrect Answer Image");
            galleryRequestCode = 5;
        }

        builder.setMessage(R.string.choose_the_image_source);
        builder.setNegativeButton(R.string.close,null);

        // Camera path: the target file is created first, its FileProvider URI is handed to the
        // capture intent through EXTRA_OUTPUT, and the intent starts under the original code, so
        // onActivityResult reads the picture from cameraImagePath rather than from the returned
        // intent.
        builder.setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //check if the device has a camera
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))  {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no installed app handles image capture;
                    // nothing happens then.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile;
                        Uri imageURI = null;
                        // Create the File where the image should go
                        try {
                            photoFile = createImageFile();
                            imageURI = FileProvider.getUriForFile(QuestionInputActivity.this, "ac.topgrade.android.languages.share", photoFile);
                        } catch (IOException ex) {
                            Toast.makeText(QuestionInputActivity.this, R.string.unable_to_save_an_image, Toast.LENGTH_SHORT).show();
                        }catch (Exception ex){
                            Toast.makeText(QuestionInputActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                        // Continue only if the File was successfully created
                        if (imageURI != null) {
                            // imageURI is still null when either catch ran, for example when
                            // getUriForFile throws because the file lies outside the provider's
                            // configured paths, so no capture starts without a file to write to.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
                            takePictureIntent.putExtra("return-data", true);
                            startActivityForResult(takePictureIntent, requestCode);
                        }
                    }
                }else{
                    Toast.makeText(QuestionInputActivity.this, R.string.you_dont_have_a_camera, Toast.LENGTH_SHORT).show();
                }
            }
        });

        final int finalGalleryRequestCode = galleryRequestCode;
        // The permission request is asynchronous, so the pick intent starts without waiting for
        // the user's answer.
        builder.setNeutralButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission(QuestionInputActivity.this);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, finalGalleryRequestCode);
            }
        });

        builder.create().show();
    }

    /**
     * Routes camera results (codes 1 to 3) and gallery results (codes 4 to 6). Each path decodes
     * and scales on a new thread, because decoding and Picasso's get() block, then posts
     * handleImageResult to the main looper, since only that thread may touch views. A non-OK
     * result, an unknown code or a gallery result without an intent ends in the not-picked toast.
     * Any NullPointerException thrown on this thread is shown as the file-access message.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (((requestCode == 1) || (requestCode == 2) || (requestCode == 3)) && resultCode == Activity.RESULT_OK) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (cameraImagePath != null) {
                                // EXIF width and length fall back to 700 when the tags are absent.
                                // Both ratios in loadScaledBitmap are then 1, which requests a 700
                                // by 700 image.
                                final ExifInterface exif = new ExifInterface(cameraImagePath);

                                float width = exif.getAttributeInt(
                                        ExifInterface.TAG_IMAGE_WIDTH,
                                        MAX_IMAGE_DIMENSION
                                );

                                float height = exif.getAttributeInt(
                                        ExifInterface.TAG_IMAGE_LENGTH,
                                        MAX_IMAGE_DIMENSION
                                );

                                final Bitmap bitmap = loadScaledBitmap(cameraImagePath,
                                        width,
                                        height,
                                        MAX_IMAGE_DIMENSION
                                );

                                Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleImageResult(bitmap, requestCode);
                                    }
                                });

                            } else {
                                // showErrorToast posts to the main looper because this code runs
                                // on the worker thread.
                                showErrorToast("No image found. Please email us if the problem continues.");
                            }
                        } catch (IOException ex) {
                            showErrorToast("Unable to process image.");
                        }
                    }
                };
                thread.start();

            } else if ((requestCode == 4 || requestCode == 6 || requestCode == 5) && resultCode == Activity.RESULT_OK && intent != null) {
                //this is gallery, so use the MediaStore
                Uri photoUri = intent.getData();

                if (photoUri != null) {

                    String imagePath;
                    // Reading the file path and the stored size from MediaStore lets the scaling
                    // step skip a full decode just to learn the dimensions.
                    String projection[] = new String[]{MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT};

                    Cursor cursor = getContentResolver().query(photoUri, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    if (cursor != null) {
                        // Only the first row is read. The three lookups follow the projection
                        // order DATA, WIDTH, HEIGHT.
                        cursor.moveToFirst();
                        final int columnIndex = 0;
                        imagePath = cursor.getString(cursor.getColumnIndex(projection[columnIndex]));
                        final int widthColumnIndex = 1;
                        String widthStr = cursor.getString(cursor.getColumnIndex(projection[widthColumnIndex]));
                        final int heightColumnIndex = 2;
                        String heightStr = cursor.getString(cursor.getColumnIndex(projection[heightColumnIndex]));

                        float width, height;

                        // With no file path, only a URI with the one prefix checked here is read,
                        // as a stream. That stream is decoded in full on this thread, and the
                        // worker then fits the bitmap within 700 by 700 through resizeBitmap.
                        if (imagePath == null) {
                            cursor.close();
                            if (photoUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                                try {
                                    InputStream is = getBaseContext().getContentResolver().openInputStream(photoUri);
                                    if (is != null) {
                                        final Bitmap photo = BitmapFactory.decodeStream(is);
                                        is.close();
                                        Thread thread = new Thread() {
                                            @Override
                                            public void run() {
                                                final Bitmap bitmap = resizeBitmap(photo, MAX_IMAGE_DIMENSION,
                                                        MAX_IMAGE_DIMENSION);
                                                Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handleImageResult(bitmap, requestCode);
                                                    }
                                                });

                                            }
                                        };
                                        thread.start();
                                    }
                                } catch (IOException e) {
                                    showErrorToast("Invalid image data. " + e.getLocalizedMessage());
                                }
                            }
                        } else {
                            // MediaStore may leave WIDTH or HEIGHT null. In that case
                            // inJustDecodeBounds reads only the file header into outWidth and
                            // outHeight, without allocating pixels.
                            if (widthStr != null && heightStr != null) {
                                width = Float.valueOf(widthStr);
                                height = Float.valueOf(heightStr);
                            } else {
                                //read the bounds of the image file to get the dimensions
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePath, options);

                                width = options.outWidth;
                                height = options.outHeight;
                            }

                            // The cursor is closed before the worker starts; the worker needs only
                            // the path and size copied into final locals.
                            cursor.close();

                            final String finalImagePath = imagePath;
                            final float finalWidth = width;
                            final float finalHeight = height;

                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        final Bitmap bitmap = loadScaledBitmap(finalImagePath, finalWidth,
                                                finalHeight, MAX_IMAGE_DIMENSION);

                                        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleImageResult(bitmap, requestCode);
                                            }
                                        });

                                    } catch (IOException ex) {
                                        showErrorToast("Invalid image data. " + ex.getLocalizedMessage());
                                    }
                                }
                            };
                            thread.start();
                        }

                    }
                } else {
                    Toast.makeText(this, "Invalid image data", Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached for a cancelled camera or gallery, an unknown request code, or a gallery
                // result that came back without an intent.
                Toast.makeText(this, R.string.you_havent_picked_an_image, Toast.LENGTH_LONG).show();
            }
        }catch (NullPointerException ex){
            Toast.makeText(this, R.string.you_need_to_allow_file_access, Toast.LENGTH_LONG).show();
        }catch(Exception ex){
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resize a bitmap
     * @param bitmap The original image
     * @param desiredWidth The width
     * @param desiredHeight The height
     * @return The scaled image, or the original one when a size is not positive
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        if (desiredWidth <= 0 || desiredHeight <= 0) return bitmap;
        int width = desiredWidth;
        int height = desiredHeight;
        float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float desiredRatio = (float) desiredWidth / (float) desiredHeight;
        // Fits the bitmap inside the desired box while keeping its ratio. When the box is
        // relatively wider, the height is the limit; otherwise the width is. Example: 1400 by 700
        // (ratio 2) into 700 by 700 gives 700 by 350, and 600 by 1200 (ratio 0.5) gives 350 by
        // 700. Images smaller than the box are scaled up.
        if (desiredRatio > bitmapRatio) {
            width = (int) ((float) height * bitmapRatio);
        } else {
            height = (int) ((float) width / bitmapRatio);
        }
        Bitmap image = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return image;
    }

    /**
     * Callable from worker threads: the toast is posted to the main looper and uses the
     * application context.
     */
    private void showErrorToast(final String message){
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Picasso's get() loads synchronously, so every caller runs this on a worker thread. An
     * IOException from Picasso passes to the caller, which reports it with showErrorToast.
     */
    private Bitmap loadScaledBitmap(String imagePath, float width, float height, int desiredDimension) throws IOException {
        RequestCreator requestCreator =
                Picasso.with(getApplicationContext())
                        .load("file://" + imagePath);

        Bitmap bitmap;
        float widthRatio, heightRatio;

        //scale the image and keep the aspect ratio
        widthRatio = width / desiredDimension;
        heightRatio = height / desiredDimension;
        float requestedWidth, requestedHeight;

        // The larger ratio marks the side that must shrink to 700. Example: 4000 by 3000 gives
        // ratios 5.71 and 4.29, so the width becomes 700 and the height 3000 / 5.71 = 525.
        // centerInside then keeps the whole picture within 700 by 525.
        if (heightRatio > widthRatio) {
            requestedWidth = width / heightRatio;
            requestedHeight = MAX_IMAGE_DIMENSION;
        } else {
            requestedHeight = height / widthRatio;
            requestedWidth = MAX_IMAGE_DIMENSION;
        }

        bitmap = requestCreator.resize((int) requestedWidth, (int) requestedHeight)
                .centerInside()
                .get();

        return bitmap;
    }

    /**
     * Longest side, in pixels, that picked or captured images are scaled to.
     */
    final static int MAX_IMAGE_DIMENSION = 700;

    /**
     * Runs on the main thread. Codes 1 and 4 set the question image; 2 and 6 add a correct image
     * answer; 3 and 5 add an incorrect one. A null bitmap shows only the orientation toast.
     */
    private void handleImageResult(Bitmap bitmap, final int requestCode) {
        if (bitmap != null) {
            if ((requestCode == 4) || requestCode == 1) {
                //this is from question image
                ImageView imageView = (ImageView) findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);
                // If saving fails, imagePath becomes null and setImage hides the card again, so
                // the screen never shows an image that would not be saved.
                imagePath = saveBitmap(bitmap);
                setImage(imagePath);
            } else if ((requestCode == 6) || (requestCode == 5) || (requestCode == 3) || (requestCode == 2)) {
                //this is from the correct or incorrect answer, so add a new row
                String path = saveBitmap(bitmap);
                // The saved path becomes the row's text value. Image rows keep it in a hidden edit
                // text, which is saved as answer_text. An image that could not be written adds none.
                if (path != null) {
                    addChoiceAnswer((requestCode == 6 || requestCode == 2), path, 1, null, false);
                }
            }
        } else {
            Toast.makeText(this,R.string.you_cant_take_an_image_in_that_orientation, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * createTempFile appends a unique number to the timestamped prefix, so two captures in the
     * same second still get separate files. The file sits in a public subfolder of the app's
     * internal files, which getUriForFile has to be able to map.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File publicDirectory = new File(getFilesDir(), "public");
        // The result of mkdirs is not checked; a folder that could not be made surfaces as an
        // IOException from createTempFile.
        if (!publicDirectory.exists()) {
            publicDirectory.mkdirs();
        }
        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".png",         /* suffix */
                publicDirectory      /* directory */
        );

        // Remember the path so the camera result can be read from it
        cameraImagePath = image.getAbsolutePath();

        return image;
    }

    /**
     * getDir creates "imageDir" on first use. The PNG format is lossless, so the quality value 100
     * has no effect. Returns null, after an error toast, when the file could not be written.
     */
    private String saveBitmap(Bitmap bitmap){
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());
        File imageDirectory = wrapper.getDir("imageDir", MODE_PRIVATE);
        // Create imageDir
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The file name comes from the current time, to the second, inside the private imageDir
        // folder.
        File filePath = new File(imageDirectory, timeStamp + "photo" + ".png");

        boolean written;
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            // compress returns false when the bitmap cannot be encoded. An exception while
            // opening, writing or closing the stream is treated the same way.
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            written = false;
        }
        if (!written) {
            showErrorToast("Unable to process image.");
            return null;
        }
        return filePath.getAbsolutePath();
    }

    // Link the field currentLangTextView to
    // the appropriate views and handle pressing.
    private void setupLanguageSelector() {
        // Find the question's language button, shown only when language editing is enabled
        View qll = findViewById(R.id.questionLL);
        // The question's language is kept as a tag on currentLangTextView, not on the title edit
        // text. The save handler reads it from there into question_lang, and loadQuestion sets it.
        LinearLayout langLL = (LinearLayout) qll.findViewById(R.id.langLL);
        currentLangTextView = (TextView) langLL.findViewById(R.id.innerCurrentLangTextView);
        if (languageEditEnabled) {
            langLL.setVisibility(View.VISIBLE);
        } else {
            langLL.setVisibility(View.GONE);
        }
        currentLangTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets both the button and the title edit text to update when a
                // language is chosen.
                LanguagePickerDialog languagePickerDialog = LanguagePickerDialog.newInstance();
                languagePickerDialog.langTextView = currentLangTextView;
                languagePickerDialog.langEditText = questionTitleEditText;
                languagePickerDialog.show(getFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Order matters here. The intent fields and preferences are read before any setup uses them,
     * setContentView comes before every findViewById, and the type's setup method builds the
     * answer layout before loadQuestion fills it. For new questions the time box gets the stored
     * default instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        questionType = intent.getStringExtra("questionType");
        quizIndex = intent.getIntExtra("quizUnderEditingIndex", -1);
        questionId = intent.getLongExtra("questionUnderEditingIndex", -1);

        // With the true/false option, the dialog's callback later fills the title and adds True
        // and False as answers through onTrueFalseSelected.
        if (intent.hasExtra("trueFalseOption")) {
            if (intent.getBooleanExtra("trueFalseOption",false)) {
                trueFalseDialog = TrueFalseDialog.newInstance(QuestionInputActivity.this);
                trueFalseDialog.show(getFragmentManager(), "dialog");
            }
        }

        setContentView(R.layout.activity_question_input);

        // lock the screen to its current orientation
        lockOrientation();

        preferences = getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);
        paragraphsEnabled = preferences.getBoolean("enableParagraphs", false);
        languageEditEnabled = preferences.getBoolean("languageEditSettings", false);

        // The quiz row chooses between the flashcard layout and the regular question layout. With
        // no matching quiz row, neither branch runs and the labels and line settings keep their
        // layout defaults.
        Cursor quizCursor = QuizQueries.getQuiz(String.valueOf(quizIndex));
        TextView questionTitleLabel = (TextView) findViewById(R.id.questionTitleLabelTV);

        // Language support
        // setup the language edit box
        questionTitleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        explanationEditText = (EditText) findViewById(R.id.questionExplanationEditText);

        setupLanguageSelector();

        imageCardView = (CardView) findViewById(R.id.imageCardView);

        Button imageButton = (Button) findViewById(R.id.imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog(1);
            }
        });

        removeImageView = (ImageView) findViewById(R.id.removeImageButton);
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder= new android.support.v7.app.AlertDialog.Builder(QuestionInputActivity.this);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle("Remove Image");
                builder.setMessage("Would you like to remove this image?");
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuestionInputActivity.this.setImage(null);
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        View cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (quizCursor != null && quizCursor.moveToFirst()){
            int isQuiz = quizCursor.getInt(quizCursor.getColumnIndex("quiz_is_quiz"));

            // Flashcard mode shows the card's back box and hides the answers card. It applies when
            // PaymentChecks reports a flashcard payment, or a course payment for a quiz whose
            // quiz_is_quiz is 0.
            if (PaymentChecks.isFlashcardPayment() || (PaymentChecks.isCoursePayment() && isQuiz == 0)) {
                flashCardBackLayout = (LinearLayout) findViewById(R.id.flashCardBackLinearLayout);
                flashCardBackLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.answersCardView).setVisibility(View.GONE);

                flashCardBackEditText = (EditText) findViewById(R.id.flashCardBackEditText);
                if (paragraphsEnabled) {
                    flashCardBackEditText.setSingleLine(false);
                } else {
                    flashCardBackEditText.setSingleLine(true);
                }

                flashCardBackEditText.setHorizontallyScrolling(false);
                flashCardBackEditText.setMaxLines(Integer.MAX_VALUE);
                flashCardBackEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                LinearLayout langLL = (LinearLayout) flashCardBackLayout.findViewById(R.id.langLL);
                TextView langButton = (TextView) langLL.findViewById(R.id.innerCurrentLangTextView);
                setupLanguageButton(langButton, flashCardBackEditText, 0, langLL, null);

                questionTitleLabel.setText("The card's front");
                questionTitleLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_visibility_black_24dp), null, null, null);
                questionTitleEditText.setHint("Enter the card's front text");
            } else {
                questionTitleLabel.setText("Question");
                questionTitleEditText.setHint("Enter the question text");
            }

            // The explanation box is multi-line either way; only the title follows the paragraphs
            // preference.
            if (paragraphsEnabled) {
                questionTitleEditText.setSingleLine(false);
                explanationEditText.setSingleLine(false);
            } else {
                questionTitleEditText.setSingleLine(true);
                explanationEditText.setSingleLine(false);
            }
        }
        if (quizCursor != null) {
            quizCursor.close();
        }

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        timeEditText = (EditText) findViewById(R.id.questionTimeSecondsEditText);
        // NumberRangeFilter receives the bounds 1 and 6000 as strings.
        timeEditText.setFilters(new InputFilter[]{new NumberRangeFilter("1","6000")});
        // An unknown questionType leaves questionTypeLabel null. A null questionType throws here,
        // since a switch on a String calls hashCode.
        switch (questionType) {
            case "multipleChoice":
                questionTypeLabel = "Multiple Choice";
                break;
            case "fillInTheBlanks":
                questionTypeLabel = "Fill In The Blank";
                break;
            case "matching":
                questionTypeLabel = "Matching";
                break;
            case "ordering":
                questionTypeLabel = "Ordering";
                break;
            case "flashcard":
                questionTypeLabel = "Flashcard";
                break;
            case "speechRecognition":
                questionTypeLabel = "Speech Recognition";
                break;
        }
        getSupportActionBar().setTitle(questionTypeLabel);

        Button saveButton = (Button) findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the fields but find the same views.
                EditText explanationEditText = (EditText) findViewById(R.id.questionExplanationEditText);
                EditText timeEditText = (EditText) findViewById(R.id.questionTimeSecondsEditText);
                // validateAnswers runs before the title and time checks, so its toasts can appear
                // even when an empty title or time stops the save. The checks then go in order
                // title, time, answers; only the first empty box is marked red, and saving needs
                // all three to pass.
                boolean isValid = validateAnswers();

                int resultCode = 0;

                if (questionTitleEditText.getText().toString().equals("")) {
                    questionTitleEditText.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(getApplicationContext(), R.string.you_did_not_enter_a_question, Toast.LENGTH_LONG).show();
                } else if (timeEditText.getText().toString().equals("")) {
                    timeEditText.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    Toast.makeText(getApplicationContext(), R.string.you_did_not_set_a_time, Toast.LENGTH_LONG).show();
                }else if (isValid) {
                    questionTitle = questionTitleEditText.getText().toString();
                    int time = Integer.parseInt(timeEditText.getText().toString());
                    String explanation = explanationEditText.getText().toString();

                    ContentValues cv = new ContentValues();

                    cv.put("question_title", questionTitle);
                    cv.put("question_corresponding_quiz", quizIndex);
                    cv.put("type", questionType);
                    cv.put("time", time);
                    cv.put("question_explanation", explanation);
                    // When the tag is absent, question_lang is left out of cv: an insert leaves
                    // the column unset, and an update leaves the stored value as it was.
                    Object langLocal = currentLangTextView.getTag(R.string.langLocal);

                    if (langLocal != null && langLocal instanceof String) {
                        cv.put("question_lang", (String) langLocal);
                    }

                    // Unlike the language, the path is written as NULL when absent, so removing
                    // the image clears image_path on update.
                    if (imagePath != null) {
                        cv.put("image_path", imagePath);
                    } else {
                        cv.putNull("image_path");
                    }

                    String whereClause;

                    // A new question is inserted first, so questionId holds its row id before the
                    // answer saves below reference it. An existing question is updated, and all
                    // its old answer rows are deleted, because every save method inserts fresh
                    // rows from the screen.
                    if (questionId == -1) {
                        questionId = MainApplication.database.getWritableDatabase().insert("questionTable", null, cv);
                    } else {
                        whereClause = "_id = " + questionId;
                        MainApplication.database.getWritableDatabase().update("questionTable", cv, whereClause, null);
                        Cursor cursor = MainApplication.database.getReadableDatabase().query(true, "answerTable", new String[]{"_id", "answer_corresponding_question"}, "answer_corresponding_question = " + questionId, null, null, null, null, null);

                        cursor.moveToFirst();

                        // Remove the question's old answers; they are saved again below
                        while (cursor.isAfterLast() == false) {
                            int columnIndex = cursor.getColumnIndex("_id");
                            int answerId = cursor.getInt(columnIndex);
                            whereClause = "_id = " + answerId;
                            MainApplication.database.getWritableDatabase().delete("answerTable", whereClause, null);
                            cursor.moveToNext();
                        }

                        cursor.close();
                    }

                    // used to hold result of the switch
                    switch (questionType) {
                        case "multipleChoice":
                            resultCode = 0;
                            break;
                        case "fillInTheBlanks":
                            resultCode = 1;
                            break;
                        case "matching":
                            resultCode = 2;
                            break;
                        case "ordering":
                            resultCode = 3;
                            break;
                        case "flashcard":
                            resultCode = 4;
                            break;
                        case "speechRecognition":
                            resultCode = 5;
                            break;
                        default:
                            resultCode = -1;
                            break;
                    }
                        // An unknown type maps to -1 and saves no answers, though the question row
                        // is still written and the screen closes.
                        switch (resultCode) {
                            case 0:
                                saveChoiceAnswers();
                                break;
                            case 1:
                                saveFillInBlankAnswers();
                                break;
                            case 2:
                                saveMatchingAnswers();
                                break;
                            case 3:
                                saveOrderingAnswers();
                                break;
                            case 4:
                                saveFlashcardAnswer();
                                break;
                            case 5:
                                saveSpeechAnswers();
                                break;
                        }
                        Toast.makeText(getApplicationContext(), R.string.question_saved, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
        });

        // These locals shadow the fields. Unlimited max lines without horizontal scrolling let
        // long text wrap onto extra lines.
        EditText questionTitleEditText = (EditText) findViewById(R.id.questionTitleEditText);
        questionTitleEditText.setHorizontallyScrolling(false);
        questionTitleEditText.setMaxLines(Integer.MAX_VALUE);

        EditText questionExplanationEditText = (EditText) findViewById(R.id.questionExplanationEditText);
        questionExplanationEditText.setHorizontallyScrolling(false);
        questionExplanationEditText.setMaxLines(Integer.MAX_VALUE);

        // There is no setup method for flashcard. It uses the back box from the flashcard branch,
        // and the answer lists stay null.
        switch(questionType) {
            case "multipleChoice":
                setupMultipleChoice();
                break;
            case "fillInTheBlanks":
                setupFillInTheBlanks();
                break;
            case "matching":
                setupMatching();
                break;
            case "ordering":
                setupOrdering();
                break;
            case "speechRecognition":
                setupSpeechRecognition();
                break;
        }

        // Load the question and answer details if the questionId isn't -1
        if (questionId != -1 ) {
            loadQuestion();
        } else {
            // New questions get the stored default time, 60 seconds when none is saved. A speech
            // question also gets one empty answer row, because setupSpeechRecognition adds none.
            defaultTime = preferences.getInt("defaultTimeForQuestions", 60);
            timeEditText.setText(Integer.toString(defaultTime));

            if (questionType.equals("speechRecognition")) {
                addSingleAnswer("", null,false);
            }
        }
    }

    // This function handles all the setup of the input boxes
    // for answers.
    private void setupAnswerInput(LinearLayout outerLL, String hint, int textColor, Boolean isCorrect, String textValue, int imageViewVisible, Boolean isSecondHalf, Boolean forceFocus) {
        // Fills one inflated answer row and registers its view in the correct or incorrect list.
        // Image rows register the image container, hide the text box and keep the path in the
        // inner edit text, where getEditText finds it at save time. Text rows style the first or
        // second edit text, set hint and text, and may take focus with the keyboard forced open.
        // Callers compute insert positions after this call, so list sizes already include the new
        // row.
        View answerView;

        if (imageViewVisible == 1) {
            // Setup image view target
            answerView = outerLL.findViewById(R.id.outerImageInCardRL);
            answerView.setVisibility(View.VISIBLE);
            // Make edittext invisible
            EditText editText = (EditText) outerLL.findViewById(R.id.answerEditText);
            editText.setVisibility(View.GONE);
            // Set path in textbox
            EditText innerEditText = (EditText) outerLL.findViewById(R.id.innerEditTextView);
            innerEditText.setText(textValue);
            // Load thumbnail
            ImageView imageView = (ImageView) outerLL.findViewById(R.id.innerImageView);
            Picasso.with(getApplicationContext()).
                                            load("file://" + textValue).
                                            into(imageView);
        } else {
            EditText editText = (EditText) outerLL.findViewById(R.id.answerEditText);

            if (isSecondHalf) {
                editText = (EditText) outerLL.findViewById(R.id.answerSecondEditText);
            }

            answerView = editText;

            if (paragraphsEnabled) {
                editText.setSingleLine(false);
            } else {
                editText.setSingleLine(true);
            }
            editText.setHorizontallyScrolling(false);
            editText.setMaxLines(Integer.MAX_VALUE);

            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            editText.setHint(hint);
            editText.setTextAppearance(this, android.R.style.TextAppearance_Medium);

            editText.setTextColor(textColor);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            if (forceFocus) {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

            if (textValue != null) {
                // A null value keeps the box empty, so its hint shows.
                editText.setText(textValue);
            }
        }

        if (isCorrect) {
            correctAnswerViews.add(answerView);
        } else {
            incorrectAnswerViews.add(answerView);
        }
    }

    /**
     * Builds a full-width button row, green for correct and dark red for incorrect. The image
     * variant opens the source dialog with code 2 or 3, so its answer row is added later by
     * handleImageResult; the text variant adds an empty, focused row at once. TableRow extends
     * LinearLayout, hence the return type.
     */
    protected LinearLayout createAddAnswerRow(final int imageViewVisible, final Boolean isCorrect){
        TableRow row = new TableRow(this);
        TableRow.LayoutParams params= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        int pixels = dpToPx(4);
        params.setMargins(pixels,pixels,pixels,pixels);
        row.setLayoutParams(params);

        Button btnTag = new Button(this);
        if (imageViewVisible == 1) {
            btnTag.setText("Add Image");
        } else {
            btnTag.setText("Add Text");
        }

        btnTag.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        // A null transformation shows the button text as typed instead of in all caps.
        btnTag.setTransformationMethod(null);
        btnTag.setTextColor(Color.WHITE);

        if (isCorrect){
            btnTag.setBackgroundColor(getResources().getColor(R.color.green_light));
        }else{
            btnTag.setBackgroundColor(getResources().getColor(R.color.darkRed));
        }

        btnTag.setLayoutParams(params);

        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewVisible == 1) {
                    if (isCorrect) {
                        showImageSourceDialog(2);
                    } else {
                        showImageSourceDialog(3);
                    }
                } else {
                    addChoiceAnswer(isCorrect, null, imageViewVisible, null, true);
                }
            }
        });
        row.addView(btnTag);

        return row;
    }

    /**
     * Adds a speech answer row, always into the correct list and with no remove button wired. Its
     * index is the list size after registration. With the header at 0 and the instruction row at
     * 1, the first answer goes to 1 and pushes the instruction below it.
     */
    private void addSingleAnswer(String text, String answerLang, Boolean forceFocus) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout outerLL = (LinearLayout) inflater.inflate(R.layout.partial_multiple_choice_answer_input, null);
        EditText editText = (EditText) outerLL.findViewById(R.id.answerEditText);

        setupLanguageViews(outerLL, answerLang, 0, editText, false, null, null);

        String hint = "Enter answer. For example, 'Bonjour.'";
        setupAnswerInput(outerLL,
                hint,
                getResources().getColor(R.color.black),
                true,
                text,
                0,
                false,
                forceFocus);

        int insertIndex = correctAnswerViews.size();
        answersLayout.addView(outerLL, insertIndex);
    }

    /**
     * Serves typed, image, loaded and true/false answers alike. The view given to
     * setupRemoveButton is the same one setupAnswerInput registers, so deleting the row removes
     * the right list entry.
     */
    private void addChoiceAnswer(Boolean isCorrect, String textValue, int imageViewVisible, String answerLang, Boolean forceFocus) {
        final LayoutInflater inflater = getLayoutInflater();
        LinearLayout outerLL = (LinearLayout) inflater.inflate(R.layout.partial_multiple_choice_answer_input, null);
        View view;

        String hint;

        if (isCorrect){
            hint = "Enter correct answer text";
        }else{
            hint = "Enter incorrect answer text";
        }

        if (imageViewVisible == 1) {
            view = outerLL.findViewById(R.id.outerImageInCardRL);
        } else {
            view = outerLL.findViewById(R.id.answerEditText);
        }

        setupRemoveButton(outerLL, view, null, isCorrect, false, false);

        EditText editText = (EditText) outerLL.findViewById(R.id.answerEditText);
        setupLanguageViews(outerLL, answerLang, imageViewVisible, editText, false, null, null);

        setupAnswerInput(outerLL,
                hint,
                getResources().getColor(R.color.black),
                isCorrect,
                textValue, // textValue
                imageViewVisible, // imageView
                false,
                forceFocus);

        int insertIndex;

        if (isCorrect) {
            // Example: with one correct answer already shown, the new one makes the size 2 and
            // goes at index 2, just after the first.
            insertIndex = correctAnswerViews.size();
        } else {
            // The layout runs header, correct answers, two add buttons, divider, incorrect header,
            // incorrect answers, two add buttons, so the incorrect header sits four places after the
            // last correct row. Both list sizes already count the new view, because
            // setupAnswerInput registered it above. Example: with no correct answers, the first
            // incorrect answer goes at 0 + 4 + 1 = 5, directly below the incorrect header at 4.
            insertIndex = correctAnswerViews.size() + 4 + incorrectAnswerViews.size();
        }

        answersLayout.addView(outerLL, insertIndex);
    }

    /**
     * Two-liner rows have a language button for each half, inside langFirstHalfRL and
     * langSecondHalfRL; single rows have one. setupLanguageButton ties each button to its own edit
     * text.
     */
    private void setupLanguageViews(LinearLayout outerLL, String answerLang, int imageViewVisible, EditText targetEditText, Boolean twoLiner, EditText targetEditTextAlt, String answerLangAlt) {
        if (twoLiner) {
            RelativeLayout firstRL = (RelativeLayout) outerLL.findViewById(R.id.langFirstHalfRL);
            TextView langTextView = (TextView) firstRL.findViewById(R.id.innerCurrentLangTextView);
            setupLanguageButton(langTextView, targetEditText, imageViewVisible, firstRL.findViewById(R.id.langLL), answerLang);
            RelativeLayout secondRL = (RelativeLayout) outerLL.findViewById(R.id.langSecondHalfRL);
            TextView langTextViewAlt = (TextView) secondRL.findViewById(R.id.innerCurrentLangTextView);
            setupLanguageButton(langTextViewAlt, targetEditTextAlt, imageViewVisible, secondRL.findViewById(R.id.langLL), answerLangAlt);
        } else {
            TextView langTextView = (TextView) outerLL.findViewById(R.id.innerCurrentLangTextView);
            setupLanguageButton(langTextView, targetEditText, imageViewVisible, outerLL.findViewById(R.id.langLL), answerLang);
        }
    }


    /**
     * The language code is kept as a tag under R.string.langLocal on both the button and its edit
     * text, and putLanguageTag reads the edit text's tag at save time. A null code shows 'Default'
     * and clears both tags. The language row is visible only when language editing is on and the
     * answer is text, not an image.
     */
    private void setupLanguageButton(final TextView langButton, final EditText targetEditText, int imageViewVisible, View langLL, String answerLang) {
        // Fill the langTextView
        if (answerLang != null) {
            langButton.setText(LanguageNames.getLanguageName(answerLang));
            langButton.setTag(R.string.langLocal, answerLang);
            targetEditText.setTag(R.string.langLocal, answerLang);
        } else {
            langButton.setText("Default");
            langButton.setTag(R.string.langLocal, null);
            targetEditText.setTag(R.string.langLocal, null);
        }

        langButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguagePickerDialog languagePickerDialog = LanguagePickerDialog.newInstance();
                languagePickerDialog.langTextView = langButton;
                languagePickerDialog.langEditText = targetEditText;
                languagePickerDialog.show(getFragmentManager(), "dialog");
            }
        });

        if (languageEditEnabled && imageViewVisible == 0) {
            langLL.setVisibility(View.VISIBLE);
        } else {
            langLL.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the row's remove button to a confirmation dialog. On delete, the registered views
     * leave their lists before the row leaves the layout, which keeps list sizes equal to the rows
     * shown, as insert positions require. Two-liner rows drop the first half from the correct list
     * and the second half from the incorrect list, keeping pairs aligned by index. Ordering rows
     * are renumbered afterwards.
     */
    protected void setupRemoveButton(final LinearLayout outerLL, final View view, final View anotherView, final Boolean isCorrect, final Boolean twoLiner, final Boolean addingOrdering) {
        final QuestionInputActivity activity = this;

        View btnTag = outerLL.findViewById(R.id.removeButton);

        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle("Delete Answer");
                builder.setMessage("Would you like to delete this answer?");
                builder.setNegativeButton("Cancel", null);

                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (twoLiner) {
                            correctAnswerViews.remove(view);
                            incorrectAnswerViews.remove(anotherView);
                        } else {
                            if (isCorrect) {
                                correctAnswerViews.remove(view);
                            } else {
                                incorrectAnswerViews.remove(view);
                            }
                        }

                        answersLayout.removeView(outerLL);

                        if (addingOrdering) {
                            updateOrderingNumbers();
                        }
                    }
                });

                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Renumbers from list positions, starting at 1: after deleting item 2 of 3, the old third item
     * shows '2) '. Each registered view's parent must be the row LinearLayout that holds
     * orderingTextView.
     */
    private void updateOrderingNumbers() {
        for (View view : correctAnswerViews) {
            LinearLayout outerLL = (LinearLayout) view.getParent();

            int index = correctAnswerViews.indexOf(view) + 1;
            String orderingNumber = Integer.toString(index) + ") ";
            ((TextView) outerLL.findViewById(R.id.orderingTextView)).setText(orderingNumber);
        }
    }

    /**
     * The first section has no top padding, and later sections get 32dp to set them apart. The
     * icon is drawn only on API 17 and up.
     */
    protected TableRow createHeaderRow(String title, int icon, Boolean firstSection){
        TableRow row = new TableRow(this);
        TableRow.LayoutParams params= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);

        int topPadding;
        if(firstSection) {
            topPadding = dpToPx(0);
        }else{
            topPadding = dpToPx(32);
        }

        int bottomPadding = dpToPx(16);
        row.setPadding(0,topPadding,0,bottomPadding);
        row.setLayoutParams(params);

        TextView textView = new TextView(this);
        textView.setText(title);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            textView.setCompoundDrawablePadding(bottomPadding);
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        textView.setTextColor(getResources().getColor(R.color.black));

        row.addView(textView);

        return row;
    }

    /**
     * A plain instruction row with 16dp of bottom padding.
     */
    protected TableRow createTextRow(String message){
        TableRow row = new TableRow(this);
        TableRow.LayoutParams params= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);

        int bottomPadding = dpToPx(16);
        row.setPadding(0,0,0,bottomPadding);
        row.setLayoutParams(params);

        TextView textView = new TextView(this);
        textView.setText(message);

        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);

        textView.setTextColor(getResources().getColor(R.color.black));

        row.addView(textView);

        return row;
    }

    /**
     * Builds the fixed layout: correct header at 0, add-text and add-image buttons at 1 and 2,
     * divider appended at 3, incorrect header at 4, and its two buttons at 5 and 6. Both lists are
     * empty here, so the size terms are 0. Answer rows inserted later shift these rows but keep
     * the order that addChoiceAnswer's index arithmetic assumes.
     */
    protected void setupMultipleChoice(){
        answersLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        //add the header
        TableRow headerRow = createHeaderRow("Correct Answers", R.drawable.ic_check_black_24dp, true);
        answersLayout.addView(headerRow, 0);

        LinearLayout addCorrectAnswerButtonRow = createAddAnswerRow(0, true);
        answersLayout.addView(addCorrectAnswerButtonRow, correctAnswerViews.size() + 1);

        //second button
        LinearLayout addCorrectAnswerImageButtonRow = createAddAnswerRow(1, true);
        answersLayout.addView(addCorrectAnswerImageButtonRow, correctAnswerViews.size() + 2);

        View divider = getLayoutInflater().inflate(R.layout.partial_divider_view, null);
        answersLayout.addView(divider);

        TableRow incorrectAnswerHeaderRow = createHeaderRow("Incorrect Answers", R.drawable.ic_clear_black_24dp, false);
        answersLayout.addView(incorrectAnswerHeaderRow, correctAnswerViews.size() + 4);

        LinearLayout addIncorrectAnswerButton = createAddAnswerRow(0, false);
        answersLayout.addView(addIncorrectAnswerButton, correctAnswerViews.size() + 5 + incorrectAnswerViews.size());

        //second button
        LinearLayout addIncorrectAnswerImageButton = createAddAnswerRow(1, false);
        answersLayout.addView(addIncorrectAnswerImageButton, correctAnswerViews.size() + 6 + incorrectAnswerViews.size());
    }

    /**
     * Converts using the screen density and truncates: at density 2.0, 16dp becomes 32 pixels; at
     * 1.5, 4dp becomes 6.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Each tap flips the icon and its tag. The == comparison on the tag matches because the tag is
     * always one of the two string literals set in updateVisibilityIcon.
     */
    private void setupVisibilityToggle(ImageView imageView, Boolean isHidden) {
        updateVisibilityIcon(imageView, isHidden);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;

                if (imageView.getTag() == "SHOW") {
                    updateVisibilityIcon(imageView, true);
                } else {
                    updateVisibilityIcon(imageView, false);
                }
            }
        });
    }

    /**
     * The tag holds the state that saving and validation read: 'HIDE' marks an answer to blank
     * out, 'SHOW' one that stays visible.
     */
    private void updateVisibilityIcon(ImageView imageView, Boolean isHidden) {
        if (isHidden) {
            imageView.setTag("HIDE");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_red_24dp));
        } else {
            imageView.setTag("SHOW");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_green_24dp));
        }
    }

    // Add possible answers to the screen for Fill In The Blanks
    private void addFillBlankAnswer(String text, Boolean isHidden, String answerLang, Boolean forceFocus) {
        // Adds a fill-in-the-blank answer with its eye toggle set from isHidden, always into the
        // correct list. Inserting at the list size places it after the header at 0 and any earlier
        // answers, just above the add button.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout outerLL = (LinearLayout) inflater.inflate(R.layout.partial_fill_in_the_blanks_answer_input, null);

        ImageView blankImageView = (ImageView) outerLL.findViewById(R.id.blankButton);
        setupVisibilityToggle(blankImageView, isHidden);

        //setup the enter correct answer input
        setupRemoveButton(outerLL, outerLL.findViewById(R.id.answerEditText), null, true, false, false);
        EditText editText = (EditText) outerLL.findViewById(R.id.answerEditText);
        setupLanguageViews(outerLL, answerLang, 0, editText, false, null, null);
        setupAnswerInput(outerLL, "Add answer text", getResources().getColor(R.color.black), true, text, 0, false, forceFocus);

        int insertIndex = correctAnswerViews.size();
        answersLayout.addView(outerLL, insertIndex);
    }

    /**
     * Builds only the header, instruction and divider. incorrectAnswerViews stays null because
     * speech saving and validation use only correct answers. The text row goes in at 0 first, then
     * the header at 0, leaving header, instruction, divider.
     */
    protected void setupSpeechRecognition(){
        answersLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();

        TableRow textRow = createTextRow("This is the answer that should be spoken by the student.");
        answersLayout.addView(textRow, 0);

        //add the header
        TableRow headerRow = createHeaderRow("Answer", R.drawable.ic_mic_black_24dp, true);
        answersLayout.addView(headerRow, 0);

        View divider = getLayoutInflater().inflate(R.layout.partial_divider_view, null);
        answersLayout.addView(divider);
    }

    /**
     * The default title set here is replaced by loadQuestion when editing. A new question gets one
     * empty answer before the add button is placed, so the button goes at size + 1 = 2. When
     * editing, the button goes at 1 and the loaded answers are inserted above it.
     */
    protected void setupFillInTheBlanks() {
        ((EditText) findViewById(R.id.questionTitleEditText)).setText(R.string.fill_in_the_blanks);

        answersLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        //add the answers header
        LinearLayout headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = dpToPx(8);
        headerRow.setPadding(0, padding, 0, padding);
        headerRow.setLayoutParams(params);

        TextView headerTextView = new TextView(this);
        headerTextView.setText("Answers");
        headerTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        headerTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView messageTextView = new TextView(this);
        messageTextView.setText("To blank out an answer tap the eye icon.");
        messageTextView.setTextAppearance(this, android.R.style.TextAppearance_Small);
        messageTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        messageTextView.setPadding(0, padding, 0, padding);

        headerRow.addView(headerTextView);
        headerRow.addView(messageTextView);

        int insertPosition = 0;
        answersLayout.addView(headerRow, insertPosition);

        if (questionId == -1) {
            addFillBlankAnswer(null, false, null, false);
        }

        //add the add answers row at the end of the layout
        TableRow row = new TableRow(this);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(layoutParams);
        row.setPadding(0,padding, 0, padding);

        Button addView = new Button(this);
        addView.setText(R.string.add_more_text);
        addView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addView.setTextColor(Color.WHITE);
        addView.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addView.setTransformationMethod(null);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFillBlankAnswer(null, false, null, true);
            }
        });

        row.addView(addView);
        int index = correctAnswerViews.size() + 1;
        answersLayout.addView(row, index);
    }

    /**
     * One row holds both halves. The first half goes to correctAnswerViews and the second to
     * incorrectAnswerViews, so both lists grow together and index i in each belongs to pair i.
     * Only the first half may take focus.
     */
    private void addMatchingPair(String answerFirstHalf, String answerSecondHalf, String langFirstHalf, String langSecondHalf, Boolean forceFocus) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout outerLL = (LinearLayout) inflater.inflate(R.layout.partial_matchings_answer_input, null);

        setupRemoveButton(outerLL, outerLL.findViewById(R.id.answerEditText), outerLL.findViewById(R.id.answerSecondEditText), true, true, false);
        EditText firstEditText = (EditText) outerLL.findViewById(R.id.answerEditText);
        EditText secondEditText = (EditText) outerLL.findViewById(R.id.answerSecondEditText);
        setupLanguageViews(outerLL, langFirstHalf, 0, firstEditText, true, secondEditText, langSecondHalf);

        //enter the pair's halves
        setupAnswerInput(outerLL,
                "First half",
                getResources().getColor(R.color.black),
                true, // first-half list
                answerFirstHalf, // Text
                0, // No Image
                false, // This is the first half
                forceFocus);

        setupAnswerInput(outerLL,
                "Second half",
                getResources().getColor(R.color.black),
                false, // second-half list
                answerSecondHalf, // Answer text
                0, // No image
                true, // This is the second half
                false);

        // Only correctAnswerViews is counted here, one entry per pair, so the pair lands below the
        // header and the earlier pairs.
        int insertIndex = correctAnswerViews.size();
        answersLayout.addView(outerLL, insertIndex);
    }

    /**
     * Same layout plan as fill-in-the-blanks: header at 0, one empty pair for a new question, then
     * the Add Pair button at the pair count plus 1.
     */
    protected void setupMatching() {
        ((EditText) findViewById(R.id.questionTitleEditText)).setText(R.string.match_the_following_pairs);

        answersLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        //add the answers header
        LinearLayout headerRow = new LinearLayout(this);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(8);
        headerRow.setPadding(0, padding, 0, 0);
        headerRow.setLayoutParams(params);

        TextView headerTextView = new TextView(this);
        headerTextView.setText("Answers");
        headerTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        headerTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView messageTextView = new TextView(this);
        messageTextView.setText("Enter answers correctly paired.");
        messageTextView.setTextAppearance(this, android.R.style.TextAppearance_Small);
        messageTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        messageTextView.setPadding(0, padding, 0, padding);

        headerRow.addView(headerTextView);
        headerRow.addView(messageTextView);

        int insertPosition = 0;
        answersLayout.addView(headerRow, insertPosition);

        if (questionId == -1) {
            addMatchingPair(null, null, null, null, false);
        }

        //add the add answers row at the end of the layout
        TableRow row = new TableRow(this);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(layoutParams);

        Button addView = new Button(this);
        addView.setText("Add Pair");
        addView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addView.setTextColor(Color.WHITE);
        addView.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addView.setTransformationMethod(null);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMatchingPair(null, null, null, null, true);
            }
        });

        row.addView(addView);
        int index = correctAnswerViews.size() + 1;
        answersLayout.addView(row, index);
    }

    /**
     * The number is taken after registration, so the first item shows '1) ' and the fourth '4) '.
     * Its remove button renumbers the rest.
     */
    private void addOrderingItem(String text, String answerLang, Boolean forceFocus) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout outerLL = (LinearLayout) inflater.inflate(R.layout.partial_orderings_answer_input, null);
        setupRemoveButton(outerLL, outerLL.findViewById(R.id.answerEditText), null, true, false, true);
        EditText editText = (EditText) outerLL.findViewById(R.id.answerEditText);
        setupLanguageViews(outerLL, answerLang, 0, editText, false, null, null);
        setupAnswerInput(outerLL, "Enter answer text", getResources().getColor(R.color.black), true, text, 0, false, forceFocus);

        // Add the number to the front
        String orderingNumber = Integer.toString(correctAnswerViews.size()) + ") ";
        ((TextView) outerLL.findViewById(R.id.orderingTextView)).setText(orderingNumber);

        int insertIndex = correctAnswerViews.size();
        answersLayout.addView(outerLL, insertIndex);
    }

    /**
     * Same layout plan as the other list types. Items are numbered in screen order, which is also
     * the order saved to answer_order_number.
     */
    protected void setupOrdering() {
        ((EditText) findViewById(R.id.questionTitleEditText)).setText(R.string.put_the_following_in_order);

        answersLayout = (LinearLayout) findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        LinearLayout headerRow = new LinearLayout(this);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(8);
        headerRow.setPadding(0, padding, 0, 0);
        headerRow.setLayoutParams(params);

        TextView headerTextView = new TextView(this);
        headerTextView.setText("Answers");
        headerTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        headerTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView messageTextView = new TextView(this);
        messageTextView.setText("Enter answers correctly ordered.");
        messageTextView.setTextAppearance(this, android.R.style.TextAppearance_Small);
        messageTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        messageTextView.setPadding(0, padding, 0, padding);

        headerRow.addView(headerTextView);
        headerRow.addView(messageTextView);

        int insertPosition = 0;
        answersLayout.addView(headerRow, insertPosition);

        if (questionId == -1) {
            addOrderingItem(null, null, false);
        }

        //add the add answers row at the end of the layout
        TableRow row = new TableRow(this);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(layoutParams);

        Button addView = new Button(this);
        addView.setText("Add Another");
        addView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addView.setTextColor(Color.WHITE);
        addView.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addView.setTransformationMethod(null);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrderingItem(null, null, true);
            }
        });

        row.addView(addView);
        int index = correctAnswerViews.size() + 1;
        answersLayout.addView(row, index);
    }

    //saving methods
    protected void saveChoiceAnswers() {
        // Correct answers are written before incorrect ones, each from its own list.
        saveAnswerList(true, correctAnswerViews);
        saveAnswerList(false, incorrectAnswerViews);
    }

    // Save the correct or incorrect answers for multipleChoice.
    // The answer type is 0 for a text answer and 1 for an image answer.
    // Uses getTag to retrieve the text code for language
    private void saveAnswerList(Boolean isCorrect, List<View> answersView){
        int isTrueValue;

        if (isCorrect) {
            isTrueValue = 1;
        } else {
            isTrueValue = 0;
        }

        int imageType;

        // answer_type comes from the kind of view, a text box or an image container, not from the
        // text. Rows whose text or image path is empty are skipped, as are views that getEditText
        // cannot resolve.
        for (View view : answersView){
            EditText editText = getEditText(view);

            if (view instanceof EditText) {
                imageType = 0;
            } else {
                imageType = 1;
            }

            if (editText != null && !editText.getText().toString().equals("")){
                ContentValues cv = new ContentValues();
                putLanguageValues(editText, cv, null);
                cv.put("answer_text", editText.getText().toString());
                cv.put("answer_is_true_value", isTrueValue);
                cv.put("answer_corresponding_question", questionId);
                cv.put("answer_type", imageType);
                MainApplication.database.getWritableDatabase().insert("answerTable", null, cv);
            }
        }
    }

    // Setup the language value, given the edit box and content values
    private void putLanguageValues(@NonNull EditText editText, ContentValues cv, EditText editTextAlt) {
        // Setup local language in contentValue
        putLanguageTag(editText, cv, "answer_lang");
        // The second-half language column is written only for matching pairs, which pass the
        // second edit text.
        if (editTextAlt != null) {
            putLanguageTag(editTextAlt, cv, "answer_lang_second_half");
        }
    }

    /**
     * A missing or non-String tag leaves the column out of cv; a stored code is written as the
     * string.
     */
    private void putLanguageTag(EditText editText, ContentValues cv, String column) {
        Object langLocal = editText.getTag(R.string.langLocal);
        if (langLocal != null && langLocal instanceof String) {
            cv.put(column, (String) langLocal);
        }
    }

    /**
     * Returns null for any other kind of view.
     */
    private EditText getEditText(View view) {
        EditText editText = null;
        if (view instanceof EditText) {
            // Text answer
            editText = (EditText)view;
        } else if (view instanceof RelativeLayout) {
            // Image answer, its path is kept in the inner edit text
            editText = (EditText)((RelativeLayout)view).findViewById(R.id.innerEditTextView);
        }

        return editText;
    }

    /**
     * Only text rows with text are written. Speech rows carry no correctness or order columns.
     */
    protected void saveSpeechAnswers() {
        for (View view : correctAnswerViews){
            if (view instanceof EditText){
                EditText editText = (EditText) view;
                if (!editText.getText().toString().equals("")) {
                    ContentValues cv=new ContentValues();

                    cv.put("answer_text", editText.getText().toString());
                    putLanguageValues(editText, cv, null);
                    cv.put("answer_corresponding_question", questionId);

                    MainApplication.database.getWritableDatabase().insert("answerTable", null, cv);
                }
            }
        }
    }

    /**
     * The eye toggle sits two parents above the edit text, in the row LinearLayout. An eye tagged
     * anything but 'SHOW' stores answer_is_blank as 1.
     */
    protected void saveFillInBlankAnswers() {
        for (View view : correctAnswerViews){
            if (view instanceof EditText){
                EditText editText = (EditText) view;
                if (!editText.getText().toString().equals("")) {
                    ContentValues cv=new ContentValues();

                    cv.put("answer_text", editText.getText().toString());
                    putLanguageValues(editText, cv, null);
                    LinearLayout outerLL = (LinearLayout) editText.getParent().getParent();

                    ImageView imageView = (ImageView) outerLL.findViewById(R.id.blankButton);

                    if (imageView.getTag() == "SHOW") {
                        cv.put("answer_is_blank", 0);
                    } else {
                        cv.put("answer_is_blank", 1);
                    }

                    cv.put("answer_corresponding_question", questionId);
                    MainApplication.database.getWritableDatabase().insert("answerTable", null, cv);
                }
            }
        }
    }

    /**
     * Walks both lists in step, so incorrectAnswerViews must hold a second half for every first
     * half. A pair is saved only when both halves have text, and answer_order_number counts saved
     * pairs only: pairs A, empty, C are stored as 0 and 1.
     */
    protected void saveMatchingAnswers() {
        int i=0;
        int pairIndex = 0;
        for (View view : correctAnswerViews){
            View view2 = incorrectAnswerViews.get(pairIndex++);
            if (view instanceof EditText && view2 instanceof EditText){ //ensures this is a match
                EditText editText = (EditText) view;
                EditText editText2 = (EditText) view2;
                String secondHalfText = editText2.getText().toString();

                if (!editText.getText().toString().equals("") && !secondHalfText.equals("")) {
                    ContentValues cv=new ContentValues();
                    putLanguageValues(editText, cv, editText2);

                    cv.put("answer_text", editText.getText().toString()); //the first half
                    cv.put("answer_text_second_half", secondHalfText); //the second half
                    cv.put("answer_order_number",i);
                    cv.put("answer_corresponding_question", questionId);

                    MainApplication.database.getWritableDatabase().insert("answerTable", null, cv);
                    i++;
                }
            }
        }
    }

    /**
     * Empty rows are skipped without using up a number: items 'a', '', 'c' are saved with order 0
     * and 1, so the stored order has no gaps.
     */
    protected void saveOrderingAnswers() {
        int i=0;
        for (View view : correctAnswerViews){
            if (view instanceof EditText){
                EditText textView = (EditText) view;

                if (!textView.getText().toString().equals("")) {
                    ContentValues cv=new ContentValues();
                    putLanguageValues(textView, cv, null);
                    cv.put("answer_text", textView.getText().toString());
                    cv.put("answer_order_number",i);
                    cv.put("answer_corresponding_question", questionId);
                    MainApplication.database.getWritableDatabase().insert("answerTable", null, cv);
                    i++;
                }
            }
        }
    }

    /**
     * An empty back saves no answer row. The back's language comes from its edit text's tag.
     */
    protected void saveFlashcardAnswer() {
        if (!flashCardBackEditText.getText().toString().equals("")){
            ContentValues cv=new ContentValues();
            putLanguageValues(flashCardBackEditText, cv, null);
            cv.put("answer_text", flashCardBackEditText.getText().toString());
            cv.put("answer_is_true_value", 1); //flashcard back is always correct
            cv.put("answer_corresponding_question", questionId);
            MainApplication.database.getWritableDatabase().insert("answerTable", null, cv);
        }
    }

    /**
     * Keeps imagePath and the question image controls in step. A path shows the card and remove
     * button and loads the file through Picasso; null hides them, and null is also what the remove
     * dialog passes.
     */
    private void setImage(String path){
        imagePath = path;
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        Button imageButton = (Button) findViewById(R.id.imageButton);

        if (path != null) {
            imageCardView.setVisibility(View.VISIBLE);
            removeImageView.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext())
                    .load("file://" + path)
                    .into(imageView);
            imageButton.setText("Change Image");
        } else {
            imageCardView.setVisibility(View.GONE);
            removeImageView.setVisibility(View.GONE);
            imageButton.setText("Add Image");
        }
    }

    //loading methods
    protected void loadQuestion() {
        // Fills the question fields from its row, then opens the answer cursor and hands it to the
        // loader for questionType, which walks and closes it. The row for questionId must exist
        // for moveToFirst to land on it. A null or empty question_lang shows 'Default'.
        SQLiteDatabase questionDatabase = MainApplication.database.getReadableDatabase();
        String selection = "_id=" + questionId;
        Cursor questionCursor = questionDatabase.query(true,
                "questionTable",
                ProjectionColumns.QUESTION_PROJECTION,
                selection,
                null,
                null,
                null,
                null,
                null);

        questionCursor.moveToFirst();
        int columnIndex = questionCursor.getColumnIndex("question_title");
        String questionTitle = questionCursor.getString(columnIndex);
        EditText questionEditText = (EditText) findViewById(R.id.questionTitleEditText);
        questionEditText.setText(questionTitle);

        columnIndex = questionCursor.getColumnIndex("time");
        String time = Integer.toString(questionCursor.getInt(columnIndex));
        EditText timeEditText = (EditText) findViewById(R.id.questionTimeSecondsEditText);
        timeEditText.setText(time);

        columnIndex = questionCursor.getColumnIndex("question_explanation");
        String explanation = questionCursor.getString(columnIndex);
        explanationEditText.setText(explanation);

        columnIndex = questionCursor.getColumnIndex("question_lang");
        String langName = questionCursor.getString(columnIndex);

        if (langName != null && !langName.isEmpty()) {
            currentLangTextView.setText(LanguageNames.getLanguageName(langName));
            currentLangTextView.setTag(R.string.langLocal, langName);
        } else {
            currentLangTextView.setText("Default");
            currentLangTextView.setTag(R.string.langLocal, null);
        }

        columnIndex = questionCursor.getColumnIndex("image_path");
        String imagePath = questionCursor.getString(columnIndex);

        setImage(imagePath);

        questionCursor.close();

        SQLiteDatabase answerDatabase = MainApplication.database.getReadableDatabase();
        selection = "answer_corresponding_question=" + questionId;
        Cursor answerCursor = answerDatabase.query(true,
                "answerTable",
                ProjectionColumns.ANSWER_PROJECTION,
                selection,
                null,
                null,
                null,
                null,
                null);

        answerCursor.moveToFirst();

        switch(questionType) {
            case "multipleChoice":
               loadChoiceAnswers(answerCursor);
                break;
            case "fillInTheBlanks":
                loadFillInBlankAnswers(answerCursor);
                break;
            case "matching":
                loadMatchingAnswers(answerCursor);
                break;
            case "ordering":
                loadOrderingAnswers(answerCursor);
                break;
            case "flashcard":
                loadFlashcardAnswer(answerCursor);
                break;
            case "speechRecognition":
                loadSpeechAnswers(answerCursor);
                break;
        }
    }

    /**
     * answer_type is read as a string: null, or any value but 1, gives a text row. Each row is
     * placed by addChoiceAnswer's index rule, so correct answers end up above the incorrect header
     * whatever the cursor order.
     */
    protected void loadChoiceAnswers(Cursor answerCursor){
        String answer;
        int imageIndicator;

        while (!answerCursor.isAfterLast()){
            int columnIndex=answerCursor.getColumnIndex("answer_text");
            answer=answerCursor.getString(columnIndex);

            int columnIndex2 = answerCursor.getColumnIndex("answer_type");
            String imageIndicatorText = answerCursor.getString(columnIndex2);
            columnIndex2 = answerCursor.getColumnIndex("answer_lang");
            String answerLang = answerCursor.getString(columnIndex2);

            // Translate imageIndicatorText (i.e. answer_type) into int
            if ((imageIndicatorText != null) && (Integer.parseInt(imageIndicatorText) == 1)) {
                imageIndicator = 1;
            } else {
                imageIndicator = 0;
            }

            columnIndex2 = answerCursor.getColumnIndex("answer_is_true_value");

            if (answerCursor.getInt(columnIndex2) == 0){
                addChoiceAnswer(false, answer, imageIndicator, answerLang, false);
            }else{
                addChoiceAnswer(true, answer, imageIndicator, answerLang, false);
            }

            answerCursor.moveToNext();
        }
        answerCursor.close();
    }

    /**
     * When the question has no stored answers, one empty row is added so there is always a box to
     * type in, as for a new question in onCreate.
     */
    protected void loadSpeechAnswers(Cursor answerCursor) {
        boolean loaded = false;

        while (!answerCursor.isAfterLast()) {
            int columnIndex = answerCursor.getColumnIndex("answer_text");
            String answer = answerCursor.getString(columnIndex);

            columnIndex = answerCursor.getColumnIndex("answer_lang");
            String answerLang = answerCursor.getString(columnIndex);

            addSingleAnswer(answer, answerLang, false);
            loaded = true;
            answerCursor.moveToNext();
        }
        answerCursor.close();

        if (! loaded) {
            addSingleAnswer("", null,false);
        }
    }

    /**
     * answer_is_blank 0 shows the answer; any other value starts it blanked out.
     */
    protected void loadFillInBlankAnswers(Cursor answerCursor) {
        while (!answerCursor.isAfterLast()){
            int columnIndex = answerCursor.getColumnIndex("answer_text");
            String answer = answerCursor.getString(columnIndex);

            columnIndex = answerCursor.getColumnIndex("answer_lang");
            String answerLang = answerCursor.getString(columnIndex);

            columnIndex = answerCursor.getColumnIndex("answer_is_blank");

            if (answerCursor.getInt(columnIndex) == 0) {
                addFillBlankAnswer(answer, false, answerLang, false);
            } else {
                addFillBlankAnswer(answer, true, answerLang, false);
            }

            answerCursor.moveToNext();
        }
        answerCursor.close();
    }

    /**
     * Each stored row becomes one pair with both halves and both language codes. The two halves
     * load into one row and are registered together, keeping the lists aligned.
     */
    protected void loadMatchingAnswers(Cursor answerCursor){
        while (!answerCursor.isAfterLast()){
            int columnIndex=answerCursor.getColumnIndex("answer_text");
            String answer1=answerCursor.getString(columnIndex);

            columnIndex=answerCursor.getColumnIndex("answer_text_second_half");
            String answer2=answerCursor.getString(columnIndex);

            columnIndex=answerCursor.getColumnIndex("answer_lang");
            String answerLang1=answerCursor.getString(columnIndex);

            columnIndex=answerCursor.getColumnIndex("answer_lang_second_half");
            String answerLang2=answerCursor.getString(columnIndex);

            addMatchingPair(answer1, answer2, answerLang1, answerLang2, false);
            answerCursor.moveToNext();
        }
        answerCursor.close();
    }

    // Load answers from the cursor
    protected void loadOrderingAnswers(Cursor answerCursor) {
        // Rows are added in cursor order and each takes the next number, so the display numbering
        // follows the order in which the query returns rows.
        while (!answerCursor.isAfterLast()) {
            int columnIndex = answerCursor.getColumnIndex("answer_text");
            String answer = answerCursor.getString(columnIndex);

            columnIndex = answerCursor.getColumnIndex("answer_lang");
            String answerLang = answerCursor.getString(columnIndex);

            addOrderingItem(answer, answerLang, false);
            answerCursor.moveToNext();
        }
        answerCursor.close();
    }

    /**
     * Each row overwrites the back box and its language button, so with several rows the last one
     * wins.
     */
    protected void loadFlashcardAnswer(Cursor answerCursor) {
        while (!answerCursor.isAfterLast()) {
            int columnIndex = answerCursor.getColumnIndex("answer_text");
            String answer=answerCursor.getString(columnIndex);

            columnIndex = answerCursor.getColumnIndex("answer_lang");
            String answerLang = answerCursor.getString(columnIndex);

            flashCardBackEditText.setText(answer);

            LinearLayout langLL = (LinearLayout) flashCardBackLayout.findViewById(R.id.langLL);
            TextView langButton = (TextView) langLL.findViewById(R.id.innerCurrentLangTextView);
            setupLanguageButton(langButton, flashCardBackEditText, 0, langLL, answerLang);

            answerCursor.moveToNext();
        }
        answerCursor.close();
    }

    /**
     * Every menu item, including home-as-up, closes the screen without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Shows a toast for each failed rule and returns false if any rule failed. Multiple choice
     * needs a non-empty correct and a non-empty incorrect answer, where an image answer counts
     * through its path. Speech and ordering need one non-empty answer. Fill-in-the-blanks needs a
     * non-empty answer whose eye is tagged 'HIDE'. Matching needs a pair with both halves filled.
     * Flashcard and any other type always pass.
     */
    private boolean validateAnswers() {
        // Check that the answers needed for the question type have text
        boolean isValid = true;

        if (questionType.equals("multipleChoice")){
            boolean foundValidCorrectAnswer = false;
            boolean foundValidIncorrectAnswer = false;

            for (View view : correctAnswerViews) {
                EditText editText = getEditText(view);
                if (!editText.getText().toString().equals("")) foundValidCorrectAnswer = true;
            }

            if (!foundValidCorrectAnswer) {
                isValid = false;
                Toast.makeText(getApplicationContext(), R.string.you_need_to_enter_atleast_one_correct_answer, Toast.LENGTH_LONG).show();
            }

            for (View view : incorrectAnswerViews) {
                EditText editText = getEditText(view);
                if (!editText.getText().toString().equals("")) foundValidIncorrectAnswer = true;
            }

            if (!foundValidIncorrectAnswer) {
                isValid = false;
                Toast.makeText(getApplicationContext(), R.string.you_need_to_enter_atleast_one_incorrect_answer, Toast.LENGTH_LONG).show();
            }

        } else if (questionType.equals("speechRecognition")) {
            boolean foundValidCorrect = false;

            for (View view : correctAnswerViews) {
                EditText editText = getEditText(view);
                if (!editText.getText().toString().equals("")) foundValidCorrect = true;
            }

            if (!foundValidCorrect) {
                isValid = false;
                Toast.makeText(getApplicationContext(), "You need to enter an answer.", Toast.LENGTH_LONG).show();
            }
        } else if (questionType.equals("fillInTheBlanks")) {
            boolean blankedOutAnswer = false;

            for (View view : correctAnswerViews) {
                EditText editText = getEditText(view);
                LinearLayout outerLL = (LinearLayout) editText.getParent().getParent();
                ImageView imageView = (ImageView) outerLL.findViewById(R.id.blankButton);

                if (!editText.getText().toString().equals("") && (imageView.getTag() == "HIDE")) {
                    blankedOutAnswer = true;
                }
            }

            if (!blankedOutAnswer) {
                isValid = false;
                Toast.makeText(getApplicationContext(), R.string.you_need_a_blanked_out_answer_text_press_showing_to_blank_out_an_answer, Toast.LENGTH_LONG).show();
            }
        } else if (questionType.equals("ordering")) {
            boolean atleastOneAnswer = false;

            for (View view : correctAnswerViews) {
                EditText editText = getEditText(view);
                if (!editText.getText().toString().equals("")) atleastOneAnswer = true;
            }

            if (!atleastOneAnswer) {
                isValid = false;
                Toast.makeText(getApplicationContext(), R.string.you_need_atleast_one_answer_with_text, Toast.LENGTH_LONG).show();
            }
        } else if (questionType.equals("matching")) {
            boolean foundValidAnswerPair = false;
            int i = 0;

            for (View view : correctAnswerViews) {
                EditText editText1 = getEditText(view);
                // Pairs are matched by index, and i advances for every first half, filled or not.
                View view2 = incorrectAnswerViews.get(i);
                EditText editText2 = getEditText(view2);

                String secondHalf = editText2.getText().toString();

                if (!editText1.getText().toString().equals("") && !secondHalf.equals("")) {
                    foundValidAnswerPair = true;
                }
                i++;
            }

            if (!foundValidAnswerPair) {
                isValid = false;
                Toast.makeText(getApplicationContext(), R.string.you_need_to_answer_atleast_one_answer_pair_with_text, Toast.LENGTH_LONG).show();
            }
        }

        return isValid;
    }

    /**
     * Turns the current rotation and screen shape into a fixed requested orientation. At rotation
     * 0 or 180, the shape picks portrait or landscape, and 180 picks the reverse form. At 90 or
     * 270, a tall screen maps 90 to reverse portrait and 270 to portrait, while a wide screen maps
     * 90 to landscape and 270 to reverse landscape.
     */
    void lockOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int orientation;

        if (rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180) { //portrait or upside down
            if (width <= height) {
                orientation = (rotation==Surface.ROTATION_0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            else {
                orientation = (rotation==Surface.ROTATION_0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            if (width <= height) {
                orientation = (rotation==Surface.ROTATION_90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {
                orientation = (rotation==Surface.ROTATION_90 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

        this.setRequestedOrientation(orientation);
    }

    /**
     * Puts the question text in the title and adds True and False as two text answers, marking the
     * chosen one correct and the other incorrect. addChoiceAnswer needs the lists from
     * setupMultipleChoice, which onCreate has built before the dialog can deliver a click.
     */
    @Override
    public void onTrueFalseSelected(String question, Boolean isTrue) {
        questionTitleEditText.setText(question);
        if (isTrue) {
            addChoiceAnswer(true, "True", 0, null, false);
            addChoiceAnswer(false, "False", 0, null, false);
        } else {
            addChoiceAnswer(false, "True", 0, null, false);
            addChoiceAnswer(true, "False", 0, null, false);
        }
    }
}
