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

import g5.a_2;

import java.io.File;

/**
 * Request builder whose overridden options return {@link GlideRequestBuilder} so calls can be chained.
 *
 * @param <TranscodeType> The type of resource that will be transcoded from the decoded and transformed resource.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> {

  /**
   * Package-private, so only code in app.util, such as GlideRequests, can create these builders.
   */
  GlideRequestBuilder(
      @NonNull com.bumptech.glide.Glide glide,
      @NonNull com.bumptech.glide.RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context
  ) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Every override in this class narrows the return type so chained calls stay typed as
   * GlideRequestBuilder. At run time the cast checks only the raw class, not TranscodeType, which
   * is why the unchecked warning is suppressed. A wrong type argument would only fail later, where
   * a value of that type is used. If the superclass returns anything that is not a
   * GlideRequestBuilder, the cast throws ClassCastException.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> n0(@NonNull o4.f_2 key) {
    return (GlideRequestBuilder<TranscodeType>) super.n0(key);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> o0(float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.o0(sizeMultiplier);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> p0(boolean skipMemoryCache) {
    return (GlideRequestBuilder<TranscodeType>) super.p0(skipMemoryCache);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> U0(float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.U0(sizeMultiplier);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> r0(@NonNull o4.l_2<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.r0(transformation);
  }

  /**
   * The wildcard accepts options whose second type argument is TranscodeType or any supertype of
   * it.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> V0(
      @NonNull com.bumptech.glide.m_2<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.V0(transitionOptions);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> u0(boolean isTransformationAllowed) {
    return (GlideRequestBuilder<TranscodeType>) super.u0(isTransformationAllowed);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> v0(@Nullable g5.g_2<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.v0(requestListener);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> a(a_2<?> requestOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  /**
   * The copy must keep the runtime class GlideRequestBuilder, or this cast throws
   * ClassCastException.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> g(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.g(resourceClass);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> h(@NonNull q4.j_2 strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.h(strategy);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> i() {
    return (GlideRequestBuilder<TranscodeType>) super.i();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> j() {
    return (GlideRequestBuilder<TranscodeType>) super.j();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> l(@NonNull x4.m_2 strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.l(strategy);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> m(@DrawableRes int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.m(resourceId);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> n(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.n(drawable);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> o(@DrawableRes int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.o(resourceId);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> p() {
    return (GlideRequestBuilder<TranscodeType>) super.p();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> I0(@Nullable g5.g_2<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.I0(requestListener);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> J0(@Nullable Bitmap bitmap) {
    return (GlideRequestBuilder<TranscodeType>) super.J0(bitmap);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> K0(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.K0(drawable);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> L0(@Nullable Uri uri) {
    return (GlideRequestBuilder<TranscodeType>) super.L0(uri);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> M0(@Nullable File file) {
    return (GlideRequestBuilder<TranscodeType>) super.M0(file);
  }

  /**
   * Takes Integer rather than int, so null can be passed. The annotations accept either a raw or a
   * drawable resource id.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> N0(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.N0(resourceId);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> O0(@Nullable Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.O0(model);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> P0(@Nullable String string) {
    return (GlideRequestBuilder<TranscodeType>) super.P0(string);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> U() {
    return (GlideRequestBuilder<TranscodeType>) super.U();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> W() {
    return (GlideRequestBuilder<TranscodeType>) super.W();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> X() {
    return (GlideRequestBuilder<TranscodeType>) super.X();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> Y() {
    return (GlideRequestBuilder<TranscodeType>) super.Y();
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> b0(int timeout) {
    return (GlideRequestBuilder<TranscodeType>) super.b0(timeout);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> c0(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.c0(width, height);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> d0(int size) {
    return (GlideRequestBuilder<TranscodeType>) super.d0(size);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> e0(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.e0(drawable);
  }

  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<TranscodeType> f0(@NonNull com.bumptech.glide.h_2 priority) {
    return (GlideRequestBuilder<TranscodeType>) super.f0(priority);
  }

  /**
   * Y ties the value to the option's type argument, so a value of a mismatched type fails to
   * compile.
   */
  @SuppressWarnings("unchecked")
  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestBuilder<TranscodeType> m0(@NonNull o4.g_2<Y> option, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.m0(option, value);
  }
}
