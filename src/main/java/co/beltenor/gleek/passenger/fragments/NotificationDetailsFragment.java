/*
 * Shows one notification's details: a markdown body, an optional banner image and a column of link
 * buttons, under a dialog toolbar whose left button goes back. The notification comes in as a
 * parcelable argument read in onCreate; onCreateView then inflates and binds the layout, styles
 * the status bar and fills the views from it. A "FROM" argument, read in onCreateView, decides in
 * onBackPressed whether the app bus is asked for the home page or the notifications list. The
 * unbinder set in onCreateView is released in onDestroyView.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.managers.AppBus;
import co.beltenor.gleek.passenger.ChangePageRequest;
import co.beltenor.gleek.passenger.Page;
import co.beltenor.gleek.passenger.R;
import co.beltenor.gleek.passenger.components.BasePassengerFragment;
import co.beltenor.gleek.passenger.di.component.FragmentComponent;

import com.mukesh.MarkdownView;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class NotificationDetailsFragment extends BasePassengerFragment {

    @BindView(R.id.markdown_view)
    MarkdownView markdownView;

    @BindView(R.id.imageview_banner)
    ImageView bannerView;

    @BindView(R.id.buttons_container)
    LinearLayout buttonsContainer;

    /**
     * Read in onCreate, before onCreateView uses it; null when the arguments hold no
     * "notification" entry, in which case the title shows "No Title" and the body, banner and
     * buttons stay as inflated.
     */
    private Notification notification;

    /**
     * Starts empty so onBackPressed can call equals with no null check; any value other than "FROM
     * HOME" leads back to the notifications list.
     */
    String from = "";
    Unbinder unbinder;

    public NotificationDetailsFragment() {
    }

    public static NotificationDetailsFragment newInstance() {
        NotificationDetailsFragment fragment = new NotificationDetailsFragment();
        return fragment;
    }

    @Override
    protected void injectDependencies(FragmentComponent cmp) {
        cmp.inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notification = getArguments().getParcelable("notification");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // LOAD COMMON UI
        loadView(R.id.toolbar_contents, R.layout.component_dialog_toolbar);
        // The title and dialog buttons used below are found through the activity, not this
        // fragment's view, so they must already be in the activity's hierarchy at that point.
        showActionBarMenu(false);


        //GET BUNDLE
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("FROM", "");
        }

        // LOAD VIEW
        View view = inflater.inflate(R.layout.fragment_notification_details, container, false);
        // Fills the @BindView fields; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        (((AppCompatActivity) getActivity()).getSupportActionBar()).show();



        // STYLE STATUS BAR
        Window window = getActivity().getWindow();
        // The light status bar flag needs API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            // LIGHT_STATUS_BAR makes the status bar icons dark so they stay readable on the white
            // bar color set next; both calls need API 23, hence the guard.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        }


        // SHOW DIALOG TOOLBAR
        TextView dialogToolbarTitle = (TextView) getActivity().findViewById(R.id.dialog_title);
        // Falls back to "No Title" when there is no notification or its title is null.
        dialogToolbarTitle.setText(
                notification != null && notification.getTitle() != null ?
                        notification.getTitle() : "No Title"
        );

        ImageButton imgButtonRight = (ImageButton) getActivity().findViewById(R.id.button_dialog_right_icon);
        ImageButton imgButtonLeft = (ImageButton) getActivity().findViewById(R.id.button_dialog_left);

        // INVISIBLE rather than GONE, so the button still keeps its space in the toolbar.
        imgButtonRight.setVisibility(View.INVISIBLE);


        // The left toolbar button runs the same navigation as the back key.
        imgButtonLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();

                    }
                }
        );

        if (notification != null) {

            // A null markdown leaves the markdown view as inflated.
            if ((null != notification.getMarkdown())) {
                markdownView.setMarkDownText(notification.getMarkdown());
            }

            // IF BANNER
            if (null != notification.getBanner() && !notification.getBanner().trim().equals("")) {

                if (null != notification.getBanner() && !notification.getBanner().trim().equals("")) {
                    // A banner counts only if it is non-null and not blank after trim; e.g. "  "
                    // hides the image view. Picasso loads the URL into the view and shows the
                    // profile drawable if the load fails.
                    Picasso
                            .with(getContext())
                            .load(notification.getBanner())
                            .error(R.drawable.profile)
                            .into(bannerView);
                }

            } else {
                // remove the whole container
                bannerView.setVisibility(View.GONE);
            }

            // IF BUTTONS
            if (null != notification.getButtons()) {
                // Buttons are added in list order, top to bottom; a null list hides the container,
                // while an empty list leaves it visible and empty.
                Iterator<Notification.NotificationButton> notificationButtonIterator = notification.getButtons().iterator();

                while (notificationButtonIterator.hasNext()) {
                    Notification.NotificationButton nb = notificationButtonIterator.next();

                    // A link equal to "none" yields no button at all.
                    if (nb.getLink().equals("none")) {
                        continue;
                    } else {

                        // Each button is built in code: full width, wrap-content height, a 4 px
                        // bottom margin, white text on the bg_round_confirm drawable.
                        Button newButton = new Button(getContext());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                        params.setMargins(0, 0, 0, 4);
                        newButton.setLayoutParams(params);

                        newButton.setText(nb.getText());
                        newButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        newButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_confirm));

                        // Only links that URLUtil accepts as URLs get a listener, which opens them
                        // through an ACTION_VIEW intent; any other link that is not "none" still
                        // gets a button, but tapping it does nothing.
                        if (URLUtil.isValidUrl(nb.getLink())) {
                            newButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nb.getLink()));
                                    startActivity(intent);
                                }
                            });
                        }


                        // Each new button gets the custom font from the given assets path.
                        CalligraphyUtils.applyFontToTextView(getContext(), newButton, "fonts/linotte_regular.otf");
                        buttonsContainer.addView(newButton);
                    }
                }


            } else {
                // remove the whole container
                buttonsContainer.setVisibility(View.GONE);
            }

        }

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Afterwards markdownView, bannerView and buttonsContainer are null until a new view is
        // created.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        // Navigation goes through a page-change request on the app bus; the target page depends
        // only on the "FROM" argument.
        if (from.equals("FROM HOME")) {
            AppBus.getInstance().post(new ChangePageRequest(Page.HOME));
        } else {
            AppBus.getInstance().post(new ChangePageRequest(Page.NOTIFICATIONS));
        }
    }
}
