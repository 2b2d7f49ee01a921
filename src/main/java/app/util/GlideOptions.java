package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import g5.a_2;

/**
 * Request options whose chained methods return {@link GlideOptions}.
 */
public final class GlideOptions extends g5.h_2 {
  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions a(@NonNull a_2<?> other) {
    return (GlideOptions) super.a(other);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions b() {
    return (GlideOptions) super.b();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions d() {
    return (GlideOptions) super.d();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions e() {
    return (GlideOptions) super.e();
  }

  /**
   * The copy must keep the runtime class GlideOptions, or this cast throws ClassCastException.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions g(@NonNull Class<?> clazz) {
    return (GlideOptions) super.g(clazz);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions h(@NonNull q4.j_2 strategy) {
    return (GlideOptions) super.h(strategy);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions i() {
    return (GlideOptions) super.i();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions j() {
    return (GlideOptions) super.j();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions l(@NonNull x4.m_2 downsampleStrategy) {
    return (GlideOptions) super.l(downsampleStrategy);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions m(@DrawableRes int id) {
    return (GlideOptions) super.m(id);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions n(@Nullable Drawable drawable) {
    return (GlideOptions) super.n(drawable);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions o(@DrawableRes int id) {
    return (GlideOptions) super.o(id);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions p() {
    return (GlideOptions) super.p();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions q(long frameTimeMicros) {
    return (GlideOptions) super.q(frameTimeMicros);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions U() {
    return (GlideOptions) super.U();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions W() {
    return (GlideOptions) super.W();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions X() {
    return (GlideOptions) super.X();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions Y() {
    return (GlideOptions) super.Y();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions c0(int width, int height) {
    return (GlideOptions) super.c0(width, height);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions d0(int size) {
    return (GlideOptions) super.d0(size);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions e0(@Nullable Drawable drawable) {
    return (GlideOptions) super.e0(drawable);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions f0(@NonNull com.bumptech.glide.h_2 priority) {
    return (GlideOptions) super.f0(priority);
  }

  /**
   * Y ties the value to the option's type argument, so a value of a mismatched type fails to
   * compile.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public <Y> GlideOptions m0(@NonNull o4.g_2<Y> option, @NonNull Y y) {
    return (GlideOptions) super.m0(option, y);
  }


  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions n0(@NonNull o4.f_2 key) {
    return (GlideOptions) super.n0(key);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions o0(float sizeMultiplier) {
    return (GlideOptions) super.o0(sizeMultiplier);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions p0(boolean skipMemoryCache) {
    return (GlideOptions) super.p0(skipMemoryCache);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions r0(@NonNull o4.l_2<Bitmap> transformation) {
    return (GlideOptions) super.r0(transformation);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @CheckResult
  @Override
  public GlideOptions u0(boolean isTransformationAllowed) {
    return (GlideOptions) super.u0(isTransformationAllowed);
  }

}
