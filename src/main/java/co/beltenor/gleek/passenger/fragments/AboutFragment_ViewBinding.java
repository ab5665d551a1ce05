/*
 * Connects the views of an about screen's layout to an AboutFragment's fields and sends taps on
 * eleven views to its handler methods. The constructor looks up each view by id in the source
 * view, casts those the fragment keeps as fields, and gives each clickable view a debouncing
 * listener that calls one target method. It keeps the target and every clickable view so that
 * unbind can clear the fragment's fields and detach each listener. Construction is marked for the
 * UI thread, and unbind can succeed only once per instance.
 */
package co.beltenor.gleek.passenger.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

public class AboutFragment_ViewBinding implements Unbinder {
/**
 * Set to null by unbind, which uses that null to detect a second call.
 */
private AboutFragment target;

/**
 * Each clickable view is kept so unbind can remove its listener without looking it up again.
 */
private View manilaPhoneNumberView;
private View cebuPhoneNumberView;
private View devTeamView;
private View rateUsView;
private View likeUsFbView;
private View privacyView;
private View termsView;
private View websiteView;
private View editProfileView;
private View signOutView;
private View companyEmailView;

@UiThread
public AboutFragment_ViewBinding(final AboutFragment target, View source) {
this.target = target;

View view;
// A required lookup throws when the id is absent from the source view; the quoted text names the
// field in that error.
target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
target.profilePic = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'profilePic'", ImageView.class);
// Found as a plain View first, because the same view is both cast into a field and given a click
// listener.
view = Utils.findRequiredView(source, R.id.manilaPhoneNumber, "field 'manilaPhoneNumber' and method 'callManilaSupport'");
target.manilaPhoneNumber = Utils.castView(view, R.id.manilaPhoneNumber, "field 'manilaPhoneNumber'", TextView.class);
manilaPhoneNumberView = view;
// A debouncing listener ignores taps that arrive while an earlier debounced tap is still pending,
// so fast repeated taps call the handler once.
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.callManilaSupport();
}
});
view = Utils.findRequiredView(source, R.id.cebuPhoneNumber, "field 'cebuPhoneNumber' and method 'callCebuSupport'");
target.cebuPhoneNumber = Utils.castView(view, R.id.cebuPhoneNumber, "field 'cebuPhoneNumber'", TextView.class);
cebuPhoneNumberView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.callCebuSupport();
}
});
// From here on, the views only get click handlers; the fragment has no field for them.
view = Utils.findRequiredView(source, R.id.dev_team, "method 'devTeam'");
devTeamView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.devTeam();
}
});
view = Utils.findRequiredView(source, R.id.rate_us_gplay, "method 'rateUs'");
rateUsView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.rateUs();
}
});
view = Utils.findRequiredView(source, R.id.like_us_fb, "method 'fbPage'");
likeUsFbView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.fbPage();
}
});
view = Utils.findRequiredView(source, R.id.privacy, "method 'privacy'");
privacyView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.privacy();
}
});
view = Utils.findRequiredView(source, R.id.terms_and_conditions, "method 'terms'");
termsView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.terms();
}
});
view = Utils.findRequiredView(source, R.id.websiteView, "method 'website'");
websiteView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.website();
}
});
view = Utils.findRequiredView(source, R.id.editProfile, "method 'goToProfile'");
editProfileView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.goToProfile();
}
});
view = Utils.findRequiredView(source, R.id.signOutView, "method 'signOutUser'");
signOutView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.signOutUser();
}
});
view = Utils.findRequiredView(source, R.id.companyEmail, "method 'emailUs'");
companyEmailView = view;
view.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View p0) {
  target.emailUs();
}
});
}

@Override
@CallSuper
public void unbind() {
// The target is copied to a local before the field is cleared, so the fragment's fields can still
// be reset below.
AboutFragment target = this.target;
// A second unbind fails here instead of calling methods on views that were already set to null.
if (target == null) throw new IllegalStateException("Bindings already cleared.");
this.target = null;

target.app_version = null;
target.userName = null;
target.profilePic = null;
target.manilaPhoneNumber = null;
target.cebuPhoneNumber = null;

// The anonymous listeners capture the fragment, so they are removed to let the fragment be
// released even if the views outlive it.
manilaPhoneNumberView.setOnClickListener(null);
manilaPhoneNumberView = null;
cebuPhoneNumberView.setOnClickListener(null);
cebuPhoneNumberView = null;
devTeamView.setOnClickListener(null);
devTeamView = null;
rateUsView.setOnClickListener(null);
rateUsView = null;
likeUsFbView.setOnClickListener(null);
likeUsFbView = null;
privacyView.setOnClickListener(null);
privacyView = null;
termsView.setOnClickListener(null);
termsView = null;
websiteView.setOnClickListener(null);
websiteView = null;
editProfileView.setOnClickListener(null);
editProfileView = null;
signOutView.setOnClickListener(null);
signOutView = null;
companyEmailView.setOnClickListener(null);
companyEmailView = null;
}
}
