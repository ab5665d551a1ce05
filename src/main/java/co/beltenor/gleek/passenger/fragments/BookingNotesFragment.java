/*
 * Runs the last step of booking a ride: it fills a form from the fragment arguments (pickup,
 * drop-off and the shared Request), restores saved notes and promo code, and shows the fare
 * estimate. After the view exists it fetches booking areas and shows a fee notice for the first
 * area whose box contains the drop-off point, and only then gives the confirm button its click
 * listener. Confirming checks any promo code with the server, writes notes, promo, expiry and tip
 * onto the request, starts the ride request on the engine and posts a move to the search page. Bus
 * events later either clear the saved notes and go to the trip page, or show a failure dialog that
 * goes back.
 */
package co.beltenor.gleek.passenger.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.BookingArea;
import co.beltenor.core.engine.models.Metadata;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.SingleTons;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Acts as the Saripaar validation listener, but the confirm and done buttons call
 * onValidationSucceeded directly, so the promo and tip checks below are the only checks run on
 * that path.
 */
public class BookingNotesFragment extends BasePassengerFragment implements Validator.ValidationListener {


    public static final String TAG = BookingNotesFragment.class.getName();
    /**
     * Static, so it is shared by every instance; proceedSearch points it at the "Book" preferences
     * file each time it runs.
     */
    protected static SharedPreferences mPrefs;

    /**
     * Event ids are looked up by name through event.getEventId; only REQUEST_SUCCESS and
     * REQUEST_FAILED have a case in onAsyncEvent.
     */
    private enum AsyncEventType {
        NEARBY_DRIVERS_UPDATE,
        REQUEST_SUCCESS,
        REQUEST_FAILED,
    }

    @BindView(R.id.edit_promo_code)
    protected EditText promoCodeEditText;
    @BindView(R.id.edittext_fare_estimate)
    protected TextView fareEstimateView;
    @BindView(R.id.text_location)
    protected TextView locationText;
    @BindView(R.id.text_destination)
    protected TextView destinationText;
    @BindView(R.id.edit_booking_notes)
    protected EditText bookingNotesEditText;
    @BindView(R.id.rg_payment_option)
    protected RadioGroup paymentOptions;
    @BindView(R.id.expandable_layout)
    protected ExpandableLayout expandableLayout;
    @BindView(R.id.edittext_tip)
    protected EditText tipEditText;
    @BindView(R.id.fare_note)
    protected TextView fareNoteView;


    /**
     * Stays null unless a fetched area's box contains the drop-off point; it is then passed on in
     * the search extras and saved as JSON.
     */
    private BookingArea currentAreaWithFee;

    Unbinder unbinder;

    private Validator validator;
    /**
     * Both calls are kept so a newer call of the same kind can cancel the pending one before it
     * starts.
     */
    private Call<Promo> promoRequest;
    private Call<List<BookingArea>> bookingAreasRequest;

    /**
     * Read from the "request" argument; from and to come from "loc" and "locTo" and may be null,
     * in which case the request's addresses are shown instead.
     */
    private Request request;
    private TripPoint from, to;
    /**
     * True only on the first run, while the "firstLoginStepLast" preference has not been set.
     */
    private boolean isFirstLoginStepLast;

    /**
     * Fills the inherited fields (API manager, engine, messaging engine, dialog box, prefStore and
     * others) through the injector below.
     */
    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);

    }

    public static BookingNotesFragment newInstance() {
        return new BookingNotesFragment();
    }


    /**
     * Set only by getCountdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator reports back to this fragment's onValidationSucceeded and
        // onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Swaps the activity toolbar for the dialog toolbar; the title, done and close buttons
        // looked up below come from it, so this call must come first.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);

        showActionBarMenu(false);

        View view = inflater.inflate(R.layout.new_fragment_booking_notes, container, false);
        unbinder = ButterKnife.bind(this, view);

        // These views belong to the activity, not to this fragment's layout.
        TextView dialogTitle = (TextView) getActivity().findViewById(R.id.dialog_title);
        ImageButton dialogDoneButton = (ImageButton) getActivity().findViewById(R.id.button_dialog_right_icon);
        ImageButton dialogCloseButton = (ImageButton) getActivity().findViewById(R.id.button_dialog_left);
        dialogDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no messaging engine, or a connected one, the tap goes straight to the promo
                // check and booking; while it is disconnected the tap does nothing.
                if (messagingEngine == null || messagingEngine.isConnected()) {

                    onValidationSucceeded();
                }

            }
        });
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing counts as a cancel, so the request goes back to the location page when
                // it has a pickup.
                changeLocation(true);
            }
        });
        dialogTitle.setText(getResources().getString(R.string.booking_notes_dialog_title));

        // Each argument is read without a null check on the Bundle, so the fragment must be
        // created with arguments.
        from = getArguments().getParcelable("loc");
        to = getArguments().getParcelable("locTo");
        request = getArguments().getParcelable("request");
        // Fallback text used only when the matching TripPoint argument is null.
        String localizedLocation = request != null ? request.getPickupAddress() : "Invalid address";
        String localizedDestination = request != null ? request.getDropoffAddress() : "Invalid address";
        if (from != null)
            locationText.setText(from.getName());
        else
            locationText.setText(localizedLocation);

        if (to != null)
            destinationText.setText(to.getName());
        else
            destinationText.setText(localizedDestination);

        // The "bookingNotes" and "promoCode" keys restored here are removed once a request
        // succeeds.
        if (prefStore != null) {
            SharedPreferences pref = prefStore.reader();
            bookingNotesEditText.setText(pref.getString("bookingNotes", ""));
            promoCodeEditText.setText(pref.getString("promoCode", ""));
            // AllCaps upper-cases typed promo characters; the code is lowered and raised again
            // before it is sent.
            promoCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        } else {
            bookingNotesEditText.setText("");
            promoCodeEditText.setText("");
            promoCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        }

        // The notes field can scroll its own text, so the parent is told not to take over the
        // gesture until the finger lifts.
        bookingNotesEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.edit_booking_notes) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                // Returning false leaves the touch to the EditText's own handling (cursor,
                // scrolling).
                return false;
            }
        });

        validator = new Validator(this);
        validator.setValidationListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // request is used here with no null check, so it must have been passed in; the estimate
        // array needs at least two values, fed into the string resource as its low and high.
        long[] earningsEstimate = request.getFareEstimate();
        if (earningsEstimate != null)
            fareEstimateView.setText(String.format(Locale.getDefault(), "%s",
                    getString(R.string.format_fare_estimate,
                            earningsEstimate[0], earningsEstimate[1])));


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getBaseContext());
        SharedPreferences.Editor editor = pref.edit();
        // Defaults to true, so the tap-target prompt is shown once per install.
        isFirstLoginStepLast = pref.getBoolean("firstLoginStepLast", true);
        if (isFirstLoginStepLast) {
            // The flag is written before the prompt is shown, so a crash or dismissal never shows
            // it again.
            editor.putBoolean("firstLoginStepLast", false);
            editor.apply();
            MaterialTapTargetPrompt.Builder prompt = new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(getActivity().findViewById(R.id.button_confirm))
                    .setSecondaryText("Tap here to confirm booking. You may add Notes, Tips and Promo Code.")
                    .setBackgroundColour(getResources().getColor(R.color.brand_info))
                    .setPromptBackground(new CirclePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal());
            prompt.setAnimationInterpolator(new DecelerateInterpolator())
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        }
                    });
            prompt.show();
        }
        // button_confirm gets its click listener inside this call's response or failure handler.
        checkForBookingFee();

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it returns to the location page as a cancel.
        super.onBackPressed();
        changeLocation(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which is why proceedSearch returns when they are null.
        unbinder.unbind();
    }

    @Override
    public void onValidationSucceeded() {
        hideKeyboard();
        // Empty code means no promo: an empty Promo goes straight to proceedSearch without a
        // server call.
        String newPromoCode = "";

        showLoadingIcon();

        if (promoCodeEditText != null) {
            // Lowered only for the empty test; it is upper-cased again for the server, so "ab12"
            // is sent as "AB12".
            newPromoCode = promoCodeEditText.getText().toString().toLowerCase();
        }

        if (TextUtils.isEmpty(newPromoCode)) {
            hideLoadingIcon();
            proceedSearch(new Promo());
        } else {
            // Drops a promo check that is still running so only the latest reply can start a
            // booking.
            if (promoRequest != null && !promoRequest.isCanceled())
                promoRequest.cancel();

            // Pickup and drop-off go to the server as JSON strings of the request's locations.
            String from = new Gson().toJson(request.getPickupLocation());
            String to = new Gson().toJson(request.getDropoffLocation());

            // The last argument "all" is passed as given.
            promoRequest = beltenorApiManager.getService().checkPromo(newPromoCode.toUpperCase(), from, to, "all");

            addCall(promoRequest, new BaseFragment.CommonDetacheableCallback<Promo>() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onResponse(Response<Promo> response) {
                    // The loading icon is hidden on every reply; a missing body and a non-success
                    // reply both mark the promo field as invalid and stop there.
                    hideLoadingIcon();
                    if (response.isSuccessful()) {
                        Promo promo = response.body();

                        if (promo == null) {
                            promoCodeEditText.setError(getString(R.string.promo_code_invalid));
                            promoCodeEditText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered_error));
                        } else {
                            proceedSearch(promo);
                        }

                    } else {
                        promoCodeEditText.setError(getString(R.string.promo_code_invalid));
                        promoCodeEditText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered_error));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure only shows a server error; nothing is booked.
                    hideLoadingIcon();
                    showMessage(R.string.server_error);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each EditText with an error gets an inline message, a red-bordered background and focus,
        // so the last such field in the list ends up focused; other views show a plain message.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
                ((EditText) view).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edittext_bg_bordered_error));
                view.requestFocus();
            } else {
                showMessage(message);
            }
        }
    }

    /**
     * Target of the confirm button listener set by wireConfirmButton; the view is not used.
     */
    public void confirm(View v) {

        onValidationSucceeded();

    }

    /**
     * Tapping the truckRadio option opens or closes the expandable payment section.
     */
    @OnClick(R.id.truckRadio)
    public void togglePaymentFields() {
        expandableLayout.toggle(true);
    }


    @Subscribe
    public void onAsyncEvent(final AsyncEvent event) {
        // Otto may deliver off the UI thread, so the handling is posted to the activity's UI
        // thread.
        getActivity().runOnUiThread(new BaseFragment.CommonRunnable() {
            @Override
            public void runThis() {
                AsyncEventType id = event.getEventId(AsyncEventType.class);

                // Skips events once the fragment has no activity, and events whose id is not in
                // this fragment's enum.
                if (getActivity() == null || id == null)
                    return;

                switch (id) {
                    case REQUEST_SUCCESS:
                        // A successful request clears the saved notes and promo code so the next
                        // booking starts empty.
                        prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                            @Override
                            public void onSave(SharedPreferences.Editor editor) {
                                editor.remove("bookingNotes");
                                editor.remove("promoCode");
                            }
                        });
                        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
                        break;
                    case REQUEST_FAILED:
                        // A failed search shows an OK dialog; pressing it posts a back action.
                        dialogBox.showDialog(
                                DialogType.OK,
                                R.string.search,
                                R.string.search_unsuccessful,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds a timer of 1000 ms total with a 15000 ms interval, stores it in countDownTimer and
     * returns it; onTick only logs and onFinish does nothing.
     */
    private CountDownTimer getCountdown() {
        CountDownTimer countDownTimer = new CountDownTimer(1000, 15000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick: ");
            }

            @Override
            public void onFinish() {
            }
        };
        this.countDownTimer = countDownTimer;
        return countDownTimer;
    }


    /**
     * Gates the confirm button: every path of the reply or failure ends in wireConfirmButton, so
     * the button is not wired until this call finishes.
     */
    private void checkForBookingFee() {
        showMessage(R.string.label_getting_area_details, true);
        // Cancels an earlier area lookup so its reply cannot wire the button or change the notice
        // later.
        if (bookingAreasRequest != null) {
            bookingAreasRequest.cancel();
        }
        bookingAreasRequest = beltenorApiManager.getService().getBookingAreas();
        // Looked up in the activity, like the confirm button.
        final View bookingFeeNoticeWrapper = getActivity().findViewById(R.id.booking_fee_notice_wrapper);
        String currentTown = request.getDropoffAddress().toLowerCase(Locale.getDefault()).trim();
        addCall(bookingAreasRequest, new BaseFragment.CommonDetacheableCallback<List<BookingArea>>() {
            @Override
            public void onResponse(Response<List<BookingArea>> response) {
                super.onResponse(response);
                hideMessage();
                // An unsuccessful reply hides the notice but still goes on to read the body.
                if (!response.isSuccessful()) {
                    bookingFeeNoticeWrapper.setVisibility(View.GONE);
                }
                LatLng dropoff = request.getDropoffLocation().toLatLng();
                List<BookingArea> areas = response.body();
                // An empty or missing list wires the confirm button and returns.
                if (areas == null || areas.isEmpty()) {
                    wireConfirmButton();
                    return;
                }
                // Use the first area whose 300 km box contains the drop-off point
                for (BookingArea area : areas) {
                    // Box around each area's centre with a 300000 m radius (about 600 km a side);
                    // the first match wins and the loop stops, so list order decides overlaps.
                    if (toBounds(area.getLocation().toLatLng(), 300000).contains(dropoff)) {
                        currentAreaWithFee = area;
                        bookingFeeNoticeWrapper.setVisibility(View.VISIBLE);

                        if (currentAreaWithFee == null) {
                            Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            return;
                        }

                        // A fee of exactly 0 hides the notice; any other value becomes the notice
                        // text.
                        final Double bookingFee = currentAreaWithFee.getBookingFee();
                        if (bookingFee == 0) {
                            bookingFeeNoticeWrapper.setVisibility(View.GONE);
                        } else {
                            String fee = String.valueOf(bookingFee);
                            // The string is "Notice: " followed by the formatted resource, so a
                            // span over 0 to 7 colours exactly "Notice:" and not the space.
                            String strFee = "Notice: ".concat(getContext().getString(R.string.label_booking_fee_notice, bookingFee));
                            Spannable spanText = new SpannableString(strFee);
                            spanText.setSpan(
                                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.brand_primary)),
                                    0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            fareNoteView.setText(spanText, TextView.BufferType.SPANNABLE);
                        }
                        break;
                    }
                }

                wireConfirmButton();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure no area is chosen, the notice is hidden and the button is still
                // wired, so booking can go on without a fee area.
                super.onFailure(t);
                hideMessage();
                Log.d("Response", "onResponse: False");
                bookingFeeNoticeWrapper.setVisibility(View.GONE);
                wireConfirmButton();
            }
        });
    }

    /**
     * Replaces any earlier listener; the button comes from the activity layout, not this
     * fragment's.
     */
    private void wireConfirmButton() {
        Button confirmButton = (Button) getActivity().findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm(view);
            }
        });
    }


    /**
     * With canceled true and a request that has both pickup address and location, the request is
     * sent back so the location page can reuse it; otherwise only a "changeLocation" flag is sent.
     */
    private void changeLocation(boolean canceled) {

        Bundle extras;

        if (request.getPickupAddress() != null && request.getPickupLocation() != null && canceled) {
            extras = new Bundle();
            extras.putParcelable("request", request);
        } else {
            extras = new Bundle();
            extras.putBoolean("changeLocation", true);
        }

        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION, extras));
    }


    private void proceedSearch(Promo promo) {

        // Returns quietly when the engine is missing or the views are unbound, for example when a
        // promo reply arrives after onDestroyView.
        if (beltenorEngine == null || bookingNotesEditText == null || tipEditText == null) {
            return;
        }

        request.setNotes(bookingNotesEditText.getText().toString().trim());
        request.setPromoCode(promo.getCode());
        // Expiry is now plus the request_lifetime integer resource, in whatever unit
        // DateUtil.getFuture takes.
        request.setExpiresAt(DateUtil.getFuture(getResources().getInteger(R.integer.request_lifetime)));
        Metadata metadata = request.getMetadata();
        // The metadata is updated and set back so it stays in step with the promo fields set just
        // after.
        metadata.setPromoId(promo);

        request.setMetadata(metadata);
        request.setPromo(promo);
        request.setPromoId(promo.getId());


        // Empty text and "0" mean no tip; any other text must parse as a float or the field shows
        // "Invalid amount" and the booking stops, with notes and promo already written onto the
        // request.
        if (!tipEditText.getText().toString().equals("") && !tipEditText.getText().toString().equals("0")) {
            final float tip;
            try {
                tip = Float.parseFloat(tipEditText.getText().toString());
            } catch (NumberFormatException e) {
                tipEditText.setError("Invalid amount");
                return;
            }
            request.setBookingTip(tip);
        }

        Bundle extras = new Bundle();
        extras.putParcelable("request", request);
        extras.putParcelable("loc", from);
        extras.putParcelable("locTo", to);
        extras.putParcelable("bookingFeeArea", currentAreaWithFee);

        // The ride request goes out before the page change; its result comes back as
        // REQUEST_SUCCESS or REQUEST_FAILED to onAsyncEvent.
        beltenorEngine.triggerRequestRide(request, false);

        // The "Book" file is cleared and then holds only the chosen area as JSON under "Booking";
        // the same area is also kept in SingleTons.BookingFee.
        mPrefs = getActivity().getSharedPreferences("Book", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mPrefs.edit();
        editor1.clear();
        Gson gson = new Gson();
        String json = gson.toJson(currentAreaWithFee);
        SingleTons.BookingFee.setBookingArea(currentAreaWithFee);
        editor1.putString("Booking", json);
        editor1.apply();
        editor1.commit();

        // The search page gets the request, both trip points and the chosen fee area, which may be
        // null.
        AppBus.getInstance().post(new ChangePageRequest(Page.SEARCH_RIDE, extras));
    }

    /**
     * Builds a square box, not a circle: each corner is radius times root two from the centre, at
     * bearing 225 for south-west and 45 for north-east, so radius 300000 gives corners about
     * 424264 m away and sides about twice the radius.
     */
    public LatLngBounds toBounds(LatLng center, double radius) {
        double distanceFromCenterToCorner = radius * Math.sqrt(2.0);
        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * This page never shows the drawer menu.
     */
    @Override
    public boolean showDrawerMenu() {
        return false;
    }

}
