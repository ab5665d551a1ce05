// Stand-in for rorbin BadgeView (not served here): keeps a number and draws it as a red circle at the
// target's top-right corner (in the target's overlay). 0 hides the badge, a negative number shows a dot.
// Binding a new badge to a target replaces the badge bound before.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class QBadgeView extends View implements Badge {

    private static final Map<View, QBadgeView> BOUND = new WeakHashMap<>();

    private final BadgeDrawable drawable = new BadgeDrawable();
    private View target;
    private int badgeNumber;
    private boolean showShadow = true;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        offsetX = dp(1);
        offsetY = dp(1);
    }

    public QBadgeView(Context context, AttributeSet attrs) {
        this(context);
    }

    /**
     * Unlike BadgeView, which moves the target into a wrapping container, this leaves the view
     * tree as it is and draws the badge in the target's overlay; the QBadgeView itself is never
     * added or drawn.
     */
    @Override
    public Badge bindTarget(final View targetView) {
        if (targetView == null) throw new IllegalStateException("targetView can not be null");
        QBadgeView previous = BOUND.put(targetView, this);
        if (previous != null && previous != this) targetView.getOverlay().remove(previous.drawable);
        target = targetView;
        targetView.getOverlay().add(drawable);
        updateBounds();
        targetView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateBounds());
        return this;
    }

    private void updateBounds() {
        if (target != null) {
            drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.invalidate();
        }
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        updateBounds();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        updateBounds();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        updateBounds();
        return this;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private final class BadgeDrawable extends Drawable {
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeDrawable() {
            circle.setColor(0xFFE84E40);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            if (badgeNumber == 0) return;
            String label = badgeNumber < 0 ? "" : badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
            text.setTextSize(dp(11));
            float radius = label.isEmpty() ? dp(5) : Math.max(dp(9), text.measureText(label) / 2 + dp(4));
            float cx = getBounds().right - offsetX - radius;
            float cy = getBounds().top + offsetY + radius;
            if (showShadow) {
                circle.setShadowLayer(dp(1), 0, dp(1), 0x55000000);
            } else {
                circle.clearShadowLayer();
            }
            canvas.drawCircle(cx, cy, radius, circle);
            if (!label.isEmpty()) {
                canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
