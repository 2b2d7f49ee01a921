package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.File;

/**
 * A {@link com.bumptech.glide.RequestManager} that creates {@link GlideRequestBuilder}s and applies
 * {@link GlideOptions}.
 */
public class GlideRequests extends com.bumptech.glide.RequestManager {

  public GlideRequests(
      @NonNull com.bumptech.glide.Glide glide,
      @NonNull d5.l_2 lifecycle,
      @NonNull d5.q_2 requestTracker,
      @NonNull Context context
  ) {
    super(glide, lifecycle, requestTracker, context);
  }

  /**
   * Each call creates a new builder for the given class, with this manager as its owner. The casts
   * in the overrides below succeed only if the superclass obtains those builders through this
   * method.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
    return new GlideRequestBuilder<>(r, this, resourceClass, s);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Bitmap> b() {
    return (GlideRequestBuilder<Bitmap>) super.b();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> c() {
    return (GlideRequestBuilder<Drawable>) super.c();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<b5.c_2> d() {
    return (GlideRequestBuilder<b5.c_2>) super.d();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<File> g() {
    return (GlideRequestBuilder<File>) super.g();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> k(@Nullable Bitmap bitmap) {
    return (GlideRequestBuilder<Drawable>) super.k(bitmap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> l(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.l(drawable);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> m(@Nullable Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.m(uri);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> n(@Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.n(file);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> o(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequestBuilder<Drawable>) super.o(resourceId);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> p(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.p(string);
  }

  /**
   * Synchronized on this manager. The cast succeeds only while the superclass returns this
   * instance.
   */
  @NonNull
  @Override
  public synchronized GlideRequests u(@NonNull g5.h_2 toSet) {
    return (GlideRequests) super.u(toSet);
  }

  /**
   * Options that are not already a GlideOptions are replaced by a new GlideOptions built from
   * them. A GlideOptions is passed on as is, so super.v only ever receives a GlideOptions.
   */
  @Override
  protected void v(@NonNull g5.h_2 toSet) {
    if (!(toSet instanceof GlideOptions)) {
      toSet = new GlideOptions().a(toSet);
    }
    super.v(toSet);
  }
}
