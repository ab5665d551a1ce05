/*
 * Wires the views of a CreateProfileFragment's layout into its fields and routes clicks and text
 * edits to its methods. The constructor finds each view by id under the source view, stores it on
 * the target and also keeps its own reference, so unbind can later remove the exact listener it
 * attached. Construct once on the UI thread, then call unbind once; a second unbind throws.
 */
package co.beltenor.gleek.passenger.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.beltenor.gleek.passenger.R;

import com.hbb20.CountryCodePicker;

/**
 * Binds the profile form of a CreateProfileFragment, three click handlers and one text watcher on
 * each of the name and mobile fields. unbind() reverses every assignment made here.
 */
public class CreateProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CreateProfileFragment target;

  /**
   * The views that received a listener are kept here because unbind detaches listeners through
   * these references after it has nulled the target's fields.
   */
  private View profilePicView;

  private View firstNameView;

  /**
   * Held because removeTextChangedListener needs the same watcher object that was added.
   */
  private TextWatcher firstNameTextWatcher;

  private View lastNameView;

  private TextWatcher lastNameTextWatcher;

  private View mobileView;

  private TextWatcher mobileTextWatcher;

  private View registerButtonView;

  private View backButtonView;

  @UiThread
  public CreateProfileFragment_ViewBinding(final CreateProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.profile_pic, "field 'profilePic' and method 'profilePic'");
    // castView fails with the same description if the found view is not an ImageView.
    target.profilePic = Utils.castView(view, R.id.profile_pic, "field 'profilePic'", ImageView.class);
    profilePicView = view;
    // The debouncing listener suppresses rapid repeated clicks, so profilePic is not run twice for
    // a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profilePic(p0);
      }
    });
    // The three text fields share checkPhone, each through its own watcher; only onTextChanged is
    // forwarded.
    view = Utils.findRequiredView(source, R.id.edittext_firstname, "field 'firstNameEditText' and method 'checkPhone'");
    target.firstNameEditText = Utils.castView(view, R.id.edittext_firstname, "field 'firstNameEditText'", EditText.class);
    firstNameView = view;
    // onTextChanged receives the field's whole current text as p0, so checkPhone gets the full
    // value, not just the typed characters.
    firstNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.checkPhone(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(firstNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.edittext_lastname, "field 'lastNameEditText' and method 'checkPhone'");
    target.lastNameEditText = Utils.castView(view, R.id.edittext_lastname, "field 'lastNameEditText'", EditText.class);
    lastNameView = view;
    lastNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.checkPhone(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(lastNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.edittext_mobile, "field 'phoneText' and method 'checkPhone'");
    target.phoneText = Utils.castView(view, R.id.edittext_mobile, "field 'phoneText'", EditText.class);
    mobileView = view;
    mobileTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.checkPhone(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(mobileTextWatcher);
    // The country picker gets only a field and no listener, so no view is kept for it and unbind
    // just nulls the target field.
    target.countryCodeText = Utils.findRequiredViewAsType(source, R.id.edittext_countrycode, "field 'countryCodeText'", CountryCodePicker.class);
    view = Utils.findRequiredView(source, R.id.button_register, "field 'registerButton' and method 'registerUser'");
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    target.registerButton = view;
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUser(p0);
      }
    });
    // The back arrow has no field on the target; backButtonView is the only reference kept, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.image_back, "method 'back'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePic = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.phoneText = null;
    target.countryCodeText = null;
    target.registerButton = null;

    // The target's fields are already null, so the saved views are used to detach each listener or
    // watcher.
    profilePicView.setOnClickListener(null);
    profilePicView = null;
    ((TextView) firstNameView).removeTextChangedListener(firstNameTextWatcher);
    firstNameTextWatcher = null;
    firstNameView = null;
    ((TextView) lastNameView).removeTextChangedListener(lastNameTextWatcher);
    lastNameTextWatcher = null;
    lastNameView = null;
    ((TextView) mobileView).removeTextChangedListener(mobileTextWatcher);
    mobileTextWatcher = null;
    mobileView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
