/*
 * Foreground colour span that draws text in its base RGB colour with an alpha that can be changed.
 * alpha starts at 0, so the text is fully transparent until setAlpha is called.
 */
package com.meldaro.diaries.components.other;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import kotlin.jvm.internal.Intrinsics;

public final class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float alpha;

    public AlphaForegroundColorSpan(final long color) {
        // The long is cut to its low 32 bits and read as ARGB; the alpha byte is replaced when
        // drawing.
        super((int) color);
    }

    private final int computeArgbColor() {
        // alpha 0.5 gives (int) 127.5 = 127, and the base colour's own alpha is dropped.
        return Color.argb((int) (alpha * 255), Color.red(getForegroundColor()),
                Color.green(getForegroundColor()), Color.blue(getForegroundColor()));
    }

    public final float getAlpha() {
        return this.alpha;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Intrinsics.checkParameterIsNotNull(ds, "ds");
        ds.setColor(this.computeArgbColor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        // The base colour is written first and the alpha float after it, so a reader must take
        // them in that order.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.alpha);
    }
}
