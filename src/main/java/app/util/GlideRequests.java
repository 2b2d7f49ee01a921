/*
 * Subclasses Glide's RequestManager so that it hands out GlideRequestBuilder instances and keeps
 * its default options as GlideOptions. The typed asX and load methods defer to the superclass,
 * which builds every request through as. Because as here always returns a new GlideRequestBuilder,
 * the casts in the other overrides hold. setRequestOptions converts any plain RequestOptions
 * before storing it, and setDefaultRequestOptions reaches it through the superclass.
 */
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
      @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
      @NonNull com.bumptech.glide.manager.RequestManagerTreeNode requestTracker,
      @NonNull Context context
  ) {
    super(glide, lifecycle, requestTracker, context);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every builder shares this manager's Glide instance and context and is tied to this manager,
    // so it is paused or cleared along with the manager's lifecycle.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // super.asBitmap goes through as above and then applies bitmap decoding, so the result it
    // returns is a GlideRequestBuilder.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
    return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<File> downloadOnly() {
    return (GlideRequestBuilder<File>) super.downloadOnly();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load overload calls asDrawable and then load on the builder, giving a
    // GlideRequestBuilder of Drawable.
    return (GlideRequestBuilder<Drawable>) super.load(bitmap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.load(drawable);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.load(uri);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.load(file);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequestBuilder<Drawable>) super.load(resourceId);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions toSet) {
    // The superclass stores the options through setRequestOptions below and returns this manager,
    // which makes the cast hold.
    return (GlideRequests) super.setDefaultRequestOptions(toSet);
  }

  @Override
  protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions toSet) {
    if (!(toSet instanceof GlideOptions)) {
      // A plain RequestOptions is copied onto a fresh GlideOptions so that later chained calls on
      // the stored defaults return GlideOptions; an existing GlideOptions is passed through
      // unchanged.
      toSet = new GlideOptions().apply(toSet);
    }
    super.setRequestOptions(toSet);
  }
}
