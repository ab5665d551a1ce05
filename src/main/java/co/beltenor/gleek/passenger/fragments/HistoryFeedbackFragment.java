/*
 * Shows a form where a passenger writes feedback on a past trip, sends it to the API, and reacts
 * to trip events while the page is open. onCreate sets up a Saripaar Validator and reads the
 * Request from the "request" argument. onCreateView binds the views and swaps in a dialog toolbar
 * whose left button goes back. Tapping submit validates the feedback field; on success the
 * fragment builds a Feedback from the request and the text, posts it, and leaves the page once the
 * confirmation dialog is dismissed. Separately, onAsyncEvent handles trip start, end and
 * cancellation events by updating the engine's current request and switching pages.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.Feedback;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.managers.AppBus;
import co.beltenor.core.ui.BaseFragment;
import co.beltenor.core.ui.components.DialogType;
import co.beltenor.core.utils.AppVisibility;
import co.beltenor.core.utils.AsyncEvent;
import co.beltenor.core.utils.OneShotTimer;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class HistoryFeedbackFragment extends BasePassengerFragment implements Validator.ValidationListener {

  @NotEmpty
  @BindView(R.id.edit_feedback)
  EditText editFeedbackText;

  /**
   * The trip the feedback is about, read once in onCreate. Its id and passenger id go into both
   * the Feedback and the analytics event.
   */
  private Request request;
  Unbinder unbinder;

  private Validator validator;

  /**
   * Returns a fragment with no arguments. The caller must set a bundle holding a parcelable
   * "request" before onCreate, because onCreate reads it from getArguments().
   */
  public static HistoryFeedbackFragment newInstance() {
    return new HistoryFeedbackFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The validator scans this fragment's annotated fields and reports the result through the two
    // listener methods below.
    validator = new Validator(this);
    validator.setValidationListener(this);
    Bundle bundle = this.getArguments();
    request = bundle.getParcelable("request");
  }

  @Override
  protected void injectDependencies(FragmentComponent component) {
    component.inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.new_fragment_history_feedback, container, false);

      unbinder = ButterKnife.bind(this, v);

      // The title and button lookups below go through the activity, so they depend on loadView
      // having already placed component_dialog_toolbar into toolbar_contents.
      loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
      showActionBarMenu(false);
      TextView dialog_title = (TextView) this.getActivity().findViewById(R.id.dialog_title);
      dialog_title.setText(getResources().getString(R.string.history_trip_feedback_title));

      ImageButton rightIcon = (ImageButton) this.getActivity().findViewById(R.id.button_dialog_right_icon);

      ImageButton backButton  = (ImageButton) this.getActivity().findViewById(R.id.button_dialog_left);

      backButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
              HistoryFeedbackFragment.this.onBackPressed();
          }
      });

      return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views. A binding can be unbound only once, so this relies on one bind in
    // each onCreateView.
    unbinder.unbind();
  }

  /**
   * Despite its id, this button submits the form. It only starts validation, and the outcome
   * arrives through the listener callbacks.
   */
  @OnClick(R.id.button_need_help)
  public void submitFeedBack() {
    validator.validate();
  }

  @Override
  public void onBackPressed() {
      AppBus.getInstance().post(new ChangePageRequest(Page.BACK_ACTION));
  }

  @Override
  public void onValidationSucceeded() {
    // The loading icon stays visible until the callback hides it, on either a response or a
    // failure.
    showLoadingIcon();
    // The text is final so the callback can log exactly the text that was sent.
    final String notes = editFeedbackText.getText().toString();
    Feedback feedback = new Feedback();
    feedback.setUserId(request.getPassengerId().getId());
    feedback.setRequestId(request.getId());
    feedback.setNotes(notes);
    feedback.setAppname(getContext().getPackageName());
    // addCall routes the request through BaseFragment's detachable callback, and each override
    // below calls or replaces its handling.
    addCall(beltenorApiManager.getService().createFeedback(feedback), new BaseFragment.CommonDetacheableCallback<Feedback>() {
      @Override
      public void onResponse(Response<Feedback> response) {
        super.onResponse(response);
        hideLoadingIcon();
        // A non-2xx reply still reaches onResponse, so success is checked here. Only a successful
        // send is logged to Answers and confirmed to the user.
        if (response.isSuccessful()) {
          Answers.getInstance().logCustom(new CustomEvent("Send Feedback")
            .putCustomAttribute("feedback", notes)
            .putCustomAttribute("requestId", request.getId())
            .putCustomAttribute("userId", request.getPassengerId().getId()));
          // Pressing OK posts the back action, which leaves the feedback page.
          dialogBox.showDialog(DialogType.OK, R.string.feedback_sent, R.string.feedback_sent_notice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              onBackPressed();
            }
          });
        } else {
          showMessage(R.string.something_went_wrong);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        t.printStackTrace();
        hideLoadingIcon();
        showMessage(R.string.server_error);
      }
    });
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors) {
    // Each failed rule is shown where it belongs: an EditText gets an inline error and focus, and
    // any other view gets a general message.
    for (ValidationError error : errors) {
      View view = error.getView();
      String message = error.getCollatedErrorMessage(getContext());

      // Display error messages
      if (view instanceof EditText) {
        ((EditText) view).setError(message);
        view.requestFocus();
      } else {
        showMessage(message);
      }
    }
  }

  /**
   * Only four of these values are handled below. MESSAGED and PONG fall through to the default
   * case and do nothing.
   */
  private enum AsyncEventType {
    START_TRIP,
    END_TRIP,
    MESSAGED,
    REQUEST_CANCELLED,
    REQUEST_CANCELLED_FAILED,
    PONG
  }

  /**
   * Otto calls this for each AsyncEvent posted on the bus. The work is moved to the UI thread
   * because it creates notifications and posts page changes.
   */
  @Subscribe
  public void onAsyncEvent(final AsyncEvent asyncEvent) {
    getActivity().runOnUiThread(new CommonRunnable() {
      @Override
      public void runThis() {
        // The fragment may have lost its activity between posting and running, so the work stops
        // here in that case.
        if (getActivity() == null) return;

        AsyncEventType eventId = asyncEvent.getEventId(AsyncEventType.class);
        // A null id means the event does not map to this enum, so it is ignored.
        if (eventId == null) return;

        switch (eventId) {
          case START_TRIP: {
            startAlert("ride");
            // A system notification is created only when the app is not visible. The alert runs
            // either way.
            if (!AppVisibility.isApplicationVisible()) {
              createNotification("Beltenor",
                              getString(R.string.trip_started),
                      R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
            }

            Request f_request = beltenorEngine.getCurrentRequest();
            // An existing load time is kept, so a repeated start event does not move it. Clearing
            // the unload time marks the trip as in progress.
            if (f_request.getLoadedAt() == null) f_request.setLoadedAt(new Date());
            f_request.setUnloadedAt(null);
            beltenorEngine.setCurrentRequest(f_request);

            AppBus.getInstance().post(new ChangePageRequest(Page.TRIP));
            break;
          }
          case END_TRIP: {
            if (!AppVisibility.isApplicationVisible()) {
              createNotification("Beltenor", getString(R.string.trip_ended), R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
            }

            startAlert("ride");

            Request endRequest = beltenorEngine.getCurrentRequest();
            endRequest.setUnloadedAt(new Date());
            beltenorEngine.setCurrentRequest(endRequest);
            // After the end_trip_transition delay, the request carried by the event, not the
            // engine's current one, is passed to the rating page.
            new OneShotTimer(getResources().getInteger(R.integer.end_trip_transition)) {
              @Override
              public void onDone() {
                Request request = ((Request) asyncEvent.getArg());
                Bundle bundle = new Bundle();
                bundle.putParcelable("request", request);

                AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
                beltenorApiManager.setMesssages(new ArrayList<>());
              }
            }.start();
            // The message list is reset at once and again when the timer fires.
            beltenorApiManager.setMesssages(new ArrayList<>());
            break;
          }
          case REQUEST_CANCELLED: {
            // A cancellation also opens the rating page, this time with the engine's current
            // request as its argument.
            Request cancelledRequest = beltenorEngine.getCurrentRequest();
            Bundle bundle = new Bundle();
            bundle.putParcelable("request", cancelledRequest);
            AppBus.getInstance().post(new ChangePageRequest(Page.RATE_DRIVER, bundle));
            if (!AppVisibility.isApplicationVisible()) {
              createNotification("Beltenor", "You have cancelled your request.", R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
            }
            break;
          }
          case REQUEST_CANCELLED_FAILED: {
            startAlert("ride");
            if (!AppVisibility.isApplicationVisible()) {
              createNotification("Beltenor", getString(R.string.cancel_trip_failed), R.drawable.beltenor_logo_taxi_only_white, eventId.ordinal());
            }
            break;
          }
          default:
            break;
        }
      }
    });
  }

}
