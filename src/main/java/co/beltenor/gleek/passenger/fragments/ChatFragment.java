/*
 * Shows the chat between the passenger and the driver of the current request, with the driver's
 * name, picture, vehicle and rating in the header. onCreateView inflates and binds the views, then
 * onViewCreated calls setUpMessages, which relies on those bound views. It builds the adapter,
 * fills the header and starts the rating fetch, lists the Keyword names, and then loads the
 * history. History comes either from the API manager's message cache or from a query for the
 * request's simple messages, and the cache is written back afterwards. Bus events are handled on
 * the UI thread: trip start and end, new messages, and driver cancellation.
 */
package co.beltenor.gleek.passenger.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.Keyword;
import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.models.Driver;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.managers.SocialProfileManager;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.MessageUtil;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.ChatMessage;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.squareup.otto.Subscribe;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends BasePassengerFragment implements MessagesListAdapter.OnLoadMoreListener {
    public static final String TAG = "co.beltenor.gleek.passenger.fragments.ChatFragment";
    @BindView(R.id.backButton)
    protected ImageView backButton;
    @BindView(R.id.textview_car_model)
    protected TextView carModel;
    @BindView(R.id.input)
    protected MessageInput chatInput;
    @BindView(R.id.profile_pic)
    protected ImageView driverAvatarView;
    @BindView(R.id.text_driver_name)
    protected TextView driverNameView;
    @BindView(R.id.messagesList)
    protected MessagesList messagesList;
    @BindView(R.id.textview_plate_number)
    protected TextView plateNumber;
    @BindView(R.id.rating_bar)
    protected RatingBar ratingBar;
    @BindView(R.id.text_unit_plate)
    protected TextView unitPlateView;
    /**
     * Released in onDestroyView, which clears the bound view fields.
     */
    Unbinder unbinder;
    private MessagesListAdapter<ChatMessage> adapter;
    /**
     * Names of every Keyword constant; a message whose uppercased payload text equals one of them
     * is left out of the chat.
     */
    private ArrayList<String> keywordValues;
    /**
     * Current request taken from the engine during setup and again on each async event; null means
     * there is no trip to show.
     */
    private Request request;
    /**
     * Trimmed text of the last input, read by send.
     */
    private String userMessage;
    /**
     * Chat messages shown in the list, written to the saved state; loadMessages replaces it before
     * a fetch.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * The pending history fetch, kept so that a later load can cancel it.
     */
    private Call<List<Message>> messagesRequest;

    @Override
    protected void injectDependencies(FragmentComponent fragmentComponent) {
        // Fills inherited fields such as beltenorEngine, beltenorApiManager and dialogBox used
        // throughout this class.
        fragmentComponent.inject(this);
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The title and right-button views looked up below through the activity come from the
        // toolbar loaded here.
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
        showActionBarMenu(false);

        View content = inflater.inflate(R.layout.v3_fragment_chat,
                container, false
        );

        // Binding must happen before the back-button listener below and before setUpMessages uses
        // the views.
        this.unbinder = ButterKnife.bind(this, content);

        //dialog top bar
        ((TextView) getActivity().findViewById(R.id.dialog_title))
                .setText(getResources().getString(R.string.messages));

        //remove option button
        ((ImageButton) this.getActivity().findViewById(R.id.button_dialog_right_icon)).setVisibility(View.INVISIBLE);

        //attach event listeners
        this.backButton.setOnClickListener((view) -> {
            // The back arrow takes the same path as the system back button.
            this.onBackPressed();
        });

        return content;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because it needs the bound views and the injected
        // engine.
        setUpMessages();
    }

    private void setUpMessages() {
        this.request = beltenorEngine.getCurrentRequest();

        // The adapter treats messages from this id as the user's own: the request's passenger id
        // when present, otherwise the session user's id.
        String senderId = request != null && request.getPassengerId().getId() != null
                ? request.getPassengerId().getId() : beltenorApiManager
                .getSession()
                .getUserId()
                .getId();

        this.adapter = new MessagesListAdapter<>(
                senderId, (imageView, url) -> {
            // A null or empty avatar URL falls back to the default profile drawable.
            if (url != null && !url.isEmpty()) {
                SocialProfileManager.LoadImageURL(Uri.parse(url), getContext(), imageView);
            } else {
                imageView.setImageResource(R.drawable.profile);
            }
        }
        );

        this.adapter.setLoadMoreListener(this);
        // Returning true lets MessageInput clear its field after each submit, including one that
        // send ignores as blank.
        this.chatInput.setInputListener((input) -> {
            this.userMessage = input.toString().trim();
            this.send();
            return true;
        });
        this.setDriverInfo();
        // Filled before loadMessages because both of its branches filter against this list.
        this.keywordValues = new ArrayList<>();

        for (Keyword keyword : Keyword.values()) {
            this.keywordValues.add(keyword.name());
        }

        this.loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause posts a switch to the trip page flagged FROM_CHAT, so leaving the chat by
        // any path returns there.
        Bundle bundle = new Bundle();
        bundle.putString("FROM", "FROM_CHAT");
        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP, bundle));
    }

    @OnClick(R.id.text_driver)
    void textDriver() {
        // If the request, driver or user in this chain is null, the exception is caught and logged
        // and no SMS screen opens.
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse(String.format("sms:%s",
                    this.request.getCurrentDriver().getUserId().getMobileNum())));
            startActivity(smsIntent);
        } catch (NullPointerException e) {
            Log.e(TripFragment.class.getName(), e.toString());
        }
    }

    @OnClick(R.id.dialer)
    void callDriver() {
        FragmentActivity activity = getActivity();

        // ACTION_DIAL only opens the dialer with the number filled in; a null link in the driver
        // chain is caught and logged.
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(String.format("tel:%s",
                        this.request.getCurrentDriver().getUserId().getMobileNum())));
                startActivity(intent);
            } catch (NullPointerException e) {
                Log.e(TripFragment.class.getName(), e.toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the current chat list under "messages" before the base class saves its own state.
        outState.putParcelableArrayList("messages", messages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns to the trip page after the base back handling; onPause also posts its own
        // trip-page request.
        AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden while the views still exist, before unbind clears the bound
        // fields.
        this.hideKeyboard();
        this.unbinder.unbind();
    }

    @Subscribe
    public void onAsyncEvent(AsyncEvent event) {
        // Bus events may arrive off the main thread, so all handling, including the adapter and
        // dialog calls, is moved to the UI thread.
        this.getActivity().runOnUiThread(new BaseFragment.CommonRunnable() {
            @Override
            public void runThis() {
                AsyncEventType eventType = event.getEventId(AsyncEventType.class);

                // A null event type is ignored.
                if (eventType == null) {
                    return;
                }

                // Events are dropped while the app is in the background or this fragment is no
                // longer valid.
                if (!AppVisibility.isApplicationVisible() || !isValidFragment()) {
                    return;
                }

                // Any type other than START_TRIP reads "ended", but the text is only used in the
                // START_TRIP and END_TRIP cases.
                String eventTypeString = eventType == AsyncEventType.START_TRIP ? "started" : "ended";
                String title = "Beltenor";
                String message = String.format(Locale.getDefault(),
                        "Your trip has %s.", eventTypeString);

                // The request is refreshed and stamped with the current time and last known
                // location before the switch below stores it back.
                request = beltenorEngine.getCurrentRequest();
                Date date = new Date();
                if (eventType == AsyncEventType.START_TRIP) {
                    request.setLoadedAt(date);
                    request.setLoadLocation(googleApiClientManager.getLastLocation());
                } else if (eventType == AsyncEventType.END_TRIP) {
                    request.setUnloadedAt(date);
                    request.setUnloadLocation(googleApiClientManager.getLastLocation());
                }

                switch (eventType) {
                    case START_TRIP:
                    case END_TRIP:
                        // The notification id is the enum ordinal: 0 for START_TRIP, 1 for
                        // END_TRIP.
                        createNotification(title, message, R.drawable.beltenor_logo_taxi_only_white, eventType.ordinal());
                        beltenorEngine.setCurrentRequest(request);
                        // After a trip starts or ends, the chat closes and control goes back to
                        // the trip page.
                        onBackPressed();
                        break;
                    case MESSAGED:
                        // For MESSAGED the event argument is the incoming Message.
                        Message message1 = (Message) event.getArg();
                        // Adds the message at the start of the list and scrolls to it, then caches
                        // it so a reopened chat shows it.
                        adapter.addToStart(createChatMessage(message1), true);
                        adapter.notifyDataSetChanged();
                        beltenorApiManager.addMessage(message1);
                        // The user is looking at the chat, so the unread count is reset and
                        // notification id 1 is cancelled.
                        beltenorEngine.setUnreadMessageCount(0);
                        Log.d(TAG, "runThis: " + AsyncEventType.MESSAGED);
                        ((NotificationManager) getActivity()
                                .getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel(1);
                        break;

                    case DRIVER_CANCEL_REQUEST:
                        dialogBox.showDialog(DialogType.OK, "Trip Cancelled",
                                "Your trip was cancelled by the driver because you " +
                                        "were" +
                                        " not at your designated pickup point.",
                                (dialog, which) -> {
                                    // Confirming the dialog moves the passenger to the location
                                    // page.
                                    AppBus.getInstance().post(new ChangePageRequest(Page.LOCATION));
                                }
                        );

                        break;
                }
            }

        });
    }

    protected void send() {
        // A null or empty message is ignored; whitespace-only input is already empty after the
        // trim in the input listener.
        if (TextUtils.isEmpty(this.userMessage)) {
            return;
        } else {
            HashMap<String, Object> payload = new HashMap<>();
            // The stored payload holds the encoded text; createChatMessage decodes it again, so
            // the list shows what was typed.
            payload.put("message", MessageUtil.encode(userMessage));

            Message message = new Message();
            message.setType("simple");
            message.setPayload(payload);
            message.setCreatedAt(new Date());
            message.setFrom(this.beltenorApiManager.getSession().getUserId());
            // Cached so that reopening the chat lists it without a new fetch.
            this.beltenorApiManager.addMessage(message);

            ChatMessage message1 = createChatMessage(message);
            // Inserted at index 0 to match addToStart on the adapter.
            this.messages.add(0, message1);
            this.adapter.addToStart(message1, true);
            // The engine is given the raw trimmed text, not the encoded payload.
            this.beltenorEngine.sendMessage(this.userMessage);
        }
    }

    private void setDriverInfo() {
        // With no request the header stays empty and no rating is fetched.
        if (this.request == null) {
            return;
        }

        User driver = request.getDriverId();
        Unit unit = request.getUnitId();

        // Set profile image
        SocialProfileManager.LoadImageURL(
                driver.getProfilePicUrl(),
                getActivity(),
                this.driverAvatarView
        );

        // Set driver name
        this.driverNameView.setText(driver.getFullname());

        // Set vehicle plate number and model
        this.unitPlateView.setText(unit.getPlateNum());
        // The model is upper-cased with the default locale, while both plate views show the plate
        // number as stored.
        this.carModel.setText(unit.getFullModel().toUpperCase());
        this.plateNumber.setText(unit.getPlateNum());

        // Tints the rating stars in the brand colour; requireNonNull throws if the fragment has no
        // context.
        Drawable dr = this.ratingBar.getProgressDrawable();
        dr.setColorFilter(
                ContextCompat.getColor(Objects.requireNonNull(
                        this.getContext()),
                        R.color.brand_primary
                ),
                PorterDuff.Mode.SRC_ATOP
        );
        // The rating arrives asynchronously and also stores the full driver on the request.
        this.getDriverRating();
    }

    /**
     * Notification id 1 is cancelled and the unread count reset because the user now sees the
     * chat.
     */
    private void loadMessages() {
        ((NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(1);
        this.beltenorEngine.setUnreadMessageCount(0);
        Request request1 = this.beltenorEngine.getCurrentRequest();

        // Fetch the messages of the current request unless they are already cached
        if ((this.beltenorApiManager.getMessages() == null || this.beltenorApiManager.getMessages().size() == 0)
                && request1 != null) {

            // A pending fetch is cancelled first so that two responses cannot both fill the list.
            if (messagesRequest != null) {
                messagesRequest.cancel();
                cancelAllAsync();
            }

            // A fresh list is used so that fetched messages are not appended to earlier ones.
            this.messages = new ArrayList<>();
            // Selects simple messages of this request whose payload.type is null, e.g. for request
            // id r1: { "payload.requestId" : "r1","type" : "simple", "payload.type" : null}. The
            // sort argument orders them by createdAt ascending.
            String query = "{ \"payload.requestId\" : \"" +
                    request1.getId() +
                    "\"," +
                    "\"type\" : \"simple\", " +
                    "\"payload.type\" : null}";

            try {
                (messagesRequest = this.beltenorApiManager.getService().getMessages(new JSONObject(query), "{ \"createdAt\" : 1}", null, null))
                        .enqueue(new Callback<List<Message>>() {
                    @Override
                    public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
                        // An unsuccessful response leaves the list empty and the adapter
                        // unattached; an exception in posting the UI work is only printed.
                        if (response.isSuccessful()) {
                            try {
                                getActivity().runOnUiThread(new BaseFragment.CommonRunnable() {
                                    @Override
                                    public void runThis() {
                                        ArrayList<Message> listMessage = new ArrayList<Message>();

                                        for (Message _message : response.body()) {
                                            // The stored payload text is upper-cased before the
                                            // keyword check; a missing "message" entry becomes
                                            // "NULL".
                                            String value = String.valueOf(_message.getPayload().get("message")).toUpperCase(Locale.getDefault());
                                            if (keywordValues.contains(value)) {
                                                continue;
                                            }
                                            ChatMessage message1 = createChatMessage(_message);
                                            messages.add(message1);
                                            // Only the messages that are not keywords are
                                            // collected, and they replace the cache below.
                                            listMessage.add(_message);
                                        }

                                        if (messages != null && messages.size() > 0) {
                                            // With true the adapter reverses the list before
                                            // appending it.
                                            adapter.addToEnd(messages, true);
                                        }
                                        // The adapter is attached even when no messages remain, so
                                        // the list is ready for new ones.
                                        messagesList.setAdapter(adapter);
                                        beltenorApiManager.setMesssages(listMessage);
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Message>> call, Throwable t) {
                        // A failed fetch is only logged; the adapter is not attached.
                        Log.i("GET MESSAGES", "FAIL");
                    }
                });
            } catch (JSONException e) {
                // A query that fails to parse skips the fetch.
                e.printStackTrace();
            }
        } else {
            // Reached when the cache holds messages or there is no current request.
            ArrayList<Message> messages1 = beltenorApiManager.getMessages();

            for (Message _message : messages1) {
                String value = String.valueOf(_message.getPayload().get("message")).toUpperCase(Locale.getDefault());
                if (keywordValues.contains(value)) {
                    continue;
                }

                // Without a current request this returns at the first non-keyword message, before
                // the adapter is attached.
                if (request1 == null) {
                    return;
                }

                ChatMessage message1 = createChatMessage(_message);
                this.messages.add(message1);
            }

            if (this.messages != null && this.messages.size() > 0) {
                // Unlike the fetched path, the cached list is appended without reversing.
                this.adapter.addToEnd(this.messages, false);
            }

            this.messagesList.setAdapter(this.adapter);
            // The cache is written back unfiltered, keyword messages included.
            this.beltenorApiManager.setMesssages(messages1);
        }
    }

    /**
     * The name falls back to the username when the full name is null. The avatar falls back to the
     * request driver's picture for the driver's own messages, otherwise "". A missing "message" entry becomes
     * the text "null" before decoding.
     */
    @NonNull
    private ChatMessage createChatMessage(Message message1) {
        ChatMessage message = new ChatMessage();
        ChatMessage.ChatMessageUser user = new ChatMessage.ChatMessageUser();
        User u = message1.getFrom();

        String fullName = u.getFullname();
        user.setName(fullName == null ? u.getUsername() : fullName);
        user.setId(u.getId());
        // The engine may still be null here, in which case the driver fallback for the avatar is
        // skipped.
        Request currentRequest = this.beltenorEngine != null ? this.beltenorEngine.getCurrentRequest() : null;
        User requestDriver = currentRequest != null ? currentRequest.getDriverId() : null;
        user.setAvatar(u.getProfilePicUrl() != null ?
                u.getProfilePicUrl() : requestDriver != null && Objects.equals(requestDriver.getId(), u.getId()) ?
                requestDriver.getProfilePicUrl() : "");
        message.setId(message1.getId());
        message.setUser(user);
        message.setCreatedAt(message1.getCreatedAt());
        // Decodes the text that send stored through MessageUtil.encode.
        message.setText(MessageUtil.decode(
                String.valueOf(message1.getPayload().get("message"))));
        return message;
    }

    /**
     * org.json accepts this loose form, e.g. driver id d1 gives {userId : 'd1'}; with no driver
     * the empty string fails to parse and is caught below, so nothing is fetched.
     */
    private void getDriverRating() {
        String driverQuery = this.request.getDriverId() != null ?
                String.format("{userId : '%s'}", this.request.getDriverId().getId()) : "";

        try {
            this.beltenorApiManager.getService().findDriver(new JSONObject(driverQuery)).
                    enqueue(new Callback<List<Driver>>() {
                        @Override
                        public void onResponse(Call<List<Driver>> call, Response<List<Driver>> response) {
                            // Only the first matching driver is used; it becomes the request's
                            // current driver, whose mobile number textDriver and callDriver read.
                            if (response.isSuccessful() && response.body().size() > 0) {
                                if (request != null) {
                                    request.setCurrentDriver(response.body().get(0));
                                }

                                // The view may already be unbound when the response arrives, so
                                // the rating is set only while the bar exists.
                                if (ratingBar != null) {
                                    ratingBar.setRating(Double.valueOf(response.body().get(0).getDriverRating()).floatValue());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Driver>> call, Throwable t) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }

    /**
     * Order matters: ordinals are used as notification ids in onAsyncEvent.
     */
    private enum AsyncEventType {
        START_TRIP, END_TRIP, DRIVER_CANCEL_REQUEST, MESSAGED
    }
}
