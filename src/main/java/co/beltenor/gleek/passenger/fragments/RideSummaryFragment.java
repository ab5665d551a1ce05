/*
 * Shows the end-of-ride summary for a passenger request and collects feedback on it. onCreateView
 * resolves the booking fee rate from the arguments, then stored prefs, then a fixed default, and
 * reads the request and trip points; it also starts a two-step promo lookup. onViewCreated then
 * fills in the driver, plate, distance and fare views, using the rate already stored in
 * BookingFeeRate, or switches to a cancellation prompt when the request was never loaded. The
 * rating, remarks and preset tags feed sendFeedback, which the confirm button triggers; its dialog
 * clears the stored booking keys and moves the app to the location page. A separate bookmark flow
 * looks up the drop-off address as a favorite and flips its bookmark flag on the server.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.BeltenorService;
import co.beltenor.core.engine.models.BookingArea;
import co.beltenor.core.engine.models.Comment;
import co.beltenor.core.engine.models.Favorite;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.DateUtil;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.SingleTons;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;
import co.beltenor.gleek.passenger.notifications.MessageReciever;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.riontech.staggeredtextgridview.StaggeredTextGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class RideSummaryFragment extends BasePassengerFragment {
  public static final String TAG = RideSummaryFragment.class.getName();

  /**
   * Static, so every instance shares it; onCreateView assigns it to the private "Book" prefs file,
   * which holds the cached booking area and is cleared on confirm.
   */
  private static SharedPreferences mPrefs;

  Unbinder unbinder;
  /**
   * Star rating sent with the feedback; it starts at 3, is restored from saved state, and is
   * updated by the rating bar listener, truncated to an int.
   */
  private int rating = 3;
  /**
   * Booking fee added to displayed fares; onCreateView sets it before onViewCreated reads it.
   */
  private Double BookingFeeRate = 0.00;
  /**
   * Remarks text after the last tag tap, with the tapped tag's text and a space appended.
   */
  private String tagText="";
  /**
   * Elapsed-realtime stamp of the last accepted confirm tap, used to drop repeat taps within one
   * second.
   */
  private long mLastClickTime = 0;

  // Experience View
  @BindView(R.id.experience_text) protected TextView experienceText;

  // Driver View
  @BindView(R.id.profile_pic) protected ImageView driverAvatarView;
  @BindView(R.id.text_driver_name) protected TextView driverNameView;

  // Unit
  @BindView(R.id.text_unit_plate) protected TextView unitPlateView;

  // Distance View
  @BindView(R.id.distance_covered) protected TextView distanceView;
    /**
     * Set from the "request" argument in onCreateView and set again from it in onViewCreated; a
     * null value leaves most views unfilled.
     */
    private Request request;

    // Rating
  @BindView(R.id.rating_bar) protected RatingBar ratingBar;

  // Remarks
  @BindView(R.id.remarks) protected EditText remarksView;

  // Preset Comments
  @BindView(R.id.comments_view)
  protected StaggeredTextGridView presetCommentsView;

  @BindView(R.id.tagview) protected TagView tagView;

  // Bookmark
  @BindView(R.id.bookmark) protected ImageView bookmarkButton;
  @BindView(R.id.bookmark_status) protected TextView bookmarkStatusView;
  /**
   * Favorite returned by the last successful bookmark update.
   */
  private Favorite bookmark;
  /**
   * Whether the destination counts as bookmarked; it picks which dialog the bookmark button opens
   * and changes only after a server update succeeds.
   */
  private boolean bookmarked;
  /**
   * Holds the latest favorite lookup call, replaced on each bookmark dialog confirmation.
   */
  private Call<List<Favorite>> findFavoriteRequest;



  // Fare Estimate
  @BindView(R.id.total_fare_holder) protected LinearLayout totalFareHolder;
  /**
   * Total fare, or the fare range; struck through when a positive promo applies.
   */
  @BindView(R.id.total_fare_estimate) protected TextView totalFEView;
  /**
   * Shown only when a positive promo applies, holding the discounted total or range.
   */
  @BindView(R.id.total_fare_estimate_discounted) protected TextView totalFEDView;

  @BindView(R.id.fare_estimate_layout) protected View fareEstimateLayout;
  @BindView(R.id.confirmButton) protected Button confirmButton;

  @BindView(R.id.label_fare) protected TextView fareLabel;

  // Metered Fare
  @BindView(R.id.meteredFare) protected TextView meteredFare;
  @BindView(R.id.promoValue) protected TextView promoValue;
  @BindView(R.id.bookingFeeLayout) protected RelativeLayout bookingFeeLayout;
  @BindView(R.id.bookingFee) protected TextView bookingFee;
    @BindView(R.id.promoLayout) protected RelativeLayout promoLayout;
    @BindView(R.id.info_view) protected ImageView infoView;
    @BindView(R.id.meteredFareLayout) protected RelativeLayout meteredFareLayout;

    @BindView(R.id.fareEstimateView) protected LinearLayout fareEstimateView;
    /**
     * Trip points from the "loc" and "locTo" arguments.
     */
    private TripPoint from;
    private TripPoint to;

    @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stops the MessageReciever service while this summary is on screen.
    getContext().stopService(new Intent(getActivity().getApplicationContext(), MessageReciever.class));

    // A fresh start uses the default of 3 stars; a recreated fragment restores the value saved in
    // onSaveInstanceState.
    if (savedInstanceState == null) {
      rating = 3;
    } else {
      rating = savedInstanceState.getInt("rating");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
      // Swaps in the dialog-style toolbar and hides the action bar, so the summary fills the
      // screen like a dialog.
      loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
      showActionBarMenu(false);

      ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

      // The booking area can come as an argument; without it the cached JSON under "Booking" is
      // tried next.
      BookingArea bookingArea = getArguments().getParcelable("bookingFeeArea");

      mPrefs = getActivity().getSharedPreferences("Book", Context.MODE_PRIVATE);

      if(bookingArea ==null){
          // The parsed area, which may be null, is also stored in SingleTons.BookingFee, so
          // onViewCreated and showFareSummary can fall back to it later.
          BookingArea bookingFeeData = new Gson().fromJson(mPrefs.getString("Booking", ""), BookingArea.class);
          SingleTons.BookingFee.setBookingArea(bookingFeeData);
          if (bookingFeeData == null) {
              // Default rate when neither the arguments nor the prefs give a booking area, so
              // totals still include a fee, e.g. a fare of 250 shows as 270.
              this.BookingFeeRate =20.00;

          }else {
              this.BookingFeeRate = bookingFeeData.getBookingFee();
          }
      }else{
          this.BookingFeeRate =  bookingArea.getBookingFee();
      }
      this.request = getArguments().getParcelable("request");
      this.from = getArguments().getParcelable("loc");
      this.to = getArguments().getParcelable("locTo");

    View rootView = inflater.inflate(R.layout.v3_fragment_ride_summary, container, false);
    // Binds the annotated views to this layout; the binding is released in onDestroy.
    unbinder = ButterKnife.bind(this, rootView);
      TextView dialogTitle = (TextView) getActivity().findViewById(R.id.dialog_title);
      dialogTitle.setText(getResources().getString(R.string.ride_summary));

      // Confirm clears the "Book" prefs and the engine's current request before sending the
      // feedback.
      confirmButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // mis-clicking prevention, using threshold of 1 seconds
              if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                  return;
              }

              // Clearing the whole file drops the cached "Booking" area along with anything else
              // stored there.
              SharedPreferences.Editor editor = mPrefs.edit();
              editor.clear();
              editor.apply();
              beltenorEngine.clearCurrentRequest();

              hideKeyboard();
              sendFeedback();

              // The stamp is taken only after an accepted tap, so taps at 0 ms and 600 ms send
              // once, while a tap at 1200 ms sends again.
              mLastClickTime = SystemClock.elapsedRealtime();


          }
      });


          // Hides the toolbar's left button, so the summary can be left only through confirm.
          ImageButton cancelButton = (ImageButton) getActivity().findViewById(R.id.button_dialog_left);
          cancelButton.setVisibility(View.INVISIBLE);



      // Check if the promo is still valid
      if (this.request != null && this.request.getPromoCode()!=null && !this.request.getPromoCode().equals("")) {
          // When a promo code is present, the code is checked against the server before the
          // summary relies on it.
          try {
              String currentDate = DateUtil.toIsoDate(new Date());
              // Finds a promo with this code in upper case, quantity above zero, and the current
              // ISO time between effectiveAt and expiresAt, first in the "general" category.
              String whereClause = String.format("{code:'%s', quantity: {greaterThan: 0}," +
                      "expiresAt: {greaterThan: '%s'}, effectiveAt: {lessThan: '%s'}," +
                      "category: '%s'}", this.request.getPromoCode().toUpperCase(), currentDate,
                      currentDate, "general");

              BeltenorService service = beltenorApiManager.getService();
              service.findPromo(new JSONObject(whereClause)).enqueue(new Callback<List<Promo>>() {
                  @Override
                  public void onResponse(Call<List<Promo>> call, Response<List<Promo>> response) {
                      // The first match is also checked on the device against the current time;
                      // only then is it attached to the request with setPromo.
                      if (response.isSuccessful() && response.body().size() > 0
                              && response.body().get(0).getEffectiveAt().before(new Date())
                              && response.body().get(0).getExpiresAt().after(new Date())) {
                          request.setPromo(response.body().get(0));
                      } else if (response.isSuccessful() && response.body().size() == 0) {
                          // When no general promo matches, the same query is repeated for the
                          // "personal" category; a match there is also checked against the time
                          // before it is attached.
                          String clause = String.format("{code:'%s', quantity: {greaterThan: 0}," +
                                  "expiresAt: {greaterThan: '%s'}, effectiveAt: {lessThan: '%s'}," +
                                  "category: '%s'}", request.getPromoCode().toUpperCase(),
                                  currentDate, currentDate, "personal");
                          BeltenorService service = beltenorApiManager.getService();
                          try {
                              service.findPromo(new JSONObject(clause)).enqueue(new Callback<List<Promo>>() {
                                  @Override
                                  public void onResponse(Call<List<Promo>> call,
                                                         Response<List<Promo>> response) {
                                      if (response.isSuccessful() && response.body().size() > 0
                                              && response.body().get(0).getEffectiveAt().before(new Date())
                                              && response.body().get(0).getExpiresAt().after(new Date())) {
                                          request.setPromo(response.body().get(0));
                                      }
                                  }

                                  @Override
                                  public void onFailure(Call<List<Promo>> call, Throwable t) {
                                  }
                              });
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                  }

                  @Override
                  public void onFailure(Call<List<Promo>> call, Throwable t) {
                  }
              });
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }
      else if(this.request !=null) {
          // Without a promo code, only the request id is saved, so later code can find the ride
          // again; sendFeedback's dialog removes it.
          if (prefStore != null) {
                  prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                      @Override
                      public void onSave(SharedPreferences.Editor editor) {
                          editor.putString("requestId", request.getId());
                      }

                  });
              }
          }

      return rootView;
  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstance) {
    super.onViewCreated(view, savedInstance);

    // The request is read again here, so this method does not depend on the field set in
    // onCreateView.
    this.request =  getArguments().getParcelable("request");

    remarksView.requestFocus();

    if (this.request != null) {

        User driver = this.request.getDriverId();

        if (driver != null) {
            // The prompt uses the driver's first name; the avatar loads only when a picture URL
            // exists.
            driverNameView.setText("How was your ride with " + driver.getFirstName() + "?");
            String avatar = driver.getProfilePicUrl();
            if (avatar != null) {
                Uri data = Uri.parse(avatar);
                SocialProfileManager.LoadImageURL(data, getContext(), driverAvatarView);
            }
        }
        // A loaded request gets the full ride summary with rating and fare; an unloaded one falls
        // to the else branch, which asks why the ride was cancelled.
        if(this.request.getLoadedAt() != null) {
            fareEstimateLayout.setVisibility(View.GONE);
            presetCommentsView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);

            Unit unitDetails = this.request.getUnitId();
        if (unitDetails != null) {
          unitPlateView.setText(unitDetails.getPlateNum());
        }
            Log.d(TAG, "showFareSummary: " + getArguments().getParcelable("bookingFeeArea"));

            // The same argument-then-singleton lookup as showFareSummary; the info icon is hidden
            // when no area is found or the fee is zero, so the fare dialog cannot be opened with
            // nothing to show.
            BookingArea bookingArea = getArguments().getParcelable("bookingFeeArea");
            if(bookingArea==null){
                bookingArea = SingleTons.BookingFee.getBookingArea();
            }
            if(bookingArea !=null) {
                if (bookingArea.getBookingFee() == 0) {
                    infoView.setVisibility(View.GONE);
                }
            } else {
                infoView.setVisibility(View.GONE);
            }

        // A positive actual fare shows exact amounts; otherwise the request's estimate range is
        // shown.
        if(this.request.getActualFare()>0){

            fareLabel.setText("Actual Fare");
            meteredFare.setText(String.format(Locale.getDefault(), "₱%.0f", this.request.getActualFare()));


            // Totals are rounded to whole units by %.0f, e.g. a fare of 249.6 plus a fee of 20
            // shows as 270.
            totalFEView.setText(String.format(Locale.getDefault(), "₱%.0f", this.request.getActualFare()+BookingFeeRate));
            bookingFee.setText("(+) "+String.format(Locale.getDefault(), "₱%.0f",BookingFeeRate));

            // With a promo, the full total is struck through and the discounted total is shown
            // beside it.
            if(this.request.getMetadata().getPromoId()!=null){

                fareLabel.setText("Discounted Fare");
                Promo promo = this.request.getMetadata().getPromoId();
                if(promo!=null) {
                    if (promo.getValue() > 0) {
                        promoLayout.setVisibility(View.VISIBLE);
                        promoValue.setText("(-) " + String.format(Locale.getDefault(), "₱%.0f", promo.getValue()));

                         totalFEView.setText(String.format(Locale.getDefault(), "₱%.0f", this.request.getActualFare()+BookingFeeRate));
                         totalFEView.setPaintFlags(totalFEView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                         totalFEView.setTextColor(ContextCompat.getColor(getContext(), R.color.promoColor));
                         totalFEDView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));

                        totalFEDView.setVisibility(View.VISIBLE);

                        // Worked numbers: a fare of 300 with a promo of 50 and a fee of 20 shows
                        // 320 struck through and 270; a promo above the fare floors the discount
                        // at zero, leaving just the fee.
                        double discountedFare = getDiscountedFare(this.request.getActualFare(),
                                promo.getValue());
                        totalFEDView.setText(String.format(Locale.getDefault(), "₱%.0f", discountedFare+BookingFeeRate));


                    }else {
                        fareLabel.setText("Actual Fare");
                        // A zero-value promo shows a plain total; sessions whose employee role is
                        // "corporate account" get the fare without the fee and hide the fee and
                        // metered rows.
                        if(beltenorApiManager.getSession().getEmployeeId() != null) {

                            if (!beltenorApiManager.getSession().getEmployeeId().getRole().equals("corporate account")) {

                                totalFEView.setText(String.format(Locale.getDefault(), " ₱%.0f", this.request.getActualFare()+BookingFeeRate));

                            }else{

                                totalFEView.setText(String.format(Locale.getDefault(), " ₱%.0f", this.request.getActualFare()));
                                bookingFeeLayout.setVisibility(View.GONE);
                                meteredFareLayout.setVisibility(View.GONE);
                            }

                        }else{

                            totalFEView.setText(String.format(Locale.getDefault(), " ₱%.0f", this.request.getActualFare()+BookingFeeRate));

                        }

                    }
                    }
                }
            }else{

                fareLabel.setText("Actual Fare");
            // The first element is the low end of the range and the second the high end, both fed
            // to the format_fare_estimate string.
            long[] fareEstimate =this.request.getFareEstimate();
            totalFEView.setText(getString(R.string.format_fare_estimate,
                        fareEstimate[0], fareEstimate[1]));

            // On the estimate path, a positive promo value strikes through the range and shows
            // the discounted range next to it.
            if(this.request.getMetadata().getPromoId()!=null){
                Promo promo = this.request.getMetadata().getPromoId();
                if(promo!=null) {
                    if (promo.getValue() > 0) {
                        promoLayout.setVisibility(View.VISIBLE);
                        promoValue.setText("(-) " + String.format(Locale.getDefault(), "₱%.0f", promo.getValue()));
                        promoValue.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));

                        totalFEView.setText(getString(R.string.format_fare_estimate,
                                fareEstimate[0], fareEstimate[1]));
                        totalFEView.setPaintFlags(totalFEView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        totalFEView.setTextColor(ContextCompat.getColor(getContext(), R.color.promoColor));

                        totalFEDView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));

                        totalFEDView.setVisibility(View.VISIBLE);
                        // The promo is cast to long, so a fractional value loses its fraction
                        // before it is subtracted from both ends.
                        long[] discountedRange = getDiscountedFareEstimate(fareEstimate, (long) promo.getValue());
                        totalFEDView.setText(getString(R.string.format_fare_estimate,
                                discountedRange[0], discountedRange[1]));

                    }else {
                        // For a promo value of zero or less, the range is still passed through the
                        // discount helper and shown without a strike-through.
                        long[] discountedFareEstimate = getDiscountedFareEstimate(this.request.getFareEstimate(),
                                (long)promo.getValue());
                        totalFEView.setText(getString(R.string.format_fare_estimate,
                                discountedFareEstimate[0], discountedFareEstimate[1]));
                    }
                }
            }

        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
          @Override
          public void onRatingChanged(RatingBar ratingBar,
                                      float rating,
                                      boolean fromUser) {

            // Keep the chosen rating for the feedback
            RideSummaryFragment.this.rating = (int) rating;
          }
        });

        if (this.request != null
            && this.request.getMetadata() != null
            && this.request.getMetadata().getTripDistance() != null) {
          // The trip distance comes as a Gson LinkedTreeMap, and its "text" entry is shown in
          // upper case.
          LinkedTreeMap trip = (LinkedTreeMap) this.request.getMetadata().getTripDistance();
          String distance = trip.get("text").toString().toUpperCase();
          distanceView.setText(String.format(Locale.getDefault(), "Distance: %s", distance));
        } else {
          distanceView.setText(R.string.distance_unavailable_label);
        }

        if (beltenorApiManager != null && beltenorApiManager.getComments() != null) {
          List<Comment> comments = beltenorApiManager.getComments();
          List<Tag> tags = new ArrayList<>();
          int count = 0;

          for (Comment comment : comments) {
              // Since count starts at 0 and the check is <= 3, only the first four preset comments
              // become tags.
              if (count <= 3) {
                  Tag tag = new Tag(comment.getPresetText());
                  tag.tagTextColor = Color.parseColor("#3C3C3C");
                  tag.background = getActivity().getResources().getDrawable(R.drawable.bg_bordered_grey_dark);
                  tag.tagTextSize = 10f;
                  tags.add(tag);
              }
              count++;
          }
            tagView.setOnTagClickListener(new OnTagClickListener() {
                               @Override
                               public void onTagClick(int position, Tag tag) {
                                    // Tapping a tag appends its text and a space to the remarks,
                                    // then moves the cursor to the end so typing continues after
                                    // it.
                                    tagText = remarksView.getText().toString().concat(tag.text).concat(" ");
                                    remarksView.setText(tagText);
                                    int position1 = remarksView.length();
                                    remarksView.setSelection(position1);
                               }
                           });

            tagView.addTags(tags);

        }
          // Only the request-loaded path reaches this call.
          checkIfBookmarked();
      }else{
            // For a request that was never loaded, the fare, rating and preset views are hidden
            // and the prompt asks for a cancellation reason; feedback is still sent on confirm
            // with the current rating.
            fareEstimateLayout.setVisibility(View.GONE);
            presetCommentsView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            fareEstimateView.setVisibility(View.GONE);
            remarksView.setHint("Write your thoughts, comments, or suggestions here");
            experienceText.setText("Why did you cancel?");

        }

    }
  }

  @Override
  protected void injectDependencies(FragmentComponent applicationComponent) {
    applicationComponent.inject(this);
  }

  public static RideSummaryFragment newInstance() {
    return new RideSummaryFragment();
  }

    @Override
  public void onSaveInstanceState(Bundle savedInstanceState){
    // Saves the rating before the superclass call; onCreate reads it back under the same "rating"
    // key.
    savedInstanceState.putInt("rating", rating);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the view bindings made in onCreateView.
    unbinder.unbind();
  }

  /**
   * Opens a yes/no dialog whose wording depends on bookmarked; a positive answer looks up the
   * favorite by the request's drop-off address and then updates its isBookmarked flag.
   */
  @OnClick(R.id.bookmark) protected void displayBookmarkDialog() {
    if (bookmarked) {
        dialogBox.showDialog(DialogType.YES_OR_NO, "Notice", "Do you remove this from your bookmarks?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                if (bookmarked) {
                    bookmarkButton.setImageResource(R.drawable.v3_icon_bookmark_remove);
                    bookmarkStatusView.setText("Bookmarked!");
                    bookmarkStatusView.setTextColor(ContextCompat.getColor(getContext(),R.color.brand_primary));

                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("address", request.getDropoffAddress());
                        // The lookup and update calls are registered through addCall with
                        // detachable callbacks, tying them to this fragment's call handling.
                        findFavoriteRequest = beltenorApiManager.getService().getFavorite(jo);
                        addCall(findFavoriteRequest, new CommonDetacheableCallback<List<Favorite>>() {
                            @Override
                            public void onResponse(Response<List<Favorite>> response) {
                                super.onResponse(response);

                                if (!response.isSuccessful() || response.body() == null
                                        || response.body().isEmpty()) {
                                    return;
                                }
                                Favorite favorite = response.body().get(0);

                                // The flag is cleared only when the first match is currently
                                // bookmarked; a failed update leaves bookmarked unchanged.
                                if (favorite.isBookmarked()) {
                                    HashMap<String,String> query = new HashMap<>();
                                    query.put("isBookmarked", String.valueOf(false));

                                    Call<Favorite> fetchFavorite;
                                    fetchFavorite = beltenorApiManager.getService().addFavorite(favorite.getId(), query);
                                    addCall(fetchFavorite, new CommonDetacheableCallback<Favorite>() {
                                        @Override
                                        public void onResponse(Response<Favorite> response) {
                                            super.onResponse(response);

                                            if (!response.isSuccessful()) {
                                                return;
                                            }
                                            bookmark = response.body();

                                            bookmarked = false;
                                            showBookmarkAdd();
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            super.onFailure(t);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                super.onFailure(t);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
              }
            }
        });
    } else {
        // The bookmarked look is shown right away; every failure path below restores the add icon
        // and status with showBookmarkAdd.
        dialogBox.showDialog(DialogType.YES_OR_NO, "Notice", "Do you want to bookmark the destination?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (!bookmarked) {
                        bookmarkButton.setImageResource(R.drawable.v3_icon_bookmark_remove);
                        bookmarkStatusView.setText("Bookmarked!");
                        bookmarkStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_primary));

                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("address", request.getDropoffAddress());
                            findFavoriteRequest = beltenorApiManager.getService().getFavorite(jo);
                            addCall(findFavoriteRequest, new CommonDetacheableCallback<List<Favorite>>() {
                                @Override
                                public void onResponse(Response<List<Favorite>> response) {
                                    super.onResponse(response);

                                    if (!response.isSuccessful() || response.body() == null
                                            || response.body().isEmpty()) {
                                        // No matching favorite means there is nothing to bookmark,
                                        // so the add look is restored.
                                        showBookmarkAdd();
                                        return;
                                    }
                                    Favorite favorite = response.body().get(0);

                                    HashMap<String, String> query = new HashMap<>();
                                    query.put("isBookmarked", String.valueOf(true));

                                    Call<Favorite> fetchFavorite;
                                    fetchFavorite = beltenorApiManager.getService().addFavorite(favorite.getId(), query);
                                    addCall(fetchFavorite, new CommonDetacheableCallback<Favorite>() {
                                        @Override
                                        public void onResponse(Response<Favorite> response) {
                                            super.onResponse(response);

                                            if (!response.isSuccessful()) {
                                                showBookmarkAdd();
                                                return;
                                            }
                                            bookmark = response.body();
                                            bookmarked = true;

                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            super.onFailure(t);
                                            showBookmarkAdd();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    super.onFailure(t);
                                    showBookmarkAdd();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showBookmarkAdd();
                        }
                    }
                    // The flag is set only after the update succeeds; a failed lookup or update
                    // restores the add icon and status.
                }
            }
        });
    }
  }

  /**
   * Sends the trimmed remarks and rating for the current request, then shows a thank-you dialog;
   * with no request, nothing is sent and no dialog appears.
   */
  private void sendFeedback() {
    String feedback = String.valueOf(remarksView.getText()).trim();

    if (this.request != null) {
        final ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        String title = String.format("Thank you for using miDriver!",
                stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() :
                        getActivity().getString(stringId));
        // The feedback is sent before the dialog appears, so dismissing the dialog does not affect
        // it.
        beltenorEngine.triggerSendFeedback(this.request.getId(), feedback, this.rating);
        dialogBox.showDialog(
                DialogType.OK,
                title,
                "We hope you'll ride with us next time to get a much better experience!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface callerDialog,
                            int buttonId) {

                        // Removes the booking note, promo code, first-trip flag and request id, so
                        // the next booking starts without them.
                        prefStore.savePrefs(new PrefStore.OnSavePrefs() {
                            @Override
                            public void onSave(SharedPreferences.Editor editor) {
                                editor.remove("bookingNotes");
                                editor.remove("promoCode");
                                editor.remove("tripFirstTime");
                                editor.remove("requestId");
                            }

                        });
                        beltenorEngine.clearCurrentRequest();
                        // Posts a page change to LOCATION on the app bus, leaving the summary.
                        AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
                    }
                }
        );
    }
  }

  /**
   * Subtracts the promo from both ends of the range and floors each at zero, e.g. [150, 200] with
   * a promo of 180 becomes [0, 20].
   */
  private long[] getDiscountedFareEstimate(long[] fareEstimate, long promo) {
    long low = fareEstimate[0] - promo;
    long high = fareEstimate[1] - promo;

    if (low < 0) {
      low = 0;
    }

    if (high < 0) {
      high = 0;
    }

    return new long[] { low, high };
  }

  /**
   * Fare minus promo, floored at zero: 120 and 50 give 70, while 30 and 50 give 0.
   */
  private float getDiscountedFare(float fare, float promo) {
    float result = fare - promo;
    if (result < 0) {
      result = 0;
    }

    return result;
  }

  private void checkIfBookmarked() {

    if (beltenorApiManager == null) {
      return;
    }

  }

  /**
   * Restores the add icon and the "Bookmark Destination?" prompt after a removal or a failed
   * bookmark attempt.
   */
  private void showBookmarkAdd() {
    bookmarkButton.setImageResource(R.drawable.v3_icon_bookmark_add);
    bookmarkStatusView.setText("Bookmark Destination?");
    bookmarkStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_main));
  }

    /**
     * Opens the fare breakdown from the info icon; nothing appears when no booking area is found
     * or its fee is zero.
     */
    @OnClick(R.id.info_view)
    void showFareSummary() {

        Log.d(TAG, "showFareSummary: " + getArguments().getParcelable("bookingFeeArea"));

        BookingArea bookingArea = getArguments().getParcelable("bookingFeeArea");
        if(bookingArea==null){
           bookingArea = SingleTons.BookingFee.getBookingArea();
        }

        if(bookingArea !=null) {
            if (bookingArea.getBookingFee() != 0) {
                Promo promo = request.getMetadata().getPromoId();

                // Maps the keys the fare dialog uses to the view ids in dialog_layout_fare.
                HashMap<String, Integer> views = new HashMap<>();
                views.put("meteredFare", R.id.metered_fare_val);
                views.put("btn", R.id.btn_negative);
                views.put("meteredFare2", R.id.metered_fare_val2);
                views.put("bookingFee", R.id.booking_fee_val);
                views.put("totalfare", R.id.total_fare_val);


                // With an actual fare, the dialog gets the discounted fare, the actual fare, the
                // promo value and the booking fee; the promo value is 0 when the ride has no
                // promo.
                if(this.request.getActualFare() > 0) {
                    if (this.request.getMetadata().getPromoId() != null) {
                        if (promo.getValue() > 0) {

                            dialogBox.showFareDialog(R.layout.dialog_layout_fare,
                                    getDiscountedFare(request.getActualFare(), promo.getValue()),
                                    request.getActualFare(),
                                    views,
                                    promo.getValue(),
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                        }
                                    },bookingArea.getBookingFee());

                        } else {

                            dialogBox.showFareDialog(R.layout.dialog_layout_fare,
                                    getDiscountedFare(request.getActualFare(), promo.getValue()),
                                    request.getActualFare(),
                                    views,
                                    promo.getValue(),
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                        }
                                    },bookingArea.getBookingFee());

                        }
                    } else {
                        // No promo on this ride: no discount
                        dialogBox.showFareDialog(R.layout.dialog_layout_fare,
                                getDiscountedFare(request.getActualFare(), 0f),
                                request.getActualFare(),
                                views,
                                0f,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                    }
                                },bookingArea.getBookingFee());

                    }

                }else{
                    // Without an actual fare, the breakdown appears only when a promo with an id
                    // is attached, using the same discount arithmetic.
                    if(promo!=null && promo.getId()!=null) {
                        dialogBox.showFareDialog(R.layout.dialog_layout_fare,
                                getDiscountedFare(request.getActualFare(), promo.getValue()),
                                request.getActualFare(),
                                views,
                                promo.getValue(),
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                    }
                                },bookingArea.getBookingFee());
                    }
                }
            }
        }


    }
}
