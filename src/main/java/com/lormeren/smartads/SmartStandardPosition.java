/*
 * Turns one of nine named screen positions into layout parameters for an ad view, with one helper
 * for a RelativeLayout parent and one for a LinearLayout parent. Both helpers follow the same
 * steps. They scale the view evenly on both axes, build WRAP_CONTENT params, choose the placement
 * by comparing the position against each constant in turn, set the margins and then replace the
 * view's layout params. A null position matches no branch, so the params get margins but no
 * placement.
 */
package com.lormeren.smartads;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public enum SmartStandardPosition {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	MIDDLE_LEFT,
	MIDDLE_CENTER,
	MIDDLE_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT;

    /**
     * The scale is a drawing transform, so the view's measured layout size, and the space it takes
     * in the parent, stay unscaled.
     */
    public static void setAdViewPositionForRelativeLayout(View adView, SmartStandardPosition position, float scale, int marginHorizontal, int marginVertical) {
        adView.setScaleX(scale);
        adView.setScaleY(scale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Parent-edge alignment takes precedence over centering on the same axis
        if (position == SmartStandardPosition.TOP_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (position == SmartStandardPosition.TOP_CENTER) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position == SmartStandardPosition.TOP_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (position == SmartStandardPosition.MIDDLE_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position == SmartStandardPosition.MIDDLE_CENTER) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position == SmartStandardPosition.MIDDLE_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position == SmartStandardPosition.BOTTOM_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (position == SmartStandardPosition.BOTTOM_CENTER) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position == SmartStandardPosition.BOTTOM_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // The margins always go on the left and top edges, whatever the position. The right and
        // bottom margins stay 0, so a view anchored right or bottom gets no inset from that edge.
        params.setMargins(marginHorizontal, marginVertical, 0, 0);
        adView.setLayoutParams(params);
    }

    public static void setAdViewPositionForLinearLayout(View adView, SmartStandardPosition position, float scale, int marginHorizontal, int marginVertical) {
        adView.setScaleX(scale);
        adView.setScaleY(scale);

        // The WRAP_CONTENT constant is inherited from ViewGroup.LayoutParams, so reading it
        // through RelativeLayout gives the same value a LinearLayout expects.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each vertical and horizontal Gravity flag uses bits the other axis doesn't, so adding
        // them gives the same result as OR-ing them. A LinearLayout only honours the gravity axis
        // that runs across its orientation.
        if (position == SmartStandardPosition.TOP_LEFT) {
            params.gravity = Gravity.TOP + Gravity.START;
        } else if (position == SmartStandardPosition.TOP_CENTER) {
            params.gravity = Gravity.TOP + Gravity.CENTER_HORIZONTAL;
        } else if (position == SmartStandardPosition.TOP_RIGHT) {
            params.gravity = Gravity.TOP + Gravity.END;
        } else if (position == SmartStandardPosition.MIDDLE_LEFT) {
            params.gravity = Gravity.CENTER_VERTICAL + Gravity.START;
        } else if (position == SmartStandardPosition.MIDDLE_CENTER) {
            params.gravity = Gravity.CENTER;
        } else if (position == SmartStandardPosition.MIDDLE_RIGHT) {
            params.gravity = Gravity.CENTER_VERTICAL + Gravity.END;
        } else if (position == SmartStandardPosition.BOTTOM_LEFT) {
            params.gravity = Gravity.BOTTOM + Gravity.START;
        } else if (position == SmartStandardPosition.BOTTOM_CENTER) {
            params.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL;
        } else if (position == SmartStandardPosition.BOTTOM_RIGHT) {
            params.gravity = Gravity.BOTTOM + Gravity.END;
        }

        params.setMargins(marginHorizontal, marginVertical, 0, 0);
        adView.setLayoutParams(params);
    }
}
