/*
 * Runs the passenger profile screen, either as a step after sign-up or login or as an in-app
 * dialog, chosen by whether the arguments carry a non-empty profileLaunchView. The form starts
 * read-only: the register button first enables editing, then checks the phone and runs validation.
 * A successful validation uploads any newly cropped photo, then saves through the Facebook path or
 * the manual path. Each save ends in a device record whose response, in deviceCallback, decides
 * between phone confirmation, going back or a number update. The edited, textChanged,
 * profilePicUri and uploadedProfilePicUrl fields carry state between these asynchronous steps.
 */
package co.beltenor.gleek.passenger.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.CloudinaryAuth;
import co.beltenor.core.engine.models.Device;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.CloudinaryManager;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.JSONSerializer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.activities.PreloaderActivity;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.soundcloud.android.crop.Crop;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BasePassengerFragment implements Validator.ValidationListener {

    public static final String TAG = ProfileFragment.class.getName();
    @BindView(R.id.page_title)
    TextView pageTitleText;
    @BindView(R.id.edittext_firstname)
    @NotEmpty
    EditText firstNameEditText;
    @BindView(R.id.edittext_lastname)
    @NotEmpty
    EditText lastNameEditText;
    /**
     * Holds only the local part of the number; countryCodeText is registered as its carrier field,
     * so the full number with prefix is read from the picker, not from this text.
     */
    @BindView(R.id.edittext_mobile)
    EditText phoneText;
    @BindView(R.id.popup_mobile)
    protected TextView popup_mobile;

    @BindView(R.id.profile_pic)
    ImageView profilePic;

    @BindView(R.id.button_register)
    View registerButton;

    @BindView(R.id.edittext_email)
    EditText emailEditText;

    @BindView(R.id.edittext_countrycode)
    CountryCodePicker countryCodeText;

    @BindView(R.id.title_container)
    protected RelativeLayout title_container;

    @BindView(R.id.saveButton)
    TextView saveButton;

    /**
     * Request code matched in onActivityResult for an image chosen from a picker; the crop it then
     * starts returns under the crop library's own request code.
     */
    public static int PICK_IMAGE_REQUEST = 200;
    Unbinder unbinder;
    private String mobileNum;
    private Validator validator;
    Uri profilePicUri;
    /**
     * True means read-only display mode with the button reading Edit; false means the fields are
     * editable and the next press of the register button saves.
     */
    private boolean edited = true;
    /**
     * Marks unsaved changes; set by typing in the email or name fields and by a newly cropped
     * photo, and read by the dialog's left toolbar button to ask before discarding.
     */
    private boolean textChanged;
    /**
     * Cache file that a crop writes into; it becomes profilePicUri once the crop succeeds.
     */
    private Uri tempProfilePicUri;
    private final static int CAPTURE_MEDIA = 368;
    private static final int PERMISSION_READ_STATE = 1032;
    /**
     * Absolute path set by createImageFile and used as the crop target in the request-code-1
     * branch of onActivityResult.
     */
    private String mCurrentPhotoPath;
    private static final int REQUEST_CAMERA = 1;

    /**
     * Result of the last phone check in register(); onValidationSucceeded stops early when it is
     * false, so the check must run before validate().
     */
    private boolean validPhone = true;
    /**
     * Accepts an insert only when it consists entirely of ASCII letters, ñ, Ñ and spaces; any
     * insert with another character is dropped whole, e.g. typing 'a' keeps it, while pasting
     * 'Ann2' inserts nothing.
     */
    private InputFilter noSpecialAndNumber = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion; returning it unchanged lets the removal go through.
            if (source.equals("")) // for backspace
            {
                return source;
            }
            if (source.toString ().matches ("[a-zA-Zñ Ñ]+")) {
                return source;
            }
            return "";
        }
    };

    /**
     * URL of the last successful photo upload; null while a picked photo is still only local,
     * which makes onValidationSucceeded upload before saving. Reset to null whenever a new crop
     * succeeds.
     */
    String uploadedProfilePicUrl;

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is built once per fragment instance and reports to this fragment through
        // the listener set on the next line.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    /**
     * Handles three results: a picked image is sent to the crop screen, a finished crop (code
     * 6709, the code the crop library uses) is rotated, previewed and switches the form into edit
     * mode, and request code 1 crops into the file prepared by createImageFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ACTIVITYYYY", "YEAH");
        try
        {
            if ( requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            {
                // The crop writes into a fresh cache file named after the app, limited to 255 by
                // 255 pixels; its result arrives later under the crop request code.
                tempProfilePicUri = Uri.fromFile(File.createTempFile (getResources().getString(R.string.app_name), ".jpg", getContext().getCacheDir()));
                Crop crop =  Crop.of(data.getData(), tempProfilePicUri);
                crop.withMaxSize(255, 255);
                crop.start(getContext(),this);
            }
            else if (requestCode == 6709 && resultCode == Activity.RESULT_OK)
            {
                // Rotates the cropped file in place from its EXIF tag; because the bytes are
                // rewritten in the same file, the assignment from tempProfilePicUri just below
                // still points at the rotated image.
                CheckImageOrientation(tempProfilePicUri);
                saveButton.setText("Save");
                // A new photo counts as an edit, so the form switches to edit mode with the button
                // reading Save.
                edited = false;
                firstNameEditText.setEnabled(true);
                lastNameEditText.setEnabled(true);
                phoneText.setEnabled(true);
                firstNameEditText.requestFocus(firstNameEditText.getText().length());

                profilePicUri = tempProfilePicUri;
                // Clearing the previous upload URL forces onValidationSucceeded to upload this new
                // photo before saving.
                uploadedProfilePicUrl = null;
                try
                {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), profilePicUri);
                    SocialProfileManager.LoadImageURL(profilePicUri, getContext(), profilePic);
                    textChanged = true;
                }
                catch (IOException e){
                    e.printStackTrace();
                }

            }
            else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
            {
                tempProfilePicUri = Uri.fromFile(File.createTempFile (getResources().getString(R.string.app_name), ".jpg", getContext().getCacheDir()));
                // Unlike the picker branch, the crop target here is the path recorded by
                // createImageFile, not the new cache file.
                Crop crop =  Crop.of(data.getData(), Uri.parse(mCurrentPhotoPath));
                crop.withMaxSize(255, 255);
                crop.start(getContext(),this);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind clears the bound view fields, so they must not be used after this
        // point.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        AppBus.getInstance().post(new ChangePageRequest(Page.ABOUT));
    }

    /**
     * Maps the EXIF orientation to a clockwise angle and rotates the file by it: normal or
     * undefined gives 0, the three rotate tags give 90, 180 or 270, and any other tag value, such
     * as a flip, is treated as 90. It then points profilePicUri at the result and logs the
     * orientation read back from it; I/O errors are only printed.
     */
    private void CheckImageOrientation(Uri rotImageUri){
        try {
            int rotationAngle = 0;
            ExifInterface ei = new ExifInterface(rotImageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotationAngle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                default:
                    rotationAngle = 90;
                    break;
            }

            // Uri.parse of a bare path yields a URI whose getPath() is that same path, which the
            // second ExifInterface read relies on.
            Uri imageUri = Uri.parse(RotateImage(rotationAngle, rotImageUri));

            profilePicUri = imageUri;

            ExifInterface ei2 = new ExifInterface(profilePicUri.getPath());
            int orientation2 = ei2.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIFFVIEWW", "LoadImageURL: " + orientation2);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file path of imageUri, first rewriting the file rotated by rotationAngle when
     * the angle is positive; an angle of 0 returns the path untouched. The output format follows
     * the extension, e.g. '.../app123.jpg' gives 'jpg' and a JPEG at quality 100, while '.png'
     * gives PNG. Any exception is printed and the path is still returned.
     */
    private String RotateImage(int rotationAngle, Uri imageUri)
    {
        String imageURI = imageUri.getPath();
        if (rotationAngle <= 0){return imageURI;}
        try
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imageURI);
            Matrix matrix = new Matrix ();
            matrix.postRotate ( rotationAngle );
            // createBitmap with the rotation matrix and filtering yields a new bitmap; for 90 or
            // 270 degrees its width and height are swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream fos = new FileOutputStream(imageURI))
            {
                // The extension is the text after the last dot of the file name, compared
                // case-insensitively below.
                String imageName = imageURI.substring(imageURI.lastIndexOf("/")+1);
                String extension = imageName.substring(imageName.lastIndexOf(".")+1);
                if(extension.equalsIgnoreCase("png"))
                {
                    bitmap.compress (Bitmap.CompressFormat.PNG, 100, fos);
                }
                else if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg"))
                {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
            }
            // The rotated bitmap is recycled only after it has been compressed and the stream
            // closed.
            bitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return imageURI;
    }

    /**
     * Chooses the back target in order: a current request with a driver assigned goes to the main
     * screen, an empty profileLaunchView goes back, then the registration or login page by the
     * stored class name. A name matching neither posts nothing. Requires fragment arguments.
     */
    @OnClick(R.id.backButton)
    void back(View v) {
        // check from where we opened this page, if from loginpage open loginpage else open registration page
        String prevPageClassName = getArguments().getString("profileLaunchView");
        Request currentRequest = beltenorEngine.getCurrentRequest();
        if (currentRequest != null && currentRequest.getDriverId() != null) {
            AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
        } else if (TextUtils.isEmpty(prevPageClassName))
            AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
        else if (prevPageClassName.equals(RegisterFragment.class.getName())) // current page is from registration page
            AppBus.getInstance().post(new ChangePageRequest(Page.REGISTRATION));
        else if (prevPageClassName.equals(LoginFragment.class.getName())) // prev page is from login page
            AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
    }

    /**
     * Opens the image picker; the chosen image is cropped as a square of at most 255 pixels into a
     * new cache file, and the crop result is delivered to this fragment's onActivityResult.
     */
    @OnClick(R.id.profile_pic)
    void profilePic(View v) {
        PickSetup setup = new PickSetup().setFlip(false);
        PickImageDialog.build(setup)
                .setOnPickResult(new IPickResult() {
                    @Override
                    public void onPickResult(PickResult r) throws IllegalStateException{
                        try
                        {
                            File image = File.createTempFile (getResources().getString(R.string.app_name), ".jpg", getContext().getCacheDir());
                            tempProfilePicUri = Uri.fromFile(image);
                            Crop crop =  Crop.of(r.getUri(), tempProfilePicUri).asSquare();
                            crop.withMaxSize(255, 255);
                            crop.start(getContext(),ProfileFragment.this);
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }).show(getActivity());
    }

    /**
     * Inflates and binds the view, fills the form from the device profile when there are no
     * arguments or from the arguments otherwise, switches the toolbar to dialog mode for an empty
     * profileLaunchView, and loads the current picture. It ends with the text fields not focusable
     * by touch, so the screen starts read-only until register() enables editing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        showActionBarMenu(false);
        hideLoadingIcon();
        View view = inflater.inflate(R.layout.v3_fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        DeviceProfileManager deviceProfileManager = DeviceProfileManager.getInstance();
        // Without a Facebook login token the device profile picture is requested; its return value
        // is not used here.
        if (AccessToken.getCurrentAccessToken() == null) {
            deviceProfileManager.getProfilePic();

        }
        // Linking the edit text to the picker lets the picker validate and compose the full number
        // from country code plus typed digits.
        countryCodeText.registerCarrierNumberEditText(phoneText);
        mobileNum = beltenorApiManager.getSession().getUserId().getMobileNum();
        countryCodeText.setAutoDetectedCountry (false);
        Bundle bundle2 = getArguments();
        // No arguments: names come from the device owner profile and the phone field from the
        // session user's number.
        if (bundle2 == null) {
            firstNameEditText.setText(deviceProfileManager.getOwnerFirstName());
            lastNameEditText.setText(deviceProfileManager.getOwnerLastName());
            phoneText.setText(mobileNum);
        } else {
            firstNameEditText.setText(bundle2.getString("firstName"));
            lastNameEditText.setText(bundle2.getString("lastName"));
            emailEditText.setText(bundle2.getString("email"));
            if (bundle2.getString("profilePicUrl") != null) {
                try {
                    final Uri pic = Uri.parse(bundle2.getString("profilePicUrl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A stored mobileNum argument, falling back to the session number, is set on the
            // picker as a full number so it splits into country code and local part.
            if (!bundle2.getString("mobileNum", mobileNum).equals("")) {
                try {
                    countryCodeText.setFullNumber(bundle2.getString("mobileNum", mobileNum));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // Whenever the chosen number is non-empty, the picker is set again from the session user's
        // number, so that number is what ends up shown.
        if (!(bundle2 == null ? mobileNum : bundle2.getString("mobileNum", mobileNum)).equals("")) {
            try {
                countryCodeText.setFullNumber(beltenorApiManager.getSession().getUserId().getMobileNum());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        phoneText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the phone keyboard acts like tapping the register button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // An empty profileLaunchView marks the in-app dialog mode: the page title, title bar,
        // phone popup and register button are hidden and the dialog toolbar takes over.
        if(bundle2 != null) {
            // Starting clean here means the dialog's left button only asks for confirmation after
            // a later edit.
            textChanged = false;
            if(TextUtils.isEmpty(bundle2.getString("profileLaunchView"))) {
                pageTitleText.setVisibility(View.GONE);
                loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
                TextView title  = (TextView)getActivity().findViewById(R.id.dialog_title);
                ImageButton rbutton  = (ImageButton)getActivity().findViewById(R.id.button_dialog_right_icon);
                ImageButton leftButton  = (ImageButton)getActivity().findViewById(R.id.button_dialog_left);
                this.title_container.setVisibility(View.GONE);
                popup_mobile.setVisibility(View.GONE);
                this.registerButton.setVisibility(View.GONE);
                title.setText(R.string.profile);
                // The toolbar's right icon runs the same toggle-then-save logic as the register
                // button.
                rbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        register(view);
                    }
                });
                leftButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // With unsaved changes the user must confirm before leaving for the about
                        // page; only the positive button navigates.
                        if(textChanged)
                            dialogBox.showDialog(DialogType.YES_OR_NO, R.string.profile, R.string.cancel_changes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            AppBus.getInstance().post(new ChangePageRequest(Page.ABOUT));
                                            break;
                                    }
                                }
                            });
                        else
                            AppBus.getInstance().post(new ChangePageRequest(Page.ABOUT));
                    }
                });
            }
        }
        // Both name fields accept letters and spaces only; see noSpecialAndNumber.
        firstNameEditText.setFilters(new InputFilter[] { noSpecialAndNumber});
        lastNameEditText.setFilters(new InputFilter[] { noSpecialAndNumber});

        // A null URL or one equal to the fixed default image URL shows the bundled default
        // drawable; any other URL is loaded remotely.
        String url = beltenorApiManager.getSession().getUserId().getProfilePicUrl();
        if(url != null) {
            if( url.equals("https://res.cloudinary.com/micabv1/image/upload/v1520559497/cxkm1n6sxw4tq4sng1lx.png")){
                Drawable d = getResources().getDrawable(R.drawable.v3_default_profile);
                this.profilePic.setImageDrawable(d);
            } else {
                SocialProfileManager.LoadImageURL(url, getActivity(), this.profilePic);
            }
        } else {
            Drawable d = getResources().getDrawable(R.drawable.v3_default_profile);
            this.profilePic.setImageDrawable(d);
        }
        firstNameEditText.setFocusableInTouchMode(false);
        lastNameEditText.setFocusableInTouchMode(false);
        phoneText.setFocusableInTouchMode(false);
        return view;
    }

    /**
     * Returns the form to read-only display mode: clears focus, stops touch focus, hides the
     * keyboard and sets the button back to Edit. Callers run it right after sending a save
     * request, without waiting for the response.
     */
    private void profileSaveEdit() {
        firstNameEditText.clearFocus();
        lastNameEditText.clearFocus();
        phoneText.clearFocus();
        firstNameEditText.setFocusableInTouchMode(false);
        lastNameEditText.setFocusableInTouchMode(false);
        phoneText.setFocusableInTouchMode(false);
        // Hide the soft keyboard
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        edited = true;
        saveButton.setText("Edit");
    }

    /**
     * The back arrow and system back both lead to the about page, unlike the backButton handler,
     * which picks a target.
     */
    @OnClick(R.id.backArrow)
    void goBack() {
        AppBus.getInstance().post(new ChangePageRequest(Page.ABOUT));
    }

    /**
     * First press (edited true) enters edit mode: keyboard shown, fields focusable, button reads
     * Save. The next press checks the full phone number, flags the phone field if invalid, and
     * runs the validator, whose result arrives in onValidationSucceeded or onValidationFailed.
     */
    @OnClick(R.id.button_register)
    void register(View v) {
        if(edited)
        {
            edited = false;
            saveButton.setText("Save");
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            firstNameEditText.setFocusableInTouchMode(true);
            lastNameEditText.setFocusableInTouchMode(true);
            phoneText.setFocusableInTouchMode(true);
            firstNameEditText.requestFocus(firstNameEditText.getText().length());
        }
        else
        {
            if(countryCodeText == null)
                return;
            validPhone = countryCodeText.isValidFullNumber();
            if(!validPhone)
                phoneText.setError(getString(R.string.phone_numer_error_message));
            // validate() runs even when the phone is invalid so name errors also show;
            // onValidationSucceeded then returns early because validPhone is false.
            validator.validate();
        }
    }

    /**
     * After the user confirms, tears down in order: disconnects the socket, purges the session,
     * clears the current request, then starts the preloader in a new cleared task and finishes
     * this activity. The negative button returns without doing anything.
     */
    @OnClick(R.id.sign_out)
    void signOutUser() {
        dialogBox.showDialog(DialogType.YES_OR_NO, R.string.logout, R.string.are_your_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE)
                    return;
                try {
                    if (SocketAdapter.getInstance() != null) {
                        SocketAdapter.getInstance().disconnect();
                    }
                    if (beltenorApiManager != null)
                        beltenorApiManager.purgeSession();
                    if(beltenorEngine != null) {
                        beltenorEngine.clearCurrentRequest();
                    }
                    Intent i = new Intent(getContext(), PreloaderActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    dialog.dismiss();
                    getActivity().finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves names and photo for a Facebook-linked account. The photo URL is the new upload if
     * given, else the profilePicUrl argument, else the Facebook picture of the current token's
     * user; only profilePicUrl, firstName and lastName are passed to toMap. On success a device
     * record is created with this device's IMEI and full number, handled by deviceCallback.
     * Requires fragment arguments and a current token.
     */
    private void registerUsingFb(String newImageUrl) {
        Session session = beltenorApiManager.getSession();
        Bundle bundle = getArguments();
        String url = newImageUrl == null ? bundle.getString("profilePicUrl") : newImageUrl;
        String profilePicUrl = url == null ? SocialProfileManager.getFbProfilePicUri2(AccessToken.getCurrentAccessToken().getUserId()).toString() : url;
        User user = session.getUserId();
        user.setProfilePicUrl(profilePicUrl);
        user.setFirstName(firstNameEditText.getText
                ().toString());
        user.setLastName(lastNameEditText
                        .getText().toString());
        addCall(beltenorApiManager.getService().updateUser(user.getId(),
                JSONSerializer.getInstance().toMap(user, User.class, new String[]{"profilePicUrl", "firstName", "lastName"})), new CommonDetacheableCallback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                super.onResponse(response);
                if (response.isSuccessful()) {
                    ProfileFragment.this.showLoadingIcon();
                    Device device = new Device();
                    device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
                    device.setMobileNum(countryCodeText.getFullNumberWithPlus());
                    beltenorApiManager.getService().createDevice(device).enqueue(deviceCallback);
                }
            }
        });
    }

    /**
     * Saves the profile without Facebook. When logged in it either updates the names, if the phone
     * number is unchanged, or creates a device record so the new number goes through
     * deviceCallback. When not logged in it registers a new user from the email and password in
     * the arguments and then logs in.
     */
    private void registerManually(String newImageUrl) {
        Bundle bundle = getArguments();
        final String email = bundle.getString("email");
        final String password = bundle.getString("password");
        String url =  newImageUrl == null ? bundle.getString("profilePicUrl"): newImageUrl;
        // With no uploaded or passed photo, new accounts get the fixed default image URL that
        // onCreateView recognises and replaces with the bundled drawable.
        final String profilePicUrl = url == null ? "https://res.cloudinary.com/micabv1/image/upload/v1520559497/cxkm1n6sxw4tq4sng1lx.png" : url;

        if (beltenorApiManager.getSession().isLoggedIn()) {
            Device device = new Device();
            device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
            device.setMobileNum(countryCodeText.getFullNumberWithPlus());
            boolean isMobileSame = false;
            // The new number is the selected prefix with plus followed by the typed digits, e.g.
            // '+1' and '5550100' give '+15550100', compared as text with the stored number.
            String newMobNum = countryCodeText.getSelectedCountryCodeWithPlus().concat(phoneText.getText().toString());
            String oldMobNum = beltenorApiManager.getSession().getUserId().getMobileNum();
            if (newMobNum.equals(oldMobNum)) {
                isMobileSame = true;
            } else {
                isMobileSame = false;
            }
            if (isMobileSame) {
                showLoadingIcon();
                User user = new User();
                user.setId(beltenorApiManager.getSession().getUserId().getId());
                user.setFirstName(firstNameEditText.getText().toString());
                user.setLastName(lastNameEditText.getText().toString());
                user.setMobileNum(newMobNum);
                // Only the two names are sent; the mobile number set on the local user object is
                // not in the map.
                HashMap<String, Object> map = new HashMap<>();
                map.put("firstName", user.getFirstName());
                map.put("lastName", user.getLastName());
                beltenorApiManager.getService().updateUser(user.getId(), map).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            beltenorApiManager.getSession().setUserId(response.body());
                            // A photo picked but still local is uploaded after the name update
                            // succeeds; uploadProfilePicture hides the loading icon when it
                            // finishes.
                            if (profilePicUri != null)
                                uploadProfilePicture();
                            else
                                hideLoadingIcon();
                            showMessage(R.string.profile_saved);
                        } else {
                            showMessage(R.string.something_went_wrong);
                            hideLoadingIcon();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        hideLoadingIcon();
                    }
                });
                // The form returns to display mode right away, before the request completes.
                profileSaveEdit();
            } else {
                // A changed number is not sent directly; a device record with the new number is
                // created and deviceCallback handles verification.
                beltenorApiManager.getService().createDevice(device).enqueue(deviceCallback);
                profileSaveEdit();
            }
        } else {
            final User user = new User();
            user.setUsername(email);
            user.setProfilePicUrl(profilePicUrl);
            user.setEmail(email);
            user.setPassword(password);
            user.setFirstName(firstNameEditText.getText().toString());
            user.setLastName(lastNameEditText.getText().toString());
            // A successful registration logs in with the same credentials.
            addCall(beltenorApiManager.getService().register(user), new CommonDetacheableCallback<User>() {
                @Override
                public void onResponse(Response<User> response) {
                    super.onResponse(response);
                    if (response.isSuccessful()) {
                        login(email, password);
                    } else {
                        // The error body is parsed as JSON; an invalidAttributes entry for
                        // username or email is treated as an existing account, so login is tried
                        // instead. Parse errors are printed and leave usernameExists false.
                        boolean usernameExists = false;
                        try {
                            String data = new String(response.errorBody().bytes(), "UTF-8");
                            JSONObject jsonObj = new JSONObject(data);
                            if (jsonObj.has("invalidAttributes")) {
                                if (jsonObj.getJSONObject("invalidAttributes").has("username") || jsonObj.getJSONObject("invalidAttributes").has("email")) {
                                    login(email, password);
                                    usernameExists = true;
                                }
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        if (!usernameExists) {
                            hideLoadingIcon();
                            // Any other 400 response also falls back to login; other codes show a
                            // generic error.
                            if (response.code() == 400) {
                                login(email, password);
                            } else {
                                showMessage(R.string.something_went_wrong);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches upload credentials (JPEG format with a fixed tag), stores them on the API manager,
     * then uploads profilePicUri in a background task. On success only profilePicUrl is patched on
     * the user and the session user is replaced with the server copy; each inner path ends by
     * hiding the loading icon. Returns at once if the API manager or its service is missing.
     */
    private void uploadProfilePicture() {
        HashMap<String, String> config = new HashMap<>();
        config.put("format", "jpg");
        config.put("tags", "test-photo");
        if (beltenorApiManager == null || beltenorApiManager.getService() == null)
            return;
        addCall(beltenorApiManager.getService().getCloudinaryCredentials
                (config), new CommonDetacheableCallback() {
            @Override
            public void onResponse(Response response) {
                CloudinaryAuth map2 = (CloudinaryAuth) response.body();
                beltenorApiManager.setCloudinaryAuth(map2);
                addTask(new CloudinaryManager(getContext(), (success, url) -> {
                    if (success) {
                        uploadedProfilePicUrl = url;

                         //set profile pic here
                         User user= new User();
                         user.setId(beltenorApiManager.getSession().getUserId().getId());
                         HashMap<String, Object> map = new HashMap<>();
                         map.put("profilePicUrl", uploadedProfilePicUrl);
                         beltenorApiManager.getService().updateUser(user.getId(), map).enqueue(new Callback<User>() {
                         @Override
                         public void onResponse(Call<User> call, Response<User> response) {
                             if (response.isSuccessful())
                                 beltenorApiManager.getSession().setUserId(response.body());
                             hideLoadingIcon();
                         }
         
                         @Override
                         public void onFailure(Call<User> call, Throwable t) {
                             showMessage(R.string.image_upload_failed);
                             hideLoadingIcon();
                         }
                         });
                    } else {
                        showMessage(R.string.image_upload_failed);
                        hideLoadingIcon();
                    }
                }), profilePicUri);
            }
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                hideLoadingIcon();
            }
        });
    }

    /**
     * In dialog mode (arguments present, empty profileLaunchView) no login call is made and a
     * device record is created directly. Otherwise it logs in, stores the session, connects the
     * socket and then creates the device record; a failed login is reported as an existing email.
     * Both paths end in deviceCallback.
     */
    private void login(String email, String password) {
        Bundle bundle = getArguments();
        if ((bundle != null) && TextUtils.isEmpty(bundle.getString("profileLaunchView"))) {
            Device device = new Device();
            device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
            device.setMobileNum(countryCodeText.getFullNumberWithPlus());
            beltenorApiManager.getService().createDevice(device).enqueue(deviceCallback);
        } else {
            Auth auth = new Auth();
            auth.setUsername(email);
            auth.setPassword(password);
            addCall(beltenorApiManager.getService().login(auth), new CommonDetacheableCallback<Session>() {

                @Override
                public void onResponse(Response<Session> response) {
                    super.onResponse(response);
                    if (response.isSuccessful()) {
                        beltenorApiManager.setSession(response.body());
                        // The socket connects only after the new session is stored.
                        SocketAdapter.getInstance().connect();
                        Device device = new Device();
                        device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
                        device.setMobileNum(countryCodeText.getFullNumberWithPlus());
                        addCall(beltenorApiManager.getService().createDevice(device), deviceCallback);
                    } else {
                        hideLoadingIcon();
                        showMessage(R.string.email_exists);
                    }
                }
            });
        }
    }

    /**
     * Builds the callback for the profile update sent from deviceCallback in dialog mode: on
     * success the returned user is saved and set on the session, and the arguments bundle carrying
     * the device data is forwarded to the phone confirmation page in both branches.
     */
    private Callback<User> getUpdateProfileCB(final Device device, final Bundle bundle) {
        return new CommonDetacheableCallback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                if (response.isSuccessful()) {
                    Log.d("HotFix 7", "onResponse: ");
                    beltenorApiManager.saveUser(response.body());
                    beltenorApiManager.getSession().setUserId(response.body());
                    String IMEI = DeviceProfileManager.getInstance().getIMEI();
                    String deviceNumber = device.getDeviceNum();
                    if ((device.getVerifiedAt() != null) && deviceNumber != null && deviceNumber.equals(IMEI)) {
                        AppBus.getInstance().post(new ChangePageRequest(Page.CONFIRM_PHONE, bundle));
                        hideLoadingIcon();
                    } else {
                        hideLoadingIcon();
                        AppBus.getInstance().post(new ChangePageRequest(Page.CONFIRM_PHONE, bundle));
                    }
                } else {
                    hideLoadingIcon();
                    showMessage(R.string.something_went_wrong);
                }
            }
        };
    }

    /**
     * Handles the mobile number update from deviceCallback: on success starts MainActivity,
     * finishes the current activity and refreshes the navigation header if the host is a
     * MainActivity.
     */
    private CommonDetacheableCallback<User> updateUserPhoneCb = new CommonDetacheableCallback<User>() {
        @Override
        public void onResponse(Response<User> response) {
            super.onResponse(response);
            if (response.isSuccessful()) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                hideLoadingIcon();
                if(getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).setUpNavigationViewHeader();
                }
            }else {
                hideLoadingIcon();
                showMessage(R.string.something_went_wrong);
            }
        }
    };

    /**
     * Runs after each device creation. It copies the device id, number, mobile number,
     * verification code and profilePicUri into the fragment's own arguments bundle, which is then
     * passed to the confirm-phone page. A device counts as verified when verifiedAt is set and its
     * device number equals this device's IMEI. Dialog mode and the sign-up or login mode then
     * branch separately.
     */
    private CommonDetacheableCallback<Device> deviceCallback = new CommonDetacheableCallback<Device>() {
        @Override
        public void onResponse(Response<Device> response) {
            super.onResponse(response);
            if (response.isSuccessful()) {
                final Device device = response.body();
                String IMEI = DeviceProfileManager.getInstance().getIMEI();
                String deviceNumber = device.getDeviceNum();
                final Bundle bundle = getArguments();
                // These writes change the fragment's arguments themselves, so later reads of
                // getArguments() see the device values, including the mobileNum key read by
                // onCreateView.
                bundle.putString("deviceId", device.getId());
                bundle.putString("deviceNum", device.getDeviceNum());
                bundle.putString("mobileNum", device.getMobileNum());
                bundle.putString("verificationCode", device.getVerificationCode());
                bundle.putParcelable("profilePicUri", profilePicUri);
                Log.e("RESPONSE", new Gson().toJson(response.body()));
                if (TextUtils.isEmpty(getArguments().getString("profileLaunchView"))) {
                    if (beltenorApiManager.getSession() != null && beltenorApiManager.getSession().getUserId() != null) {
                        final User user = beltenorApiManager.getSession().getUserId();
                        // Collects the field names to send: profilePicUrl is added when the
                        // session user has no photo or when an uploaded URL differs from the
                        // stored one.
                        List<String> strings = new ArrayList<>();
                        if (user.getProfilePicUrl() == null) {
                            user.setProfilePicUrl(uploadedProfilePicUrl);
                            strings.add("profilePicUrl");
                        }
                        if(uploadedProfilePicUrl != null && !user.getProfilePicUrl().equals(uploadedProfilePicUrl)) {
                            user.setProfilePicUrl(uploadedProfilePicUrl);
                            strings.add("profilePicUrl");
                        }
                        // Verified device: the names and number are set on the session user when
                        // the numbers match, and the listed fields go to updateUser, handled by
                        // getUpdateProfileCB. Unverified: the header is refreshed and the user
                        // sent to confirm the phone; the cast requires a MainActivity host.
                        if ((device.getVerifiedAt() != null) && deviceNumber != null && deviceNumber.equals(IMEI)) {
                            if (device.getMobileNum().equals(user.getMobileNum())) {
                                user.setFirstName(firstNameEditText.getText().toString());
                                user.setLastName(lastNameEditText.getText().toString());
                                user.setMobileNum(device.getMobileNum());
                            }
                            beltenorApiManager.getService().updateUser(user.getId(), JSONSerializer.getInstance().toMap(user, User.class, strings.toArray(new String[]{}))).enqueue(getUpdateProfileCB(device, bundle));
                        } else {
                            hideLoadingIcon();
                            ((MainActivity) getActivity()).setUpNavigationViewHeader();
                            AppBus.getInstance().post(new ChangePageRequest(Page.CONFIRM_PHONE, bundle));
                        }
                    }
                } else {
                    // Sign-up or login mode: a verified device with an unchanged number goes back;
                    // a verified device with a different number patches only mobileNum; an
                    // unverified device goes to phone confirmation.
                    if ((device.getVerifiedAt() != null) && deviceNumber != null && deviceNumber.equals(IMEI)) {
                        final User user = beltenorApiManager.getSession().getUserId();
                        if (device.getMobileNum().equals(user.getMobileNum())) {
                            hideLoadingIcon();
                            AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                            ((MainActivity) getActivity()).setUpNavigationViewHeader();
                        } else {
                            user.setMobileNum(device.getMobileNum());
                            addCall(beltenorApiManager.getService().updateUser(user.getId(), JSONSerializer.getInstance().toMap(user, User.class, new String[]{"mobileNum"})), updateUserPhoneCb);
                        }
                    } else {
                        hideLoadingIcon();
                        AppBus.getInstance().post(new ChangePageRequest(Page.CONFIRM_PHONE, bundle));
                    }
                }
            } else {
                hideLoadingIcon();
                showMessage(R.string.registration_error);
            }
        }
    };

    /**
     * Local base for this fragment's callbacks: unsuccessful responses are logged with their
     * message, and failures print the error, hide the loading icon and show a server error.
     * Subclasses call super.onResponse to keep the logging.
     */
    class CommonDetacheableCallback<T> extends BaseFragment.CommonDetacheableCallback<T> {
        @Override
        public void onResponse(Response<T> response) {
            if (!response.isSuccessful()) {
                Log.e(ProfileFragment.class.getName(), response.message());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            hideLoadingIcon();
            showMessage(R.string.server_error);
        }
    }


    /**
     * Runs after the name fields pass validation. With a picked photo not yet uploaded, it fetches
     * credentials, uploads, and then saves with the new URL; otherwise it saves with the existing
     * upload URL, which may be null. A current Facebook token selects registerUsingFb, otherwise
     * registerManually.
     */
    @Override
    public void onValidationSucceeded() {
            if (!validPhone)
            return;

        if (profilePicUri != null && uploadedProfilePicUrl == null) {
            HashMap<String, String> config = new HashMap<>();
            config.put("format", "jpg");
            config.put("tags", "test-photo");
            if (beltenorApiManager == null || beltenorApiManager.getService() == null)
                return;
            addCall(beltenorApiManager.getService().getCloudinaryCredentials
                    (config), new CommonDetacheableCallback() {
                @Override
                public void onResponse(Response response) {
                    super.onResponse(response);
                    CloudinaryAuth map = (CloudinaryAuth) response.body();
                    beltenorApiManager.setCloudinaryAuth(map);
                    addTask(new CloudinaryManager(getContext(), new CloudinaryManager.UploadCallBack() {
                        @Override
                        public void onResponse(Boolean success, final String url) {
                            if (success) {
                                 if (AccessToken.getCurrentAccessToken() == null) {
                                        registerManually(url);
                                 } else {
                                        registerUsingFb(url);
                                 }
                                // Recorded after the save call starts, so a later save of the same
                                // photo skips the upload.
                                uploadedProfilePicUrl = url;
                            } else {
                                showMessage(R.string.image_upload_failed);
                                hideLoadingIcon();
                            }
                            
                        }
                    }), profilePicUri);
                }

                @Override
                public void onFailure(Throwable t) {
                    // Only the base handling runs here: the error is printed, the loading icon
                    // hidden and a server error shown.
                    super.onFailure(t);
                }
            });
        } else if (AccessToken.getCurrentAccessToken() == null) {
            registerManually(uploadedProfilePicUrl);
        } else {
            registerUsingFb(uploadedProfilePicUrl);
        }
    }

    /**
     * Shows each error on its EditText, or as a message for any other view; since each EditText
     * requests focus in turn, the last failing field ends up focused.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        Log.d("for REPAIR", "onValidationSucceeded: ");
        hideLoadingIcon();
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
                view.requestFocus();
            } else {
                showMessage(message);
            }
        }
    }

    /**
     * Any change in the email or name fields marks the form dirty; the phone field is not bound
     * here.
     */
    @OnTextChanged({ R.id.edittext_email, R.id.edittext_firstname, R.id.edittext_lastname })
    void checkPhone(CharSequence text) {
        textChanged = true;
    }

    /**
     * Creates an empty JPEG file in the app's external pictures directory, named 'JPEG_' plus a
     * timestamp in yyyyMMdd_HHmmss form plus the random part createTempFile adds, and records its
     * absolute path in mCurrentPhotoPath for the request-code-1 branch of onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

}
