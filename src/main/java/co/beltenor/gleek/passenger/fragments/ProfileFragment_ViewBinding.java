/*
 * Connects a ProfileFragment to its profile-editing layout. The constructor stores eleven views in
 * fragment fields, makes the first name, last name and mobile fields report every text change to
 * checkPhone, and routes clicks on five views to profilePic, register, back, goBack and
 * signOutUser. Each view that gets a listener is also held in a view2131... field, and each text
 * watcher in a matching ...TextWatcher field, so unbind can detach exactly what was added. unbind
 * may run once; it nulls the eleven fields, removes the three watchers and clears the five click
 * listeners.
 */
package co.beltenor.gleek.passenger.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.hbb20.CountryCodePicker;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  /**
   * A TextView keeps a list of watchers, so removal needs this exact watcher object; keeping view
   * and watcher together makes that possible in unbind.
   */
  private View view2131296535;

  private TextWatcher view2131296535TextWatcher;

  private View view2131296536;

  private TextWatcher view2131296536TextWatcher;

  private View view2131296540;

  private TextWatcher view2131296540TextWatcher;

  private View view2131296721;

  private View view2131296504;

  private View view2131296512;

  private View view2131296552;

  private View view2131296703;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the watcher: findRequiredView fails if the id is
    // missing, and castView then checks that the same view is an EditText.
    view = Utils.findRequiredView(source, R.id.edittext_firstname, "field 'firstNameEditText' and method 'checkPhone'");
    target.firstNameEditText = Utils.castView(view, R.id.edittext_firstname, "field 'firstNameEditText'", EditText.class);
    view2131296535 = view;
    // Only onTextChanged does work, and it passes the whole current text rather than the changed
    // span; typing "Ann" calls checkPhone with "A", then "An", then "Ann".
    view2131296535TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.checkPhone(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296535TextWatcher);
    // Last name shares the checkPhone callback with first name and mobile, so edits in any of the
    // three go through one method.
    view = Utils.findRequiredView(source, R.id.edittext_lastname, "field 'lastNameEditText' and method 'checkPhone'");
    target.lastNameEditText = Utils.castView(view, R.id.edittext_lastname, "field 'lastNameEditText'", EditText.class);
    view2131296536 = view;
    view2131296536TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.checkPhone(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296536TextWatcher);
    // The country code picker gets a field but no listener, so changing only the country never
    // calls checkPhone from here.
    target.countryCodeText = Utils.findRequiredViewAsType(source, R.id.edittext_countrycode, "field 'countryCodeText'", CountryCodePicker.class);
    view = Utils.findRequiredView(source, R.id.edittext_mobile, "field 'phoneText' and method 'checkPhone'");
    target.phoneText = Utils.castView(view, R.id.edittext_mobile, "field 'phoneText'", EditText.class);
    view2131296540 = view;
    view2131296540TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.checkPhone(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296540TextWatcher);
    // profilePic names both the ImageView field and the method its clicks call.
    view = Utils.findRequiredView(source, R.id.profile_pic, "field 'profilePic' and method 'profilePic'");
    target.profilePic = Utils.castView(view, R.id.profile_pic, "field 'profilePic'", ImageView.class);
    view2131296721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.profilePic(v);
      }
    });
    // registerButton is stored as a plain View, with no cast and no listener; register clicks
    // arrive through saveButton below.
    target.registerButton = Utils.findRequiredView(source, R.id.button_register, "field 'registerButton'");
    target.pageTitleText = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitleText'", TextView.class);
    target.title_container = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'title_container'", RelativeLayout.class);
    target.popup_mobile = Utils.findRequiredViewAsType(source, R.id.popup_mobile, "field 'popup_mobile'", TextView.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edittext_email, "field 'emailEditText'", EditText.class);
    // saveButton's clicks call register, and its view is held in view2131296504 for unbind.
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'register'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", TextView.class);
    view2131296504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register(v);
      }
    });
    // There are two back controls: button_back calls back with the clicked view, while backButton
    // calls goBack with no argument.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'back'");
    view2131296512 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.backButton, "method 'goBack'");
    view2131296552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.signOutView, "method 'signOutUser'");
    view2131296703 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signOutUser();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local so this.target can be cleared first while the fragment's fields
    // are still reachable.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared before listeners are removed; this works because the listened
    // views are also held in this binding's own fields, which stay set until each removal below.
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.countryCodeText = null;
    target.phoneText = null;
    target.profilePic = null;
    target.registerButton = null;
    target.pageTitleText = null;
    target.title_container = null;
    target.popup_mobile = null;
    target.emailEditText = null;
    target.saveButton = null;

    ((TextView) view2131296535).removeTextChangedListener(view2131296535TextWatcher);
    // Each watcher is removed before its view and watcher references are dropped; nulling them
    // first would lose the handles that removeTextChangedListener needs.
    view2131296535TextWatcher = null;
    view2131296535 = null;
    ((TextView) view2131296536).removeTextChangedListener(view2131296536TextWatcher);
    view2131296536TextWatcher = null;
    view2131296536 = null;
    ((TextView) view2131296540).removeTextChangedListener(view2131296540TextWatcher);
    view2131296540TextWatcher = null;
    view2131296540 = null;
    // Clearing each click listener stops these views from calling a fragment that is no longer
    // bound.
    view2131296721.setOnClickListener(null);
    view2131296721 = null;
    view2131296504.setOnClickListener(null);
    view2131296504 = null;
    view2131296512.setOnClickListener(null);
    view2131296512 = null;
    view2131296552.setOnClickListener(null);
    view2131296552 = null;
    view2131296703.setOnClickListener(null);
    view2131296703 = null;
  }
}
