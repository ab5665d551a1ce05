package co.beltenor.core.di.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * A scoping annotation to permit objects whose lifetime should conform to the fragment
 * to be memoized in the correct component.
 */
@Scope
@Retention(RetentionPolicy.CLASS)
public @interface FragmentScope {
}
