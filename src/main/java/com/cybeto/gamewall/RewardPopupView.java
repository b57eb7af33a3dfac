/*
 * A reward popup bubble that shows an amount text and, optionally, an app icon; its child views
 * are looked up once inflation finishes. Call setRewardAmount before showRewardView, since
 * hasAmount decides whether the amount row is hidden.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybeto.sdk.common.util.Utils;

public class RewardPopupView extends RelativeLayout {
	
	TextView amount;
	ImageView popupAppIcon;
	ImageView rewardIcon;
	boolean hasAmount;
	View popupBubbleLayout;
	LinearLayout amountTextWrapper;

	public boolean isHasAmount() {
		return hasAmount;
	}

	public void setHasAmount(boolean hasAmount) {
		this.hasAmount = hasAmount;
	}

	public RewardPopupView(Context context) {
		super(context);
	}

	public RewardPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RewardPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	protected void init() {
		// An empty listener still makes the view clickable, so touches on the popup are consumed
		// instead of reaching views behind it.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		popupBubbleLayout = findViewById(R.id.popupBubbleLayout);
		amount = (TextView) findViewById(R.id.popupAmount);
		rewardIcon = (ImageView) findViewById(R.id.rewardIcon);
		amountTextWrapper = (LinearLayout) findViewById(R.id.popupAmountWrapper);
		popupAppIcon = (ImageView) findViewById(R.id.popupAppIcon);
		
		// A missing or unloadable font is ignored, and the amount keeps its default typeface.
		try {
            String fontFile = getContext().getResources().getString(R.string.bee7_font_file);

            if (Utils.hasText(fontFile))
            {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontFile);
                amount.setTypeface(typeface);
            }
        } catch (Exception ex) {
        }
	}

	/**
	 * The bubble is shown in both branches. The amount row is only ever hidden here, never made
	 * visible, so a view reused after a null amount keeps it hidden.
	 */
	public void showRewardView(Bitmap appIcon) {
		popupBubbleLayout.setVisibility(View.VISIBLE);
		
		if (appIcon != null) {
			popupAppIcon.setVisibility(View.VISIBLE);
			popupAppIcon.setImageBitmap(appIcon);
			if (!isHasAmount()) {
				amountTextWrapper.setVisibility(View.GONE);
			}
		} else {
			popupBubbleLayout.setVisibility(View.VISIBLE);
			
			if (!isHasAmount()) {
				amountTextWrapper.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the whole view, not just the bubble that showRewardView reveals.
	 */
	public void hideView() {
		setVisibility(View.GONE);
	}

	public void setRewardAmount(String amountText) {
		// A null text marks the popup as having no amount; setText still runs and shows an empty
		// field.
		if (amountText == null) {
			this.setHasAmount(false);
		} else {
			this.setHasAmount(true);
		}
		this.amount.setText(amountText);
	}

	public void setRewardIcon(Drawable rewardIcon) {
		this.rewardIcon.setImageDrawable(rewardIcon);		
	}
}
