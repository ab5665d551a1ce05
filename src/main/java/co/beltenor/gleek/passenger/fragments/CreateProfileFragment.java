/*
 * Collects a passenger's first name, last name, phone number and an optional profile photo, then
 * signs the passenger up or updates an existing account and registers this device. Tapping
 * register, or Done on the phone field, checks the phone number and runs annotation validation;
 * onValidationSucceeded then uploads a newly cropped photo to Cloudinary if needed and hands off
 * to registerManually or registerUsingFb, depending on whether a Facebook access token is current.
 * Both paths end in a createDevice call handled by deviceCallback. That callback either updates
 * the user's profile and lets getUpdateProfileCB choose the next page, or opens the
 * phone-confirmation page directly. The fragment's arguments bundle, together with profilePicUri,
 * uploadedProfilePicUrl, fbId and accessToken, carries state between these asynchronous steps.
 * Photos reach the form through a picker dialog or an activity result, are cropped into a cache
 * temp file, and are rotated to match their EXIF orientation.
 */
package co.beltenor.gleek.passenger.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import co.beltenor.core.engine.messaging.SocketAdapter;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.CloudinaryAuth;
import co.beltenor.core.engine.models.Device;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.CloudinaryManager;
import co.beltenor.core.managers.DeviceProfileManager;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.utils.JSONSerializer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.activities.MainActivity;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateProfileFragment extends BasePassengerFragment implements Validator.ValidationListener {
    /**
     * Request code that onActivityResult matches for a camera result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int CAPTURE_MEDIA = 368;
    /**
     * Request code passed with the READ_PHONE_STATE request in onCreateView and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_STATE = 1032;

    String mCurrentPhotoPath;
    /**
     * Starts empty. It is the fallback for the phone field when the arguments hold no "mobileNum",
     * and it is replaced by the device's own number once phone-state permission is granted.
     */
    String mobileNum = "";
    private Validator validator;
    /**
     * Set to true by any edit of the name or phone fields and after a successful crop.
     */
    private boolean textChanged;
    /**
     * Cache file the cropper writes into. It becomes profilePicUri only when the crop result comes
     * back OK, so a cancelled crop leaves the current picture in place.
     */
    private Uri tempProfilePicUri;

    @BindView(R.id.profile_pic)
    ImageView profilePic;

    /**
     * Checked by the Saripaar validator; an empty value goes to onValidationFailed as an inline
     * error on this field.
     */
    @BindView(R.id.edittext_firstname)
    @NotEmpty
    EditText firstNameEditText;

    @BindView(R.id.edittext_lastname)
    @NotEmpty
    EditText lastNameEditText;

    /**
     * Carries no validation annotation; its validity is checked through countryCodeText in
     * registerUser.
     */
    @BindView(R.id.edittext_mobile)
    EditText phoneText;

    /**
     * Linked to phoneText in onCreateView, so getFullNumberWithPlus and isValidFullNumber read the
     * selected country code together with the typed number.
     */
    @BindView(R.id.edittext_countrycode)
    CountryCodePicker countryCodeText;

    @BindView(R.id.button_register)
    View registerButton;

    Unbinder unbinder;

    /**
     * Kept only when the arguments hold non-empty values. When both are set, login authenticates
     * with them instead of email and password, and deviceCallback forwards them to the next page.
     */
    String fbId;
    String accessToken;
    @Override
    protected void injectDependencies(FragmentComponent organizerAppComponent)
    {
        organizerAppComponent.inject(this);

    }
    public static CreateProfileFragment newInstance()
    {
        return new CreateProfileFragment();
    }

    /**
     * Request code matched in onActivityResult for a gallery pick.
     */
    private static int PICK_IMAGE_REQUEST = 200;

    /**
     * Picture chosen for this profile, either a local cropped file or a remote URL. A non-null
     * value combined with a null uploadedProfilePicUrl makes onValidationSucceeded upload it
     * first.
     */
    private Uri profilePicUri;
    /**
     * Remote URL of the picture once it is known. It is cleared after each new crop, so the next
     * submit uploads the new image instead of reusing the old URL.
     */
    private String uploadedProfilePicUrl;
    /**
     * Starts true and is recomputed on every register tap; onValidationSucceeded stops early while
     * it is false.
     */
    private boolean validPhone = true;

    private enum AsyncEventType {
        START_TRIP,
        END_TRIP,
        MESSAGED,
        REQUEST_CANCELLED,
        REQUEST_CANCELLED_FAILED,
        PONG
    }

    /**
     * Accepts an inserted chunk only if every character is an ASCII letter, ñ, Ñ or a space.
     * Otherwise it returns "", which drops the whole chunk: typing "Ana" passes, but pasting
     * "Ana2" inserts nothing at all instead of just losing the 2. A deletion arrives as an empty
     * source and is returned unchanged.
     */
    private InputFilter noSpecialAndNumber = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals("")) { // for backspace
                return source;
            }
            if (source.toString().matches("[a-zA-Zñ Ñ]+")) {
                return source;
            }
            return "";
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any view exists. The validator only inspects the annotated
        // fields when validate() is called, which happens after binding.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showActionBarMenu(false);
        hideLoadingIcon();
        // ButterKnife fills the @BindView fields from this view; the unbinder is released in
        // onDestroyView.
        View view = inflater.inflate(R.layout.v3_fragment_register_step2, container, false);
        unbinder = ButterKnife.bind(this, view);
        Uri initialProfilePicUri = null;

        // With auto-detection off, the picker keeps its default or user-chosen country instead of
        // guessing one.
        countryCodeText.setAutoDetectedCountry(false);

        DeviceProfileManager deviceProfileManager = DeviceProfileManager.getInstance();

        Bundle bundle = getArguments();
        // The picture stored on the device is used only when no Facebook token is current.
        // Otherwise the initial URI stays null unless the arguments supply "profilePicUrl".
        if (AccessToken.getCurrentAccessToken() == null) {
            if (deviceProfileManager.getProfilePic() != null)
                initialProfilePicUri = deviceProfileManager.getProfilePic();
        }

        // Asks for phone-state access using PERMISSION_READ_STATE as the request code; the grant
        // result is what fills the phone field.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_READ_STATE);
        }
        // Without arguments, the name fields are prefilled from the device owner's profile. With
        // arguments, the names, phone number and optional picture URL all come from the caller.
        if (bundle == null) {
            firstNameEditText.setText(deviceProfileManager.getOwnerFirstName());
            lastNameEditText.setText(deviceProfileManager.getOwnerLastName());
        } else {
            if(bundle.getString("fbId") != null && !bundle.getString("fbId").equals(""))
                fbId = bundle.getString("fbId");
            if(bundle.getString("accessToken") != null && !bundle.getString("accessToken").equals(""))
                accessToken = bundle.getString("accessToken");

            firstNameEditText.setText(bundle.getString("firstName"));
            lastNameEditText.setText(bundle.getString("lastName"));

            // If parsing the URL throws, the exception is only logged and the initial URI stays
            // null.
            if(bundle.getString("profilePicUrl") != null) {
                try {
                    initialProfilePicUri = Uri.parse(bundle.getString("profilePicUrl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When the key is absent, mobileNum is used, which is still "" at this point unless
            // the permission callback has already run.
            phoneText.setText(bundle.getString("mobileNum", mobileNum));
        }
        // The keyboard's Done action on the phone field follows the same path as tapping register;
        // returning true consumes the action so the keyboard does nothing further.
        phoneText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // This bitmap is only tested for null. The picture that is actually shown is loaded by
        // LoadImageURL from initialProfilePicUri.
        Bitmap profileBitmaps;

        if (initialProfilePicUri == null)
            profileBitmaps = SocialProfileManager.getProfilePic(getActivity());
        else
            profileBitmaps = SocialProfileManager.getProfilePic(initialProfilePicUri.toString());

        if (profileBitmaps != null) {
            SocialProfileManager.LoadImageURL(initialProfilePicUri, getContext(), profilePic);
        }

        // profilePicUri is a fragment field, so it survives the view being rebuilt. Loading it
        // after the initial picture lets a cropped photo take precedence over the initial one.
        if (profilePicUri != null)
            SocialProfileManager.LoadImageURL(profilePicUri, getContext(), profilePic);


        // Links the edit text to the picker so that number validation and formatting see what was
        // typed.
        countryCodeText.registerCarrierNumberEditText(phoneText);


        // setFilters replaces any filters set earlier on these fields, such as ones coming from
        // the layout.
        firstNameEditText.setFilters(new InputFilter[]{noSpecialAndNumber});
        lastNameEditText.setFilters(new InputFilter[]{noSpecialAndNumber});

        return view;
    }

    @RequiresApi(api = VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An IOException from creating the temp file is only logged, and that result is dropped.
        try {
            // Gallery pick: the selected image is cropped into a new .jpg in the cache directory,
            // limited to 255×255. The crop result comes back to this fragment under
            // Crop.REQUEST_CROP.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                tempProfilePicUri = Uri.fromFile(File.createTempFile(getResources().getString(R.string.app_name), ".jpg", getContext().getCacheDir()));
                Crop.of(data.getData(), tempProfilePicUri).withMaxSize(255, 255).start(getContext(), CreateProfileFragment.this);
            } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                CheckImageOrientation(tempProfilePicUri);
                // Replaces the scheme-less path that CheckImageOrientation stored with the file:
                // URI of the same temp file.
                profilePicUri = tempProfilePicUri;
                uploadedProfilePicUrl = null;
                SocialProfileManager.LoadImageURL(profilePicUri, getContext(), profilePic);
                textChanged = true;
            }
            else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
            {
                tempProfilePicUri = Uri.fromFile(File.createTempFile(getResources().getString(R.string.app_name), ".jpg", getContext().getCacheDir()));
                Crop.of(data.getData(),Uri.parse(mCurrentPhotoPath)).withMaxSize(255, 255).start(getContext(), CreateProfileFragment.this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both branches overwrite the phone field. On a grant it gets the number the device
        // reports, looked up against the country-code array; on a denial it gets the current
        // mobileNum, which is "" unless it was set earlier, even if the arguments had filled the
        // field.
        if (requestCode == PERMISSION_READ_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DeviceProfileManager deviceProfileManager = DeviceProfileManager.getInstance();
                mobileNum = deviceProfileManager.getMobileNumber(getResources().getStringArray(R.array.country_codes));
                phoneText.setText(mobileNum);
            } else {
                phoneText.setText(mobileNum);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references bound in onCreateView once the view is gone.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        // back ignores its view argument, so null is enough here.
        back(null);
    }

    @OnClick(R.id.button_register)
    void registerUser(View view) {
        // The phone error is shown but validation still runs, so missing names are flagged in the
        // same tap. onValidationSucceeded checks validPhone again before doing anything.
        validPhone = this.countryCodeText.isValidFullNumber();
        if(validPhone != true)
            phoneText.setError(getString(R.string.phone_numer_error_message));
        this.validator.validate();
    }

    @OnClick(R.id.profile_pic)
    void profilePic(View view) {

        // The picker's chosen URI goes through the same crop-to-temp-file step as a gallery pick,
        // and the crop result is handled in onActivityResult under Crop.REQUEST_CROP.
        PickImageDialog dialog = PickImageDialog.build(new PickSetup().setFlip(false))
                .setOnPickResult(new IPickResult() {
            @Override
            public void onPickResult(PickResult r) {
                try {
                    tempProfilePicUri = Uri.fromFile(File.createTempFile(getResources().getString(R.string.app_name), ".jpg", getContext().getCacheDir()));
                    Crop.of(r.getUri(), tempProfilePicUri).withMaxSize(255, 255).start(getContext(), CreateProfileFragment.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getActivity());
    }

    @OnClick(R.id.image_back)
    void back(View view) {

        // This assumes arguments were set; with none, getString here throws a
        // NullPointerException.
        Bundle bundle = getArguments();
        String profileLaunchView = bundle.getString("profileLaunchView");

        beltenorEngine.getCurrentRequest();

        // The API manager's session is purged before leaving, so going back drops any session
        // created during sign-up.
        if(this.beltenorApiManager != null) {
            this.beltenorApiManager.purgeSession();
        }
        // An empty launch view or RegisterFragment leads to a plain back action, and LoginFragment
        // opens the login page. Any other non-empty value posts no page change.
        if ( TextUtils.isEmpty(profileLaunchView) )
            AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
        else {
            if (profileLaunchView.equals(RegisterFragment.class.getName())) {
                AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
            } else if (profileLaunchView.equals(LoginFragment.class.getName())) {
                AppBus.getInstance().post(new ChangePageRequest(Page.LOGIN));
            }
        }
    }

    /**
     * Reads the EXIF orientation of the cropped file and turns it into degrees, for example
     * ORIENTATION_ROTATE_270 gives 270. Flipped and transposed values get 90, so the mirroring
     * itself is not undone. The file is then rewritten rotated, and its path is stored in
     * profilePicUri. If the EXIF data cannot be read, the IOException is logged and nothing
     * changes.
     */
    private void CheckImageOrientation(Uri uri) {
        int orientation = 1;

        try {
            ExifInterface exif = new ExifInterface(uri.getPath());

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotation = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                default:
                    // flipped and transposed orientations are rotated by 90 degrees
                    rotation = 90;
                    break;
            }

            // RotateImage returns the same path it was given, so profilePicUri ends up pointing at
            // the rewritten file. With a rotation of 0 the file is left as it was.
            String path = RotateImage(rotation, uri);
            profilePicUri = Uri.parse(path);
            // Reads the orientation back from the rewritten file only in order to log it.
            exif = new ExifInterface(profilePicUri.getPath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIFFVIEWW", "LoadImageURL: " + orientation);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Rotates the file in place by the given number of degrees; despite its name, the parameter
     * holds degrees. A value of 0 or less skips all file work. Any exception is logged, and the
     * original path is still returned.
     */
    private String RotateImage(int orientation, Uri uri) {
        // init values
        String path = uri.getPath();
        String fileName;
        String fileExt;
        if (orientation > 0) {
            try {
                Bitmap b = BitmapFactory.decodeFile(path);
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // The filter flag smooths the resampling. For 90 or 270 degrees the width and
                // height swap, so a 255×200 image becomes 200×255.
                Bitmap bitMap90 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                FileOutputStream out = new FileOutputStream(path);
                fileName = path.substring(path.lastIndexOf("/") + 1);
                // The extension is the text after the last dot. Temp files created here end in
                // .jpg, so they are re-encoded as JPEG at quality 100.
                fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);

                FileOutputStream fOut = new FileOutputStream(path);
                if (fileExt.equalsIgnoreCase("png")) {
                    bitMap90.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                } else if (fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg")) {
                    bitMap90.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                out.flush();
                out.close();
                bitMap90.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Updates the session user for a Facebook sign-up. The URL falls back from the argument, to
     * the "profilePicUrl" argument, to the Facebook picture for the current token's user id. This
     * needs an existing session with a user and, for the last fallback, a current access token. On
     * success a device is created and deviceCallback continues the flow.
     */
    private void registerUsingFb(String url) {
        if (beltenorApiManager == null) {
            showMessage(R.string.something_went_wrong);
        } else {
            Session session = beltenorApiManager.getSession();
            Bundle bundle = getArguments();
            if(url == null || url.equals(""))
                url = bundle.getString("profilePicUrl");
            if (url == null || url.equals("")) {
                url = SocialProfileManager.getFbProfilePicUri(AccessToken.getCurrentAccessToken().getUserId()).toString();
            }
            profilePicUri = Uri.parse(url);
            User user = session.getUserId();
            user.setProfilePicUrl(url);
            user.setFirstName(firstNameEditText.getText().toString());
            user.setLastName(lastNameEditText.getText().toString());

            // toMap is limited to these three property names, so the request carries only the
            // picture and the names.
            Call<User> call = beltenorApiManager.getService().updateUser(user.getId(), JSONSerializer.getInstance().toMap(user, User.class, new String[]{"profilePicUrl", "firstName", "lastName"}));
            addCall(call, new CommonDetacheableCallback<User>() {
                @Override
                public void onResponse(Response<User> response) {
                    super.onResponse(response);
                    if (response.isSuccessful()) {
                        showLoadingIcon();
                        Device device = new Device();
                        device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
                        device.setMobileNum(countryCodeText.getFullNumberWithPlus());
                        beltenorApiManager.getService().createDevice(device).enqueue(deviceCallback);
                    }
                }
            });
        }
    }

    /**
     * Email sign-up. The picture URL falls back from the argument, to the "profilePicUrl"
     * argument, to a fixed default image, and the result is stored in uploadedProfilePicUrl so
     * deviceCallback can send it. When the session is already logged in, registration is skipped
     * and only the device is created; otherwise a user is registered with the email as username,
     * followed by login.
     */
    private void registerManually(final String url) {
        Bundle bundle = getArguments();
        final String email = bundle.getString("email");
        final String password = bundle.getString("password");
        String tempUrl = url;
        if (tempUrl == null)
            tempUrl = bundle.getString("profilePicUrl");
        if (tempUrl == null) {
            tempUrl = "https://res.cloudinary.com/example-cloud/image/upload/v1520559497/cxkm1n6sxw4tq4sng1lx.png";
        }

        uploadedProfilePicUrl = tempUrl;
        profilePicUri = Uri.parse(tempUrl);
        if (beltenorApiManager == null) {
            showMessage(R.string.something_went_wrong);
        }
        else {
            if (beltenorApiManager.getSession() != null && beltenorApiManager.getSession().isLoggedIn()) {
                Device device = new Device();
                device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
                device.setMobileNum(countryCodeText.getFullNumberWithPlus());
                Log.e("TAG","response:"+device.getMobileNum());
                beltenorApiManager.getService().createDevice(device).enqueue(deviceCallback);
            } else {User user = new User();
                user.setUsername(email);
                user.setProfilePicUrl(tempUrl);
                user.setEmail(email);
                user.setPassword(password);
                user.setFirstName(firstNameEditText.getText().toString());
                user.setLastName(lastNameEditText.getText().toString());

                Call<User> call = beltenorApiManager.getService().register(user);
                addCall(call, new CommonDetacheableCallback<User>() {
                    @Override
                    public void onResponse(Response<User> response) {
                        super.onResponse(response);
                        if(response.isSuccessful()) {
                            login(email, password);
                            Log.e("TAG","onResponse: A");
                        } else {
                            // The error body is read as JSON. If "invalidAttributes" names
                            // username or email, the account is taken as existing and a login with
                            // the same credentials is tried instead.
                            try {
                                String body = new String(response.errorBody().bytes(), "UTF-8");
                                JSONObject jsonObject = new JSONObject(body);
                                if(jsonObject.has("invalidAttributes")) {
                                    if (jsonObject.getJSONObject("invalidAttributes").has("username") || jsonObject.getJSONObject("invalidAttributes").has("email")) {
                                        login(email, password);
                                        Log.e("TAG","onResponse: B");
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // When parsing fails or names other attributes, any 400 still falls
                            // back to login; every other status shows a generic error.
                            hideLoadingIcon();
                            if(response.code() == 400) {
                                login(email, password);
                                Log.e("TAG","onResponse: C");
                            } else
                                showMessage(R.string.something_went_wrong);
                        }
                    }
                });
            }
        }
    }

    /**
     * A real login request is made only when there are no arguments or they name a launch view.
     * Otherwise the current session is assumed and the flow goes straight to device creation.
     * Facebook id and token are used when both are non-empty, and username and password otherwise.
     */
    private void login( final String username, final String password) {
        Bundle bundle = getArguments();
        if(bundle == null || (!TextUtils.isEmpty(bundle.getString("profileLaunchView"))))
        {
            final Auth auth = new Auth();
            if(this.fbId != null && !this.fbId.equals("") && this.accessToken != null && !this.accessToken.equals("")){
                auth.setFbId(this.fbId);
                auth.setAccessToken(this.accessToken);
            } else {
                auth.setUsername(username);
                auth.setPassword(password);
            }
            Call<Session> call = beltenorApiManager.getService().login(auth);
            addCall(call, new CommonDetacheableCallback<Session>() {
                @Override
                public void onResponse(Response<Session> response) {
                    super.onResponse(response);
                    if (response.isSuccessful()) {

                        // The session is stored before the socket connects and before the device
                        // call, since deviceCallback reads the session user.
                        beltenorApiManager.setSession(response.body());
                        SocketAdapter.getInstance().connect();

                        Device device = new Device();
                        device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
                        device.setMobileNum(countryCodeText.getFullNumberWithPlus());
                        Log.e("TAG", "onResponse: session saved");
                        Log.e("TAG","response:3 ");
                        addCall(beltenorApiManager.getService().createDevice(device), deviceCallback);
                    } else {
                        hideLoadingIcon();
                        // Any unsuccessful login is reported with the email-exists message.
                        showMessage(R.string.email_exists);
                    }
                }
            });
        } else {
            Device device = new Device();
            device.setDeviceNum(DeviceProfileManager.getInstance().getIMEI());
            device.setMobileNum(countryCodeText.getFullNumberWithPlus());
            Log.e("TAG","response:2 ");
            beltenorApiManager.getService().createDevice(device).enqueue(deviceCallback);
        }
    }

    /**
     * Handles every createDevice response. It copies the server's mobile number into the session
     * user and fills the arguments with credentials and device details for the confirmation page.
     * This needs a non-null session and non-null arguments. Without a launch view it goes on to a
     * profile update; with one it opens CONFIRM_PHONE directly.
     */
    private CommonDetacheableCallback<Device> deviceCallback = new CommonDetacheableCallback<Device>() {
        @Override
        public void onResponse(Response<Device> response) {
            super.onResponse(response);
            if (response.isSuccessful()) {
                Device device = response.body();
                DeviceProfileManager deviceProfileManager = DeviceProfileManager.getInstance();
                String actualIMEI = deviceProfileManager.getIMEI();
                String deviceIMEI = device.getDeviceNum();
                Session session = beltenorApiManager.getSession();
                User user = session.getUserId();
                user.setMobileNum(device.getMobileNum());
                session.setUserId(user);
                beltenorApiManager.setSession(session);

                Bundle arguments = getArguments();
                if(fbId !=null && !fbId.equals("") && accessToken != null && !accessToken.equals(""))
                {
                    arguments.putString("fbId", fbId);
                    arguments.putString("accessToken", accessToken);
                } else {
                    arguments.putString("email", arguments.getString("email"));
                    arguments.putString("password", arguments.getString("password"));
                }
                arguments.putString("deviceId", device.getId());
                arguments.putString("deviceNum", device.getDeviceNum());
                arguments.putString("mobileNum", device.getMobileNum());
                arguments.putString("verificationCode", device.getVerificationCode());
                // Uri is Parcelable, so the picture travels to the next page together with the
                // text values.
                arguments.putParcelable("profilePicUri", profilePicUri);

                Log.e("RESPONSE", "device: " + device.getId());

                if(TextUtils.isEmpty(getArguments().getString("profileLaunchView"))) {
                    Log.d("HotFix 1", "onResponse: "); User user1 = null;
                    // The profile is updated only when the session holds a user.
                    if(beltenorApiManager.getSession() != null && beltenorApiManager.getSession().getUserId() != null) {
                        Log.d("HotFix 5", "onResponse: ");
                        user1 = beltenorApiManager.getSession().getUserId();
                        user1.setFirstName(firstNameEditText.getText().toString());
                        user1.setLastName(lastNameEditText.getText().toString());
                        user1.setMobileNum(countryCodeText.getFullNumberWithPlus());

                        List<String> propsList = new ArrayList<>();
                        propsList.add("firstName");
                        propsList.add("lastName");
                        propsList.add("mobileNum");

                        // "profilePicUrl" is added to the request at most once. If the user has no
                        // picture, the uploaded URL is used; if the user has "a.png" and "b.png"
                        // was uploaded, it is replaced. When the first branch runs with a non-null
                        // URL, the second compares equal and is skipped.
                        if(user1.getProfilePicUrl() == null) {
                            user1.setProfilePicUrl(uploadedProfilePicUrl);
                            propsList.add("profilePicUrl");
                        }

                        if(uploadedProfilePicUrl != null && !user1.getProfilePicUrl().equals(uploadedProfilePicUrl)) {
                            user1.setProfilePicUrl(uploadedProfilePicUrl);
                            propsList.add("profilePicUrl");
                        }

                        // Only the names collected in propsList are serialised, so unchanged
                        // fields are left out of the update.
                        Call<User> call = beltenorApiManager.getService().updateUser(user1.getId(), JSONSerializer.getInstance().toMap(user1, User.class, propsList.toArray(new String[0])));
                        call.enqueue(getUpdateProfileCB(device, arguments));
                    }
                } else {
                    hideLoadingIcon();
                    Log.e("TAG","onResponse: "+beltenorApiManager.getSession().getUserId().getId());
                    AppBus.getInstance().post(new ChangePageRequest(Page.CONFIRM_PHONE, arguments));
                }
            } else {
                hideLoadingIcon();
                showMessage(R.string.registration_error);
            }
        }
    };


    /**
     * On success, saves the returned user and puts it in the session. A device already verified
     * whose number equals this device's IMEI skips confirmation: the profile is reported saved and
     * the screen goes back. Otherwise the phone-confirmation page opens with the prepared
     * arguments. Unlike the other callbacks it does not call the base onResponse, so unsuccessful
     * responses are not logged here.
     */
    private Callback<User> getUpdateProfileCB(final Device device, final Bundle args){
        return new CommonDetacheableCallback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                Log.d("HotFix3", "onResponse: ");
                if (response.isSuccessful()) {
                    beltenorApiManager.saveUser(response.body());
                    beltenorApiManager.getSession().setUserId(response.body());
                    DeviceProfileManager deviceProfileManager = DeviceProfileManager.getInstance();
                    String actualIMEI = deviceProfileManager.getIMEI();
                    String deviceIMEI = device.getDeviceNum();
                    if (device.getVerifiedAt() != null && actualIMEI != null && deviceIMEI != null && actualIMEI.equals(deviceIMEI)) {
                        showMessage(R.string.profile_saved);
                        hideLoadingIcon();
                        AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                        ((MainActivity) getActivity()).setUpNavigationViewHeader();
                    } else {
                        hideLoadingIcon();
                        ((MainActivity) getActivity()).setUpNavigationViewHeader();
                        AppBus.getInstance().post(new ChangePageRequest(Page.CONFIRM_PHONE, args));
                    }

                } else {
                    hideLoadingIcon();
                    showMessage(R.string.something_went_wrong);
                }
            }
        };
    }

    /**
     * On success, logs sign-up and login analytics events with the method "Facebook" or "Manual",
     * depending on whether a token is current, then opens the main activity page and refreshes the
     * navigation header when hosted in MainActivity.
     */
    private CommonDetacheableCallback<User> updateUserPhoneCb = new CommonDetacheableCallback<User>() {
        @Override
        public void onResponse(Response<User> response) {
            super.onResponse(response);
            if (response.isSuccessful()) {
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod(AccessToken.getCurrentAccessToken() != null ? "Facebook" : "Manual").putSuccess(true).putCustomAttribute("userId", response.body().getId()));
                Answers.getInstance().logLogin(new LoginEvent().putMethod(AccessToken.getCurrentAccessToken() != null ? "Facebook" : "Manual").putSuccess(true).putCustomAttribute("userId", response.body().getId()));
                AppBus.getInstance().post(new ChangePageRequest(Page.MAIN_ACTIVITY));
                hideLoadingIcon();
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).setUpNavigationViewHeader();
            } else {
                hideLoadingIcon();
                showMessage(R.string.something_went_wrong);
            }
        }
    };

    /**
     * Shared base for this fragment's callbacks. Unsuccessful responses have their message logged,
     * and network failures hide the loading icon and show a server error. Subclasses call
     * super.onResponse first and then branch themselves.
     */
    private class CommonDetacheableCallback<T> extends BaseFragment.CommonDetacheableCallback<T> {

        @Override
        public void onResponse(Response<T> response) {
            if (!response.isSuccessful()) {
                Log.e(CreateProfileFragment.class.getName(), response.message());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            hideLoadingIcon();
            showMessage(R.string.server_error);
        }
    }

    @Override
    public void onValidationSucceeded() {

        // An invalid phone number stops here silently; the field error was already set in
        // registerUser.
        if (validPhone != true){
            return;}
        showLoadingIcon();
        // A new local picture is uploaded first: Cloudinary credentials are requested for a jpg
        // with a tag and stored on the API manager, and then CloudinaryManager uploads
        // profilePicUri. On success, the presence of a Facebook token chooses the registration
        // path, and the stored URL lets a retry skip the upload.
        if (profilePicUri != null && uploadedProfilePicUrl == null) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("format", "jpg");
            params.put("tags", "test-photo");
            if (beltenorApiManager != null && beltenorApiManager.getService() != null) {
               Call<CloudinaryAuth> call = beltenorApiManager.getService().getCloudinaryCredentials(params);
               addCall(call, new CommonDetacheableCallback() {
                    @Override
                    public void onResponse(Response response) {
                        super.onResponse(response);
                        CloudinaryAuth cloudinaryAuth = (CloudinaryAuth) response.body();
                        beltenorApiManager.setCloudinaryAuth(cloudinaryAuth);
                        addTask(new CloudinaryManager(getContext(), new CloudinaryManager.UploadCallBack() {
                            @Override
                            public void onResponse(Boolean done, String url) {
                                if (done == true) {
                                    if (AccessToken.getCurrentAccessToken() == null) {
                                        registerManually(url);
                                    } else {
                                        registerUsingFb(url);
                                    }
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
                        super.onFailure(t);
                    }
                });
            }

        }
        else if (AccessToken.getCurrentAccessToken() == null) {
            registerManually(uploadedProfilePicUrl);
        } else {
            registerUsingFb(uploadedProfilePicUrl);
        }

    }

    /**
     * Each EditText gets its inline error and takes focus, so the last failing field ends up
     * focused. Errors on any other view are shown as a message.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        hideLoadingIcon();
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
                view.requestFocus();
            } else
                this.showMessage(message);
        }
    }

    /**
     * Any edit of the phone or name fields marks the form as changed.
     */
    @OnTextChanged(value = {R.id.edittext_mobile, R.id.edittext_firstname, R.id.edittext_lastname})
    void checkPhone(CharSequence s) {
        textChanged = true;
    }
}
