package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Stands for JumpingBeans (net.frakbot:jumpingbeans), which no registry serves: own code with just
 * the members the app calls. The characters of a range of a TextView's text jump up and down, in a
 * wave one after another or all together, once per loop duration, until the view leaves its window.
 */
public final class JumpingBeans {

    private JumpingBeans() {
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static final class Builder {
        private final TextView textView;
        private int start;
        private int end;
        private boolean wave;
        private int loopDuration = 1300;

        private Builder(TextView textView) {
            this.textView = textView;
            this.end = textView.getText().length();
        }

        public Builder makeTextJump(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setIsWave(boolean wave) {
            this.wave = wave;
            return this;
        }

        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        /**
         * Puts one span on each character of the range and starts the loop: each character
         * rises and falls within half a loop; in a wave character i starts i/(n-1) of the other
         * half later, e.g. 5 characters start at 0, 1/8, 2/8, 3/8 and 4/8 of the loop.
         */
        public JumpingBeans build() {
            SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
            final int count = end - start;
            final JumpSpan[] spans = new JumpSpan[count];
            for (int i = 0; i < count; i++) {
                spans[i] = new JumpSpan();
                text.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(text);
            final float height = textView.getTextSize() / 3;
            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(loopDuration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    for (int i = 0; i < count; i++) {
                        float begin = wave && count > 1 ? 0.5f * i / (count - 1) : 0;
                        float t = (f - begin) * 2;
                        spans[i].shift = t > 0 && t < 1 ? (int) (-height * Math.sin(Math.PI * t)) : 0;
                    }
                    textView.invalidate();
                }
            });
            textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.cancel();
                }
            });
            animator.start();
            return new JumpingBeans();
        }
    }

    /** Moves its character up by shift pixels (negative is up). */
    static final class JumpSpan extends MetricAffectingSpan {
        int shift;

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
